/*
 * Fetches the list of groups through GroupApi on a background thread. It needs no input, and an
 * error leaves the result null and is published as a TaskException.
 */
package com.belterix.lzxnote.group.task;

import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

import java.util.List;

public class GetGroupTask extends BaseTask<Void, List<GroupInfo>>{

	@Override
	protected List<GroupInfo> doInBackground(Void... params) {
		List<GroupInfo> resultList = null;
		GroupApi api = new GroupApi();
		try {
			resultList = api.getGroupList();
		} catch (Exception e) {
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return resultList;
	}
}
