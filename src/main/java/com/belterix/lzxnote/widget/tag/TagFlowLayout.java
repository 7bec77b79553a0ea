/*
 * setAdapter links the layout and adapter both ways and builds the tags. From then on, the
 * adapter's notifyDataChanged calls reload, which removes every child and creates one new view per
 * item in adapter order, with no view reuse.
 */
package com.belterix.lzxnote.widget.tag;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FlowLayout whose tags come from a TagAdapter.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        // adapter must not be null. It is set before reload, which reads it.
        this.adapter = adapter;
        adapter.setLayout(this);
        reload();
    }

    @SuppressWarnings("unchecked")
    void reload() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
