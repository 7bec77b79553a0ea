/*
 * Renames a note through NoteApi with the id and new name given at construction, returning its
 * Boolean result, or false after publishing a TaskException when the call throws.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteRenameTask extends BaseTask<Void, Boolean> {

	private String noteName;
	private String noteId;
	
	/**
	 * The arguments come id first and name second, matching the renameNote call rather than the
	 * order of the fields.
	 */
	public NoteRenameTask(String noteId, String noteName){
		this.noteName = noteName;
		this.noteId = noteId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.renameNote(noteId, noteName);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
