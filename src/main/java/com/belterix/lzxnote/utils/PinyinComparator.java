/*
 * Orders BaseSort entries by their sort letters and puts any entry whose letters equal the literal
 * XITONGGUANLIYUAN before all others; two such entries compare equal.
 */
package com.belterix.lzxnote.utils;

import com.belterix.lzxnote.platcontacts.bean.BaseSort;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BaseSort> {

    @Override
    public int compare(BaseSort o1, BaseSort o2) {
        if (o1.getSortLetters().equals("XITONGGUANLIYUAN") &&  o2.getSortLetters().equals("XITONGGUANLIYUAN")) {
            return 0;
        } else if (o1.getSortLetters().equals("XITONGGUANLIYUAN")) {
            return -1;
        } else if (o2.getSortLetters().equals("XITONGGUANLIYUAN")) {
            return 1;
        } else {
            // Remaining pairs use String.compareTo, which compares UTF-16 code units and is
            // case-sensitive.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
