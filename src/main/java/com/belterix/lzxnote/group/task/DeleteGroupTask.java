/*
 * Deletes one group by id through GroupApi on a background thread, and BaseTask passes the Boolean
 * outcome to the listeners set on the task.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class DeleteGroupTask extends BaseTask<Void, Boolean>{

	private String groupId;
	
	public DeleteGroupTask(String groupId) {
		super();
		this.groupId = groupId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = null;
		GroupApi api = new GroupApi();
		try {
			result = api.deleteGroup(groupId);
		} catch (Exception e) {
			// Errors travel as progress so that BaseTask can cancel the task and report them at
			// once.
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}
}
