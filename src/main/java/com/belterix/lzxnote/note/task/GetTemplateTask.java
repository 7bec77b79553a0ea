/*
 * Retrieves the template for the notebook id given at construction through NoteApi, returning the
 * TemplateInfo, or null when the call throws, in which case a TaskException with the message goes
 * to publishProgress.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.TemplateInfo;

public class GetTemplateTask extends BaseTask<Void, TemplateInfo> {
	
	private String notebookId;
	
	public GetTemplateTask(String notebookId){
		this.notebookId = notebookId;
	}

	@Override
	protected TemplateInfo doInBackground(Void... params) {
		TemplateInfo result = null;
		NoteApi api = new NoteApi();
		try {
			result = api.getTemplate(notebookId);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

}
