/*
 * Fetches version JSON from a fixed update endpoint and compares it with the caller's version
 * string.
 */
package com.belterix.lzxnote.update;

import com.google.gson.Gson;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.utils.StringUtils;

public class UpdateApi {
	HttpUtils httpUtil=new HttpUtils();
	/**
	 * 检查是否有新版本：版本号不同时返回服务端的版本信息，否则返回空的 Update。
	 * 
	 * @param versionId
	 *            当前版本号
	 */
	public Update isExistNewVersion(String versionId) throws TaskException {
		HttpUtils httpUtil=new HttpUtils();
		Update newVersionObj=new Update();
		try {
			String url = HttpUtils.formatUrl("http://updates.example/services/lexin/config/android-jsbjapp-version", null);
			String jsonString = httpUtil.httpGetForString(url, Constants.addDefaultHeaders());
			// Non-JSON bodies, network errors and parse errors all end in the empty Update, and so
			// does a matching version.
			if (StringUtils.isJson(jsonString)) {
				Update update = new Gson().fromJson(jsonString, Update.class);
				// Only equality is tested, so any different server version, higher or lower,
				// returns the server's Update; versionId must be non-null.
				if (!versionId.equals(update.getVersion())) {
					return update;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newVersionObj;
	}
}
