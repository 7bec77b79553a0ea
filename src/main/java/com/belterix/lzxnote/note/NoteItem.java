package com.belterix.lzxnote.note;

import java.io.Serializable;

/**
 * One note as the server sends it. time is in seconds; checked is a client-only selection flag,
 * transient so Gson neither reads nor writes it.
 */
public class NoteItem implements Serializable {

    private String id;
    private String name;
    private String content;
    private String moduleId;
    private long time;
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public String getModuleId() {
        return moduleId;
    }

    public long getTime() {
        return time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
