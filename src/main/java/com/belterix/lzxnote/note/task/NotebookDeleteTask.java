/*
 * Deletes one notebook through NoteApi and returns its Boolean result; a thrown exception is
 * published as a TaskException carrying its message, and false is returned.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;

public class NotebookDeleteTask extends BaseTask<Void, Boolean> {

	private String notebookId;

	public NotebookDeleteTask(String notebookId) {
		this.notebookId = notebookId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		NoteApi api = new NoteApi();
		try {
			result = api.deleteNotebook(notebookId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
