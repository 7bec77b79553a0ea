package com.belterix.lzxnote.group.bean;

import java.io.Serializable;

/**
 * A group member. id is the member's user id.
 */
public class GroupMemberInfo implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
