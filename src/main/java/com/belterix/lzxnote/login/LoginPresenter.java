/*
 * Runs a login by building request values, subscribing to the use case's user-info observable on
 * an IO thread and passing the outcome to the view on the main thread. On success the returned
 * user details, the entered password and the token go into shared preferences before the view is
 * told. On failure the error is turned into a message for the view. Each login subscription is
 * kept in one composite so that unSubscribe can cancel pending requests.
 */
package com.belterix.lzxnote.login;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.net.HttpClient;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;

import javax.inject.Inject;

import retrofit2.HttpException;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View view;
    private CompositeSubscription compositeSubscription;
    private LoginCase useCase;
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Inject
    public LoginPresenter(LoginContract.View view, HttpClient httpClient) {
        this.view = view;
        compositeSubscription = new CompositeSubscription();
        useCase = new LoginCase(httpClient);
        sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // clear() cancels every pending login but leaves the composite usable, so login can still
        // be called after unSubscribe.
        compositeSubscription.clear();
    }

    @Override
    public void login(final String userName, final String passWord) {
        LoginCase.RequestValues requestValues = new LoginCase.RequestValues(userName, passWord);
        // onErrorReturn comes after observeOn, so the failure callback also runs on the main
        // thread; it reports the error itself and emits null, which the subscriber below skips, so
        // the view is told of each failed attempt once.
        Subscription subscription = useCase.execute(requestValues)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, UserInfo>() {
                    @Override
                    public UserInfo call(Throwable throwable) {
                        // The server answers a wrong account or password with 401; any other
                        // failure (no network, timeout, server error) is reported with its own cause.
                        view.onLoginResult(false, throwable instanceof HttpException && ((HttpException) throwable).code() == HttpUtils.CODE_401
                                ? "用户名或密码错误" : new TaskException(throwable).getMessage(), null);
                        return null;
                    }
                })
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        // Null means the error branch has already notified the view.
                        if (null != userInfo) {
                            AppContext.getInstance().setHost(null);
                            // Credentials and the token are stored before the view is notified, so
                            // its handler can already read them from preferences.
                            sharedPreferenceUtils.put("key_username", userInfo.getUserName());
                            sharedPreferenceUtils.put("key_password", passWord);
                            sharedPreferenceUtils.put("key_name", userInfo.getName());
                            sharedPreferenceUtils.put("key_user_id", userInfo.getUserId());
                            sharedPreferenceUtils.put("key_token", userInfo.getToken());
                            view.onLoginResult(true, null, userInfo);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }
}
