/*
 * Blocking HTTP calls, made through HttpUtils, for login and for the current user's info. Each
 * response body must be JSON, or a TaskException with a user-facing message is thrown; valid JSON
 * is parsed with Gson.
 */
package com.belterix.lzxnote.login;

import com.google.gson.Gson;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginApi {

    HttpUtils httpUtil = new HttpUtils();

    /**
     * POSTs the credentials as query parameters to the login path of Constants.LOGIN_URL. A body
     * that is not JSON (e.g. the 401 text) is a failure.
     */
    public UserInfo login(String userName, String passWord) throws Exception {
        // Strips a leading slash so the path joins BASE_LOGIN_URL, which ends in one, without a
        // double slash. For example, /cloudlexueserver gives
        // ...:8080/cloudlexueserver/pad/login/security.do.
        String loginPath = Constants.LOGIN_URL.startsWith("/") ? Constants.LOGIN_URL.substring(1) : Constants.LOGIN_URL;
        String url = Constants.BASE_LOGIN_URL + loginPath + "/pad/login/security.do";
        Map<String, Object> param = new HashMap<String, Object>();
        // Values are URL-encoded as UTF-8 here, before they are passed to formatUrl.
        param.put("username", URLEncoder.encode(userName, HttpUtils.UTF_8));
        param.put("password", URLEncoder.encode(passWord, HttpUtils.UTF_8));
        param.put("dataType", "json");
        String jsonString = httpUtil.httpPostForString(HttpUtils.formatUrl(url, param), null);
        if (!StringUtils.isJson(jsonString)) {
            throw new TaskException("用户名或密码错误");
        }
        return new Gson().fromJson(jsonString, UserInfo.class);
    }

    public UserWhoInfo getUserWho() throws Exception {
        // Uses BASE_URL, which LoginActivity sets after a successful login, rather than
        // BASE_LOGIN_URL.
        String jsonString = httpUtil.httpPostForString(Constants.BASE_URL + "authentication/who.do", null);
        if (!StringUtils.isJson(jsonString)) {
            throw new TaskException("获取用户信息失败");
        }
        return new Gson().fromJson(jsonString, UserWhoInfo.class);
    }
}
