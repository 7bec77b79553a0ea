/*
 * Loads the notes of one group by id through GroupApi on a background thread and returns them as
 * NotesInfo, or null after publishing the error.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.bean.NotesInfo;

public class GetGroupNotesTask extends BaseTask<Void, NotesInfo>{

	private String groupId;
	
	public GetGroupNotesTask(String groupId) {
		super();
		this.groupId = groupId;
	}
	
	@Override
	protected NotesInfo doInBackground(Void... params) {
		NotesInfo result = null;
		GroupApi api = new GroupApi();
		try {
			result = api.getGroupNotes(groupId);
		} catch (Exception e) {
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}
}
