/*
 * Posts a user id, a fixed version field and a map of files to the upload endpoint, then turns a
 * JSON reply into an UploadInfo.
 */
package com.belterix.lzxnote.upload;

import com.google.gson.Gson;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadApi {
	
	HttpUtils httpUtil = new HttpUtils();
	public UploadInfo uploadFile(String userId, Map<String, File>files) throws TaskException{
		UploadInfo uploadInfo = null;
		try { 
			String url = Constants.BASE_URL + "teacher/jsbj/upload.do";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("version", "1.0");
			String result = httpUtil.httpPostForString(url, params, files);
			// A reply that is not JSON leaves the result null instead of failing.
			if(StringUtils.isJson(result)){
				uploadInfo = new Gson().fromJson(result, UploadInfo.class);
			}
			return uploadInfo;			
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}
	
}
