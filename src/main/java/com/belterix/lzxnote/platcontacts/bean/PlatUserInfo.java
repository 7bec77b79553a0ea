/*
 * Serializable pair of a school's id and name, read-only; nothing here sets them.
 */
package com.belterix.lzxnote.platcontacts.bean;

import java.io.Serializable;

public class PlatUserInfo implements Serializable {
    private String schoolId;
    private String schoolName;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
