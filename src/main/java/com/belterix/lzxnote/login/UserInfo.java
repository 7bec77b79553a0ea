/*
 * Serializable holder for the signed-in user's id, name, user name, token and school data.
 * schoolName and ssbmmc can be set but have no getter in this class. schoolLexueUrl can be read
 * but has no setter here, so only code that writes fields directly fills it.
 */
package com.belterix.lzxnote.login;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String userId;
    private String name;
    private String userName;
    private String token;
    private String schoolName;
    private String ssbmmc;
    private String schoolLexueUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSsbmmc(String ssbmmc) {
        this.ssbmmc = ssbmmc;
    }

    /**
     * host[:port] of the school server, without scheme.
     */
    public String getSchoolLexueUrl() {
        return schoolLexueUrl;
    }
}
