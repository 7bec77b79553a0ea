/*
 * Fetches a note's edit status through NoteApi for the note id given at construction, returning
 * the NoteEditStatusInfo, or null after reporting any exception as a TaskException through
 * publishProgress.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.NoteEditStatusInfo;

public class GetNoteEditStatusTask extends BaseTask<Void, NoteEditStatusInfo> {
	
	private String noteId;
	
	public GetNoteEditStatusTask(String noteId){
		this.noteId = noteId;
	}

	@Override
	protected NoteEditStatusInfo doInBackground(Void... params) {
		// Stays null when the call throws, so whoever receives the result must check for null.
		NoteEditStatusInfo result = null;
		NoteApi api = new NoteApi();
		try {
			result = api.getNoteEditStatus(noteId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
