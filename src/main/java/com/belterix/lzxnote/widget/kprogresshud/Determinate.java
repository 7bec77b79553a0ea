package com.belterix.lzxnote.widget.kprogresshud;

/**
 * Implemented by progress views that fill toward a set maximum.
 */
public interface Determinate {

    /**
     * Sets the current progress.
     *
     * @param progress Progress to be set.
     */
    void setProgress(final int progress);

    /**
     * Sets the maximum progress.
     *
     * @param max The new maximum progress
     */
    void setMax(int max);
}
