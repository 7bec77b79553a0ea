/*
 * Loads the notebook list from NoteApi using the search, order and orderBy values fixed at
 * construction. It returns the list, or null when the request throws, after passing a
 * TaskException with the message to publishProgress.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.NotebooksInfo;

import java.util.List;

public class GetNotebooksTask extends BaseTask<Void, List<NotebooksInfo>> {
	
	private String search;
	private String order;
	private String orderBy;
	
	/**
	 * Each argument is handed to getNotebooks unchanged and in the same order.
	 */
	public GetNotebooksTask(String search, String order, String orderBy){
		this.search = search;
		this.order = order;
		this.orderBy = orderBy;
	}

	@Override
	protected List<NotebooksInfo> doInBackground(Void... params) {
		// Null, not an empty list, is what a failed request returns.
		List<NotebooksInfo> resultList = null;
		NoteApi api = new NoteApi();
		try {
			resultList = api.getNotebooks(search, order, orderBy);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return resultList;
	}

}
