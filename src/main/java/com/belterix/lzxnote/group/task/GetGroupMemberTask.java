/*
 * Fetches the member list of one group by id through GroupApi on a background thread. On any
 * exception the list stays null, and the error is published as progress, which BaseTask turns into
 * an onFailed call.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

import java.util.List;

public class GetGroupMemberTask extends BaseTask<Void, List<GroupMemberInfo>>{

	private String groupId;
	
	public GetGroupMemberTask(String groupId) {
		super();
		this.groupId = groupId;
	}
	
	@Override
	protected List<GroupMemberInfo> doInBackground(Void... params) {
		List<GroupMemberInfo> resultList = null;
		GroupApi api = new GroupApi();
		try {
			resultList = api.getGroupMembers(groupId);
		} catch (Exception e) {
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return resultList;
	}
}
