/*
 * Supplies the row layout and view holder for a tree node that holds note content: getLayoutId
 * names the row layout, provideViewHolder wraps an inflated row in an ItemViewHolder, and bindView
 * receives the node for a position.
 */
package com.belterix.lzxnote.note;

import android.view.View;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.tree.TreeNode;
import com.belterix.lzxnote.tree.TreeViewBinder;

public class ChildNodeViewBinder extends TreeViewBinder<ChildNodeViewBinder.ItemViewHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.item_note_list;
    }

    @Override
    public ItemViewHolder provideViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindView(ItemViewHolder holder, int position, TreeNode n) {
        // The cast throws ClassCastException if the node's content is not a NoteItem.
        NoteItem content = (NoteItem) n.getContent();
    }

    static class ItemViewHolder extends TreeViewBinder.ViewHolder{
        TextView text1,text2,text3;
        /**
         * Looks up the title, content and date views once, when the holder is built.
         */
        ItemViewHolder(View rootView) {
            super(rootView);
            text1 = (TextView) findViewById(R.id.title);
            text2 = (TextView) findViewById(R.id.content);
            text3 = (TextView) findViewById(R.id.date);
        }
    }
}
