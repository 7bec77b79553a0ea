/*
 * Requests a share URL for one note through NoteApi and returns its NoteShareInfo; any exception
 * is reported as a TaskException through publishProgress, and the result comes back null.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.NoteShareInfo;

public class GetNoteShareUrlTask extends BaseTask<Void, NoteShareInfo> {
	
	private String noteId;
	
	public GetNoteShareUrlTask(String noteId){
		this.noteId = noteId;
	}

	@Override
	protected NoteShareInfo doInBackground(Void... params) {
		NoteShareInfo result = null;
		NoteApi api = new NoteApi();
		try {
			result = api.getNoteShareUrl(noteId);
		} catch (Exception e) {
			// Only the exception message is carried over, so listeners never see the original
			// exception type or cause.
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
