/*
 * Binds a group row of the contact tree. The arrow icon is rotated to show whether the node is
 * expanded, and the row shows the group text and a count label. The DTO's checked flag is worked
 * out from the child counts and can be shown in a select-all check box. That box carries the DTO
 * as its tag and passes clicks to the listener given at construction.
 */
package com.belterix.lzxnote.platcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;
import com.belterix.lzxnote.tree.TreeNode;
import com.belterix.lzxnote.tree.TreeViewBinder;

public class ParentNodeViewBinder extends TreeViewBinder<ParentNodeViewBinder.ParentViewHolder> {

    /**
     * This is the shared application instance, used only to resolve the count format string.
     */
    private AppContext context = AppContext.getInstance();
    private boolean isCheckAble = true;
    /**
     * It stays null with the no-arg constructor, so the check box then gets no click listener.
     */
    private View.OnClickListener onClickListener;
    public void setCheckAble(boolean isCheckAble){
        this.isCheckAble = isCheckAble;
    }
    public ParentNodeViewBinder(){}
    public ParentNodeViewBinder(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public int getLayoutId(){
        return R.layout.item_conversation_contact_group;
    }

    @Override
    public ParentViewHolder provideViewHolder(View rootView){
        return new ParentViewHolder(rootView);
    }

    @Override
    public void bindView(ParentViewHolder holder, int position, TreeNode node){
        TreeNodeDTO item = (TreeNodeDTO)node.getContent();
        // The arrow is rotated 90 degrees when the node is expanded and 0 degrees when it is
        // collapsed.
        holder.image.setRotation(node.isExpand() ? 90f : 0f);
        holder.text1.setText(item.getText());
        int countAll = item.getChildCount();
        // The value returned here drives both the label and the checked flag below.
        int countChecked = item.forceRefreshCheckCount();
        // With 3 of 10 checked, format_page_index is filled with (3, 10). With none checked, the
        // label is just "10".
        if(countChecked > 0){
            holder.text2.setText(context.getString(R.string.format_page_index, countChecked, countAll));
        }else{
            holder.text2.setText(String.valueOf(countAll));
        }
        // The group counts as checked only when all of its children are checked and it has at
        // least one child. An empty group (0 == 0) stays unchecked. Binding therefore writes this
        // result back into the DTO.
        item.setChecked(countAll == countChecked && countAll > 0);
        if(isCheckAble) {
            // The listener receives only the clicked view, so the DTO is stored as the tag for it
            // to reach.
            holder.cb.setTag(item);
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(item.isChecked());
            holder.cb.setOnClickListener(onClickListener);
        }else{
            holder.cb.setVisibility(View.GONE);
        }
    }

    static class ParentViewHolder extends TreeViewBinder.ViewHolder {
        TextView text1;
        TextView text2;
        ImageView image;
        CheckBox cb;

        private ParentViewHolder(View rootView){
            super(rootView);
            this.text1 = (TextView)this.findViewById(R.id.view_item_contact_group_tv);
            this.text2 = (TextView)this.findViewById(R.id.view_item_contact_group_nums);
            this.image = (ImageView)this.findViewById(R.id.view_item_contact_group_iv);
            this.cb = (CheckBox)this.findViewById(R.id.cb_all_selected);
        }
    }
}
