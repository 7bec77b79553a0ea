/*
 * Pairs one teacherId with its userId; both can only be read.
 */
package com.belterix.lzxnote.platcontacts.bean;

public class TeacherListDTO {
    private String teacherId;
    private String userId;

    public String getTeacherId() {
        return teacherId;
    }

    public String getUserId() {
        return userId;
    }
}
