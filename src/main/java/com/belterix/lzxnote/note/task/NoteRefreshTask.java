/*
 * Reloads a single note as a NoteItem, reading it from GroupApi when isGroup is set and from
 * NoteApi otherwise. Any exception is published as a TaskException and null is returned.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.api.NoteApi;

public class NoteRefreshTask extends BaseTask<Void, NoteItem> {
	
	private String noteId;
	private boolean isGroup;
	
	public NoteRefreshTask(String noteId, boolean isGroup){
		this.noteId = noteId;
		this.isGroup = isGroup;
	}

	@Override
	protected NoteItem doInBackground(Void... params) {
		NoteItem result = null;
		try {
			// The flag set at construction decides which service is asked, and both receive the
			// same noteId.
			if(isGroup){
				GroupApi api = new GroupApi();
				result = api.getGroupOneNote(noteId);
			}else{
				NoteApi api = new NoteApi();
				result = api.getOneNote(noteId);
			}
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
