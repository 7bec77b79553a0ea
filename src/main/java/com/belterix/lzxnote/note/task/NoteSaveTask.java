/*
 * Saves one note through NoteApi's saveOneNote with the module id, name, content, type and old
 * note id. It returns the Boolean result, or false after publishing a TaskException if the call
 * throws.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteSaveTask extends BaseTask<Void, Boolean> {
	
	private String moduleId;
	private String noteName;
	private String noteContent;
	private int noteType;
	private String oldNoteId;
	
	/**
	 * All five values are stored as given and forwarded in the same order; nothing is checked
	 * here, so the meaning of each noteType value or of a null oldNoteId is left to saveOneNote.
	 */
	public NoteSaveTask(String moduleId, String noteName, String noteContent, int noteType, String oldNoteId){
		this.moduleId = moduleId;
		this.noteName = noteName;
		this.noteContent = noteContent;
		this.noteType = noteType;
		this.oldNoteId = oldNoteId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.saveOneNote(moduleId, noteName, noteContent, noteType, oldNoteId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
