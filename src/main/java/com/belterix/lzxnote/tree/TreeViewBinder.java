/*
 * Each binder reports one layout id through LayoutItemType. The adapter inflates that layout,
 * passes the view to provideViewHolder, then calls bindView for every node shown with it.
 * ViewHolder adds a findViewById that returns the caller's view type without a cast.
 */
package com.belterix.lzxnote.tree;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes and fills the rows of one layout for a TreeViewAdapter.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }

        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewById(int id) {
            return (T) itemView.findViewById(id);
        }
    }
}
