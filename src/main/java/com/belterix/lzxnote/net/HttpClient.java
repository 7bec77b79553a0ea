/*
 * Retrofit login call: a POST sending username, password and dataType as URL query parameters and
 * emitting the parsed UserInfo.
 */
package com.belterix.lzxnote.net;

import com.belterix.lzxnote.login.UserInfo;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpClient {

    @POST("cloudlexueserver/pad/login/security.do")
    Observable<UserInfo> login(@Query("username") String userName, @Query("password") String passWord, @Query("dataType") String dataType);
}
