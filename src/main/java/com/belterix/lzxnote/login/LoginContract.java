package com.belterix.lzxnote.login;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
        /**
         * 登陆返回
         *
         * @param result   返回结果
         * @param errorMsg 错误信息
         * @param userInfo 用户信息
         */
        void onLoginResult(boolean result, String errorMsg, UserInfo userInfo);
    }

    interface Presenter extends BasePresenter {
        /**
         * 登陆
         *
         * @param name     用户名
         * @param password 密码
         */
        void login(String name, String password);
    }
}
