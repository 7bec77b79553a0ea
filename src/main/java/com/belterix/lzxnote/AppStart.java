/*
 * Splash activity that copies saved server settings into the static Constants fields, then either
 * waits and routes to a screen or logs in automatically with the saved credentials. The login
 * result picks the next screen, and the jump is delayed so the splash lasts about
 * SPLASH_TIME_LIMIT from the start of login. Every delayed jump is posted to mHandler, whose
 * pending callbacks are cleared in onDestroy and after showMainView. Tasks registered with the
 * TaskManager are cancelled in onPause.
 */
package com.belterix.lzxnote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import android.widget.Toast;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.login.LoginActivity;
import com.belterix.lzxnote.login.LoginTask;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AppStart extends FragmentActivity {
	/**
	 * A static handler that keeps only a weak reference, so pending messages do not hold the
	 * activity.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Posted only when the username or password is missing, so on this path showMainView always
	 * opens the login screen.
	 */
	private Runnable schedulerTask = new Runnable(){
		public void run() {
			showMainView();
		}
	};
	/**
	 * Minimum splash duration in milliseconds, also used to pad the wait after login.
	 */
	private static final int SPLASH_TIME_LIMIT = 1500;

	private TaskManager taskManager;
	//当前系统分享的用户账号相关
	private SharedPreferenceUtils sharedPreferenceUtils;
	LoginTask loginTask;
	private long startTime;
	private String username,password;

	/**
	 * TaskManager is fetched in the constructor, before onCreate runs.
	 */
	public AppStart() {
		taskManager = TaskManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferenceUtils=AppContext.getSharedPreferenceUtils();

		String serverip=sharedPreferenceUtils.getString("key_server_ip");
		String serverport=sharedPreferenceUtils.getString("key_server_port");
		String loginurl=sharedPreferenceUtils.getString("key_login_url");

		// A saved value replaces the default in Constants only when it is non-empty.
		if (StringUtils.isNotEmpty(serverip)){
			//第一次 首先根据ip地址网络登录初始化，直接取云平台的ip和端口号
			Constants.BASE_URL_IP=serverip;
		}
		if (StringUtils.isNotEmpty(serverport)){
			Constants.BASE_URL_PORT=serverport;
		}
		// With IP "H" and port "8080" the result is "H:8080/"; with no saved port it is "H/".
		if (StringUtils.isNotEmpty(serverport)){
			Constants.BASE_LOGIN_URL=Constants.BASE_URL_IP+":"+ Constants.BASE_URL_PORT+"/";///云平台的用户登录地址
		}else {
			Constants.BASE_LOGIN_URL=Constants.BASE_URL_IP+"/";///云平台的用户登录地址
		}
		// A missing saved URL, or one containing "cloud", selects the cloud server path; any other
		// value selects the other path.
		if (StringUtils.isEmpty(loginurl)){
			Constants.LOGIN_URL = "/cloudlexueserver";
		}else {
			if (loginurl.contains("cloud")){
				Constants.LOGIN_URL = "/cloudlexueserver";
			}else {
				Constants.LOGIN_URL = "/lexueserver";
			}
		}

		username=sharedPreferenceUtils.getString("key_username");
		password=sharedPreferenceUtils.getString("key_password");
		//未保存账号密码时延时跳转，否则自动登录

		if (StringUtils.isEmpty(username)||StringUtils.isEmpty(password)){
			mHandler.postDelayed(schedulerTask, SPLASH_TIME_LIMIT);
		}else {
			doLogin(username, password);
		}

	}

	public void toMainView() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void toLoginView() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes pending runnables so no navigation starts after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	static class MyHandler extends Handler {
		WeakReference<AppStart> reference;

		public MyHandler(AppStart activity) {
			reference = new WeakReference<AppStart>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AppStart appStart = reference.get();
			switch (msg.what) {

			}
			super.handleMessage(msg);
		}
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		// Cancels every registered task, including a login that is still running, whenever the
		// splash is paused.
		taskManager.cancelAll();
	}

	private void doLogin(String username,String pass) {
		startTime = System.currentTimeMillis();
		// A login that is still running is cancelled and unregistered before a new task replaces
		// it.
		if(loginTask!=null&&loginTask.getStatus()==AsyncTask.Status.RUNNING){
			loginTask.cancelTask();
			taskManager.deleteObserver(loginTask);
		}
		loginTask= new LoginTask(username,pass);
		// Registered so that cancelAll in onPause reaches this task.
		taskManager.addObserver(loginTask);
		loginTask.setTaskListener(new BaseTask.TaskListener<UserInfo>() {
			@Override
			public void onSuccess(final UserInfo userInfo) {
				if (userInfo != null) {
					// A cloud login takes the base URL from the school address in the response;
					// otherwise the configured IP is used.
					if (Constants.LOGIN_URL.contains("cloud")){
						sharedPreferenceUtils.put("key_school_lexueurl",userInfo.getSchoolLexueUrl());
						Constants.BASE_URL="http://"+userInfo.getSchoolLexueUrl()+"/";
					}else {
						sharedPreferenceUtils.put("key_school_lexueurl",Constants.BASE_URL_IP);
						Constants.BASE_URL=Constants.BASE_URL_IP+"/";
					}
					long endTime = System.currentTimeMillis();
					long span = endTime - startTime;
					
					// If login took 400 ms the wait is 1100 ms; if it took 2000 ms there is no
					// wait.
					if(span>SPLASH_TIME_LIMIT){
						span=0;
					}else{
						span=SPLASH_TIME_LIMIT-span;
					}
					
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A response without a user ID leads to the login screen instead of
							// the main screen.
							if (userInfo.getUserId() != null) {
								toMainView();
							} else {
								toLoginView();
							}
						}
					}, span);
				}
			}
			@Override
			public void onFailed(TaskException e) {
				//跳转到登录页面
				long endTime = System.currentTimeMillis();
				long span = endTime - startTime;
				
				if(span>SPLASH_TIME_LIMIT){
					span=0;
				}else{
					span=SPLASH_TIME_LIMIT-span;
				}
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toLoginView();
					}
				}, span);
				// The toast appears at once, while the navigation waits for the rest of the delay.
				FoxToast.showException("登录失败",Toast.LENGTH_SHORT);
			}
			
		});
		loginTask.asynExecute();
	}
	public void showMainView() {
		if (StringUtils.isEmpty(username)||StringUtils.isEmpty(password)){
			toLoginView();
		}else {
			toMainView();
		}
		// Clears any remaining pending runnables once the jump has been made.
		mHandler.removeCallbacksAndMessages(null);
	}
}
