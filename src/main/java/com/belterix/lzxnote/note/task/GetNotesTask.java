/*
 * Fetches one page of notes for a notebook and search string through NoteApi, returning the
 * NotesInfo, or null after reporting a thrown exception as a TaskException through
 * publishProgress.
 */
package com.belterix.lzxnote.note.task;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.bean.NotesInfo;

public class GetNotesTask extends BaseTask<Void, NotesInfo> {
	
	private String notebookId;
	private String search;
	/**
	 * The page and page_size values are passed unchanged to getNotes, and no range check is made
	 * here.
	 */
	private int page;
	private int page_size;
	
	public GetNotesTask(String notebookId, String search, int page, int page_size){
		this.notebookId = notebookId;
		this.search = search;
		this.page = page;
		this.page_size = page_size;
	}

	@Override
	protected NotesInfo doInBackground(Void... params) {
		// Holds a single NotesInfo, not a list; it stays null if getNotes throws.
		NotesInfo resultList = null;
		NoteApi api = new NoteApi();
		try {
			resultList = api.getNotes(notebookId, search, page, page_size);
		} catch (Exception e) {
			this.publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return resultList;
	}

}
