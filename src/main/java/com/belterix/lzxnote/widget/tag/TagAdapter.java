package com.belterix.lzxnote.widget.tag;

import android.view.View;

import java.util.List;

/**
 * Makes one tag view per item for a TagFlowLayout. After changing the list, call
 * notifyDataChanged to rebuild the tags.
 */
public abstract class TagAdapter<T> {
    private List<T> datas;
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) {
            layout.reload();
        }
    }
}
