/*
 * Creates a group through GroupApi on a background thread from six strings fixed at construction,
 * and yields the Boolean the API returns, or null after an error.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class NewGroupTask extends BaseTask<Void, Boolean>{

	private String groupId;
	private String groupName;
	private String groupNotice;
	private String userIdString;
	private String userNameString;
	private String portraitRmId;
	
	public NewGroupTask(String groupId, String groupName, String groupNotice,
			String userIdString, String userNameString, String portraitRmId) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupNotice = groupNotice;
		this.userIdString = userIdString;
		this.userNameString = userNameString;
		this.portraitRmId = portraitRmId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = null;
		GroupApi api = new GroupApi();
		try {
			// The six values go to newGroup in constructor order without checks, so null or empty
			// strings reach the API as given.
			result = api.newGroup(groupId, groupName, groupNotice, userIdString, userNameString, portraitRmId);
		} catch (Exception e) {
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}
}
