package com.belterix.lzxnote.note;

/**
 * Callback for a change in the checked count and in edit mode.
 */
public interface OnChangeListener {
    void onCheckedChange(int count);

    void onEditModeChange(boolean isEdit);
}
