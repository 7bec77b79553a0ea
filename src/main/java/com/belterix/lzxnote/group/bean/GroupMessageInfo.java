/*
 * Bean that Gson fills from getGroupMessage. rows holds the messages, and date and next_date are
 * the ints taken as-is from the JSON, left at 0 when absent.
 */
package com.belterix.lzxnote.group.bean;

import java.util.List;

/**
 * 讨论组消息列表实体
 */
public class GroupMessageInfo {
    private int date;
    /**
     * Null when the response has no rows key.
     */
    private List<GroupFlowBean> rows;
    private int next_date;

    public int getNext_date() {
        return next_date;
    }

    public void setNext_date(int next_date) {
        this.next_date = next_date;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<GroupFlowBean> getRows() {
        return rows;
    }

    public void setRows(List<GroupFlowBean> rows) {
        this.rows = rows;
    }
}
