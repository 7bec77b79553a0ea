package com.belterix.lzxnote.platcontacts.bean;

/**
 * Sorted by PinyinComparator, which needs a non-null key.
 */
public abstract class BaseSort {
    public abstract String getSortLetters();
}
