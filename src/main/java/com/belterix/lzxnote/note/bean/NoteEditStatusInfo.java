/*
 * Holds one flag, whether a note is being edited, parsed by Gson from the JSON that
 * NoteApi.getNoteEditStatus receives.
 */
package com.belterix.lzxnote.note.bean;

public class NoteEditStatusInfo {
	
	private boolean isEdit;

	public boolean isIsEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
