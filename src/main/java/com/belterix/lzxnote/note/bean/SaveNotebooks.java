/*
 * Holds three notebook ID strings (default, meeting and class) behind plain getters and setters,
 * with no logic or validation. Any field that is never set stays null.
 */
package com.belterix.lzxnote.note.bean;

public class SaveNotebooks {
	
	private String defaultBookId;
	private String meetingBookId;
	private String classBookId;
	
	public String getDefaultBookId() {
		return defaultBookId;
	}
	
	public void setDefaultBookId(String defaultBookId) {
		this.defaultBookId = defaultBookId;
	}
	
	public String getMeetingBookId() {
		return meetingBookId;
	}
	
	public void setMeetingBookId(String meetingBookId) {
		this.meetingBookId = meetingBookId;
	}
	
	public String getClassBookId() {
		return classBookId;
	}
	
	public void setClassBookId(String classBookId) {
		this.classBookId = classBookId;
	}

}
