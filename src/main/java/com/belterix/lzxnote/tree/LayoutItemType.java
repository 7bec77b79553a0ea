/*
 * Lets an item give the layout resource id used to show it.
 */
package com.belterix.lzxnote.tree;

public interface LayoutItemType {

	public int getLayoutId();
}
