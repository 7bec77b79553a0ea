package com.belterix.lzxnote.group.bean;

import java.io.Serializable;

/**
 * One row of the group list. Passed to GroupFlowActivity as an intent extra.
 */
public class GroupInfo implements Serializable {
    private String id;
    private String name;
    private String groupAvatar;
    private boolean isCreator;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public boolean isIsCreator() {
        return isCreator;
    }
}
