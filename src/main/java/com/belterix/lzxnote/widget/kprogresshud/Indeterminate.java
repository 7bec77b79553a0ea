package com.belterix.lzxnote.widget.kprogresshud;

/**
 * Implemented by views that spin with no known progress value.
 */
public interface Indeterminate {

    /**
     * Sets how fast an indeterminate animation spins.
     *
     * @param value Animation speed.
     */
    void setAnimationSpeed(float value);
}
