/*
 * Dagger module that keeps the login view given at construction and supplies it wherever
 * LoginContract.View is injected.
 */
package com.belterix.lzxnote.login;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginModel {

    private LoginContract.View view;

    public LoginModel(LoginContract.View view) {
        this.view = view;
    }

    @Provides
    public LoginContract.View getView() {
        return view;
    }
}
