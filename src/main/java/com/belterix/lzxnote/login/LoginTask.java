/*
 * Background task that logs in through LoginApi with the name and password given at construction.
 */
package com.belterix.lzxnote.login;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;

public class LoginTask extends BaseTask<Void, UserInfo> {

    private String userName;
    private String passWord;

    public LoginTask(String userName, String passWord) {
        this.userName = userName;
        this.passWord = passWord;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        UserInfo result = null;
        LoginApi api = new LoginApi();
        try {
            result = api.login(userName, passWord);
        } catch (Exception e) {
            // The exception is reported through publishProgress as a TaskException carrying its
            // message, and the task then returns null instead of a user.
            publishProgress(new TaskException(e.getMessage()));
            e.printStackTrace();
        }
        return result;
    }

}
