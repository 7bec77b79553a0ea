/*
 * Saves a notebook's name under the given notebook id through NoteApi's saveNotebook, returning
 * the SaveNotebookInfo it produces, or null after publishing a TaskException when the call throws.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;

public class NotebookSaveTask extends BaseTask<Void, SaveNotebookInfo> {
	
	private String notebookId;
	private String notebookName;
	
	public NotebookSaveTask(String notebookId, String notebookName){
		this.notebookId = notebookId;
		this.notebookName = notebookName;
	}

	@Override
	protected SaveNotebookInfo doInBackground(Void... params) {
		// Unlike the tasks that return a Boolean, this one yields null on failure, not false.
		SaveNotebookInfo result = null;
		NoteApi api = new NoteApi();
		try {
			result = api.saveNotebook(notebookId, notebookName);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
