/*
 * Use case that turns a username and password into the HttpClient login Observable, with the data
 * type fixed to json. It returns that Observable in a ResponseValue without subscribing to it.
 */
package com.belterix.lzxnote.login;

import com.belterix.lzxnote.net.HttpClient;

import rx.Observable;

public class LoginCase {
    private final HttpClient httpClient;

    public LoginCase(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public ResponseValue execute(RequestValues values) {
        return new ResponseValue(httpClient.login(values.userName, values.passWord, "json"));
    }

    /**
     * Immutable input pair. execute reads its private fields directly, since both belong to the
     * same outer class.
     */
    public static class RequestValues {
        private final String userName;
        private final String passWord;

        public RequestValues(String userName, String passWord) {
            this.userName = userName;
            this.passWord = passWord;
        }
    }

    public static class ResponseValue {
        private final Observable<UserInfo> userInfo;

        public ResponseValue(Observable<UserInfo> userInfo) {
            this.userInfo = userInfo;
        }

        public Observable<UserInfo> getUserInfo() {
            return userInfo;
        }
    }
}
