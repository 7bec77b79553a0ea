/*
 * Serializable bean that Gson fills from the getGroupInfo response by matching field names to JSON
 * keys. Fields whose keys are absent keep their defaults: null for the strings and 0 for userNum.
 */
package com.belterix.lzxnote.group.bean;

import java.io.Serializable;

public class GroupInfoInfo implements Serializable {
    private String groupName;
    private String groupNotice;
    private int    userNum;
    /**
     * Same name as the portraitRmId parameter that newGroup sends, which the code there describes
     * as the id returned by an avatar upload.
     */
    private String portraitRmId;
    private String avatar;
    /**
     * Same name as the userIdString parameter that newGroup posts.
     */
    private String userIdString;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public void setGroupNotice(String groupNotice) {
        this.groupNotice = groupNotice;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public String getPortraitRmId() {
        return portraitRmId;
    }

    public void setPortraitRmId(String portraitRmId) {
        this.portraitRmId = portraitRmId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserIdString() {
        return userIdString;
    }

    public void setUserIdString(String userIdString) {
        this.userIdString = userIdString;
    }
}
