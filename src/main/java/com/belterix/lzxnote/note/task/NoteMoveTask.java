/*
 * Moves one note into the notebook given at construction through NoteApi's moveOneNote, returning
 * its Boolean outcome, or false after publishing a TaskException when the call throws.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteMoveTask extends BaseTask<Void, Boolean> {
	
	private String noteId;
	private String notebookId;
	
	public NoteMoveTask(String noteId, String notebookId){
		this.noteId = noteId;
		this.notebookId = notebookId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// False is also the failure value, so a thrown error and a false reply from moveOneNote
		// give the same result.
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.moveOneNote(noteId, notebookId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
