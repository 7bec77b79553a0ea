/*
 * Deletes one note through NoteApi and returns the Boolean it reports; if the call throws, a
 * TaskException with the message is published as progress and false is returned.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteDeleteTask extends BaseTask<Void, Boolean> {
	
	private String noteId;
	
	public NoteDeleteTask(String noteId){
		this.noteId = noteId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.deleteNote(noteId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
