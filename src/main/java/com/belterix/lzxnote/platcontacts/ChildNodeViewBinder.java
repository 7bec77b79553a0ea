/*
 * Binds a leaf row of the contact tree from its TreeNodeDTO content. The row shows the DTO's text
 * and hides the icon. When setCheckAble has not turned checking off, it also shows a non-clickable
 * check box that mirrors the DTO's checked flag. Every row gets the same minimum height, computed
 * once in the constructor.
 */
package com.belterix.lzxnote.platcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;
import com.belterix.lzxnote.tree.TreeNode;
import com.belterix.lzxnote.tree.TreeViewBinder;
import com.belterix.lzxnote.utils.UIhelper;

public class ChildNodeViewBinder extends TreeViewBinder<ChildNodeViewBinder.ItemViewHolder> {

    private int minHeight;
    private boolean isCheckAble = true;
    public void setCheckAble(boolean isCheckAble){
        this.isCheckAble = isCheckAble;
    }

    public ChildNodeViewBinder(){
        // The height is 55 times the value from UIhelper.getDensity, truncated by the int cast.
        // With a value of 2.0 this gives 110.
        minHeight = (int)(55* UIhelper.getDensity());
    }

    @Override
    public int getLayoutId(){
        return R.layout.item_conversation_contact_child;
    }

    @Override
    public ItemViewHolder provideViewHolder(View v){
        return new ItemViewHolder(v);
    }

    @Override
    public void bindView(ItemViewHolder holder, int position, TreeNode node){
        // The node content must be a TreeNodeDTO, or this cast throws ClassCastException.
        TreeNodeDTO item = (TreeNodeDTO)node.getContent();
        holder.text.setText(item.getText());
        holder.image.setVisibility(View.GONE);
        // The flag is read on every bind, so calling setCheckAble only affects rows bound after
        // the call.
        if(isCheckAble) {
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(item.isChecked());
        }else{
            holder.cb.setVisibility(View.GONE);
        }
        // Making the box non-clickable stops touches on it from changing it. In this binder its
        // state is set only from the DTO.
        holder.cb.setClickable(false);
        holder.itemView.setMinimumHeight(minHeight);
    }

    static class ItemViewHolder extends TreeViewBinder.ViewHolder {
        TextView text;
        ImageView image;
        CheckBox cb;

        ItemViewHolder(View rootView){
            super(rootView);
            this.text = (TextView)this.findViewById(R.id.view_item_contact_child_tv);
            this.image = (ImageView)this.findViewById(R.id.view_item_contact_child_icon);
            this.cb = (CheckBox)this.findViewById(R.id.cb_user_selected);
        }
    }
}
