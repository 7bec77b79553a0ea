/*
 * Background task that fetches the current user's info through LoginApi.getUserWho. On any
 * exception it publishes a TaskException carrying the exception's message as progress and returns
 * null.
 */
package com.belterix.lzxnote.login;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class GetUserWhoTask extends BaseTask<Void, UserWhoInfo> {

    @Override
    protected UserWhoInfo doInBackground(Void... params) {
        UserWhoInfo result = null;
        LoginApi api = new LoginApi();
        try {
            result = api.getUserWho();
        } catch (Exception e) {
            publishProgress(new TaskException(e.getMessage()));
            e.printStackTrace();
        }
        return result;
    }
}
