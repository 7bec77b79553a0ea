/*
 * View contract that receives its presenter, typed as a BasePresenter subtype.
 */
package com.belterix.lzxnote;

public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
