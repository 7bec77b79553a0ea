/*
 * Loads the details of one group by id through GroupApi off the UI thread and returns them as a
 * GroupInfoInfo to BaseTask's listeners.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class GetGroupInfoTask extends BaseTask<Void, GroupInfoInfo>{

	private String groupId;
	
	public GetGroupInfoTask(String groupId) {
		super();
		this.groupId = groupId;
	}
	
	@Override
	protected GroupInfoInfo doInBackground(Void... params) {
		GroupInfoInfo result = null;
		GroupApi api = new GroupApi();
		try {
			result = api.getGroupInfo(groupId);
		} catch (Exception e) {
			// Only the message is kept, and BaseTask later wraps it because this exception has no
			// cause.
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}
}
