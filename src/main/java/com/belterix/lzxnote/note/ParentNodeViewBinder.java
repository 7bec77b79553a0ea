/*
 * Binds tree nodes to the same notebook-folder row layout used by NoteMoveActivity. The holder
 * looks up the row's title and date views, and bindView expects every node's content to be a
 * NoteItem.
 */
package com.belterix.lzxnote.note;

import android.view.View;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.tree.TreeNode;
import com.belterix.lzxnote.tree.TreeViewBinder;

public class ParentNodeViewBinder extends TreeViewBinder<ParentNodeViewBinder.ParentViewHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.item_note_folder;
    }

    @Override
    public ParentViewHolder provideViewHolder(View itemView) {
        return new ParentViewHolder(itemView);
    }

    @Override
    public void bindView(ParentViewHolder holder, int position, TreeNode node) {
        // The cast throws ClassCastException for a node whose content is not a NoteItem.
        NoteItem content = (NoteItem) node.getContent();
    }

    static public class ParentViewHolder extends TreeViewBinder.ViewHolder {
        public TextView text1;
        public TextView text2;

        private ParentViewHolder(View rootView) {
            super(rootView);
            this.text1 = (TextView) findViewById(R.id.title);
            this.text2 = (TextView) findViewById(R.id.date);
        }
    }
}
