/*
 * Login screen that fills the server address and account fields from saved preferences, falling
 * back to Constants for the address. The login button checks the input, saves the address,
 * rebuilds the static URLs in Constants and passes the credentials to a LoginPresenter. The
 * presenter answers through onLoginResult, which on success sets BASE_URL, opens MainActivity and
 * closes this screen. onDestroy unsubscribes the presenter.
 */
package com.belterix.lzxnote.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.StringUtils;

public class LoginActivity extends AppCompatActivity implements LoginContract.View {
    private EditText etServerIp;
    private EditText etServerPort;
    private EditText etAccount;
    private EditText etPassword;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
        etServerIp = (EditText) findViewById(R.id.et_server_ip);
        etServerPort = (EditText) findViewById(R.id.et_server_port);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);

        String serverIp = sharedPreferenceUtils.getString("key_server_ip");
        String serverPort = sharedPreferenceUtils.getString("key_server_port");
        // A saved value wins; an empty saved ip or port shows the default from Constants instead.
        etServerIp.setText(StringUtils.isEmpty(serverIp) ? Constants.BASE_URL_IP : serverIp);
        etServerPort.setText(StringUtils.isEmpty(serverPort) ? Constants.BASE_URL_PORT : serverPort);
        // Account and password are filled in from preferences as stored; this screen only reads
        // those two keys.
        etAccount.setText(sharedPreferenceUtils.getString("key_username"));
        etPassword.setText(sharedPreferenceUtils.getString("key_password"));

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        String serverIp = etServerIp.getText().toString().trim();
        String serverPort = etServerPort.getText().toString().trim();
        String name = etAccount.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces stay part of it.
        String pwd = etPassword.getText().toString();
        // Only the ip is required. An empty port is accepted and handled when BASE_LOGIN_URL is
        // built below.
        if (StringUtils.isEmpty(serverIp)) {
            FoxToast.showWarning("请输入服务器地址", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd)) {
            FoxToast.showWarning("请输入账号和密码", Toast.LENGTH_SHORT);
            return;
        }
        // Saved before the login attempt, so the entered address is remembered even if login
        // fails.
        sharedPreferenceUtils.put("key_server_ip", serverIp);
        sharedPreferenceUtils.put("key_server_port", serverPort);
        // Same as AppStart; the Retrofit login client takes BASE_URL at its first use.
        Constants.BASE_URL_IP = serverIp;
        Constants.BASE_URL_PORT = serverPort;
        if (StringUtils.isNotEmpty(serverPort)) {
            Constants.BASE_LOGIN_URL = Constants.BASE_URL_IP + ":" + Constants.BASE_URL_PORT + "/";
        } else {
            Constants.BASE_LOGIN_URL = Constants.BASE_URL_IP + "/";
        }
        Constants.BASE_URL = Constants.BASE_LOGIN_URL;
        // The presenter is made once and reused on later clicks unless setPresenter has already
        // supplied one.
        if (presenter == null) {
            presenter = new LoginPresenter(this, AppContext.getInstance().getNetWorkModule().getHttpClient());
        }
        presenter.login(name, pwd);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginResult(boolean result, String errorMsg, UserInfo userInfo) {
        // A false result or a missing user both show errorMsg and leave the screen open for
        // another try.
        if (!result || userInfo == null) {
            FoxToast.showException(errorMsg, Toast.LENGTH_SHORT);
            return;
        }
        if (Constants.LOGIN_URL.contains("cloud")) {
            sharedPreferenceUtils.put("key_school_lexueurl", userInfo.getSchoolLexueUrl());
            Constants.BASE_URL = "http://" + userInfo.getSchoolLexueUrl() + "/";
        } else {
            sharedPreferenceUtils.put("key_school_lexueurl", Constants.BASE_URL_IP);
            Constants.BASE_URL = Constants.BASE_URL_IP + "/";
        }
        // finish() after starting MainActivity removes the login screen from the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null if no login was attempted and setPresenter was never called.
        if (presenter != null) {
            presenter.unSubscribe();
        }
        super.onDestroy();
    }
}
