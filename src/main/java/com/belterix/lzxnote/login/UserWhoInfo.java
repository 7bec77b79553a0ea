/*
 * Holds a user's avatar value, read-only; nothing here sets it.
 */
package com.belterix.lzxnote.login;

public class UserWhoInfo {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
