package com.belterix.lzxnote.group.bean;

/**
 * One message of a group's flow. For note messages id is the note id; time is in seconds.
 */
public class GroupFlowBean {
    private String id;
    private String userId;
    private String name;
    private String avatar;
    private String content;
    private long time;
    private int type;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
