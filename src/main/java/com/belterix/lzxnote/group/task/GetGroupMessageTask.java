/*
 * Requests the messages of one group through GroupApi in the background, passing the group id and
 * the int date exactly as the constructor received them.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupMessageInfo;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class GetGroupMessageTask extends BaseTask<Void, GroupMessageInfo>{

	private String groupId;
	private int date;
	
	public GetGroupMessageTask(String groupId, int date) {
		super();
		this.groupId = groupId;
		this.date = date;
	}
	
	@Override
	protected GroupMessageInfo doInBackground(Void... params) {
		GroupMessageInfo result = null;
		GroupApi api = new GroupApi();
		try {
			result = api.getGroupMessage(groupId, date);
		} catch (Exception e) {
			// The failure is reported here, and the null result that follows is not, since
			// BaseTask cancels the task on this call.
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}
}
