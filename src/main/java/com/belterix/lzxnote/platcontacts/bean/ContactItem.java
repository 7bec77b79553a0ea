/*
 * Holds one contact's identity, name and pinyin forms, group, photo, status and selection flag,
 * and supplies its full pinyin as the BaseSort key. obj is public and untyped, so the code that
 * stored an item must cast it back.
 */
package com.belterix.lzxnote.platcontacts.bean;

import java.util.Locale;

/**
 * A row of the contact search. obj holds the source item (a TreeNodeDTO in the picker).
 */
public class ContactItem extends BaseSort {
    public Object obj;
    private String status;
    /**
     * selected and id can be set but are not readable through this class.
     */
    private boolean selected;
    private String id;
    /**
     * uid has a getter but no setter here.
     */
    private String uid;
    private String name;
    private String nameFirstPinYin;
    private String nameQuanPin;
    private String namePinyin;
    private String groupName;
    private String photo;

    /**
     * The full pinyin upper-cased, "" when there is none.
     */
    @Override
    public String getSortLetters() {
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so a Turkish default
        // cannot turn i into a dotted capital; mapping null to "" keeps the comparator's key
        // non-null.
        return nameQuanPin == null ? "" : nameQuanPin.toUpperCase(Locale.ENGLISH);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFirstPinYin() {
        return nameFirstPinYin;
    }

    public void setNameFirstPinYin(String nameFirstPinYin) {
        this.nameFirstPinYin = nameFirstPinYin;
    }

    public String getNameQuanPin() {
        return nameQuanPin;
    }

    public void setNameQuanPin(String nameQuanPin) {
        this.nameQuanPin = nameQuanPin;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPhoto() {
        return photo;
    }
}
