/*
 * Changes a note's edit status through NoteApi's changeEditStatus with the note id and int type,
 * returning its Boolean, or false after publishing a TaskException when the call throws.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteStatusChangeTask extends BaseTask<Void, Boolean> {
	
	private String noteId;
	/**
	 * Passed through unchanged, so its accepted values are defined by changeEditStatus.
	 */
	private int type;
	
	public NoteStatusChangeTask(String noteId, int type){
		this.noteId = noteId;
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.changeEditStatus(noteId, type);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
