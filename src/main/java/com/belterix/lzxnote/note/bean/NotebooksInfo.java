package com.belterix.lzxnote.note.bean;

/**
 * One notebook. updateTime is in seconds; isDefault is 1 for the three default notebooks.
 */
public class NotebooksInfo {
	
	private String id;
	private String name;
	private int noteCount;
	private long updateTime;
	private int isDefault;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getIsDefault() {
		return isDefault;
	}

}
