/*
 * Wraps UploadApi.uploadFile in a BaseTask, keeping the user id and file map given at
 * construction.
 */
package com.belterix.lzxnote.upload;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

import java.io.File;
import java.util.Map;

public class UploadTask extends BaseTask<Void, UploadInfo>{
	private String userId;
	private Map<String, File> files;
	
	public UploadTask(String userId, Map<String, File> files){
		this.userId = userId;
		this.files = files;
	}
	@Override
	protected UploadInfo doInBackground(Void... params) {
		UploadInfo uploadInfo = null;
		UploadApi api = new UploadApi();
		try {
			uploadInfo =  api.uploadFile(userId, files);
		} catch (Exception e) {
			publishProgress(new TaskException(e.getMessage()));
			e.printStackTrace();
		}
		return uploadInfo;
	}

}
