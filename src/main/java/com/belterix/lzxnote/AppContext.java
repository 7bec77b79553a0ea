/*
 * Holds application-wide state: a static reference to the running application, a lazily built
 * network module and preferences helper, the cached logged-in user and the current notebooks
 * object. onCreate must run before getSharedPreferenceUtils or getHost are used, because the
 * helper is built from the static instance and getHost reads the static preferences field.
 * onCreate also configures the picture picker for compressed images with up to 9 selected, then
 * installs the Weibo share SDK, the crash handler and the statistics SDK.
 */
package com.belterix.lzxnote;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belterix.lzxnote.common.CrashHandler;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.net.NetWorkModule;
import com.belterix.lzxnote.note.bean.SaveNotebooks;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.StringUtils;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.stat.StatService;

public class AppContext extends Application {
	/**
	 * Assigned in onCreate and null before the application is created.
	 */
	private static AppContext instance;
	public  static boolean isUpdateExist = true;
	private NetWorkModule netWorkModule;
	private String userAgent;
	private UserInfo host;
	private SaveNotebooks saveNotebooks;
	/**
	 * Public and static, so other classes may read it directly; it is filled in onCreate through
	 * the lazy getter.
	 */
	public static SharedPreferenceUtils sharedPreferenceUtils;

	public static AppContext getInstance() {
		return instance;
	}

	public NetWorkModule getNetWorkModule() {
		// Created on the first call and reused by every later call.
		if (netWorkModule == null){
			netWorkModule = new NetWorkModule();
		}
		return netWorkModule;

	}

	public static SharedPreferenceUtils  getSharedPreferenceUtils(){
		if(sharedPreferenceUtils==null){
			// Uses the static instance as context, so this must not run before onCreate has set
			// instance.
			sharedPreferenceUtils=SharedPreferenceUtils.getInstances("LzxNote",instance);
		}
		return sharedPreferenceUtils;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because getSharedPreferenceUtils below builds the helper from it.
		instance=this;
		FunctionOptions options = new FunctionOptions.Builder()
				.setType(1)//图片1 视频2 音频3
				.setCompress(true)//是否压缩
				.setGrade(3)//压缩档次
				.setEnablePreview(true)// 是否打开预览选项
				.setMaxSelectNum(9)
				.setThemeStyle(getResources().getColor(R.color.colorPrimary))// 动态自定义相册主题
				.create();
		// Registers these options in the picker's shared config, so every later picker screen uses
		// them.
		PictureConfig.getInstance().init(options);
		sharedPreferenceUtils=getSharedPreferenceUtils();

		// 初始化微博的分享SDK
		WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

		// 捕捉异常
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.start(this);

		//统计SDK
		StatService.setContext(this);
		StatService.registerActivityLifecycleCallbacks(this);

	}

	public String getUserAgent() {
		// Built once and cached; a null or empty value causes a rebuild, so a failed attempt is
		// tried again on the next call.
		if (StringUtils.isEmpty(userAgent)) {
			try {
				String ua = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

				PackageManager mPackageManager = getPackageManager();
				PackageInfo info = mPackageManager.getPackageInfo(getPackageName(), 0);

				// The first %s gets release, package, version name and version code, for example
				// "9/com.belterix.lzxnote/1.0_1"; the second gets the device model and the third
				// gets the build ID.
				userAgent = String.format(ua, Build.VERSION.RELEASE + "/"
						+ info.packageName + "/" + info.versionName + "_"
						+ info.versionCode, Build.MODEL, Build.ID);

				StringBuilder sb = new StringBuilder();
				int len = userAgent.length();
				// Keeps only printable ASCII from 32 to 126, so control characters and non-ASCII
				// characters, such as a Chinese model name, are dropped.
				for (int i = 0; i < len; ++i) {
					char c = userAgent.charAt(i);
					if (c > 31 && c < 127)
						sb.append(c);
				}
				userAgent = sb.toString();
			} catch (Exception e) {
				// After an exception the method returns whatever userAgent currently holds, which
				// may be null.
				e.printStackTrace();
			}
		}
		return userAgent;
	}
	public void setHost(UserInfo host) {
		this.host = host;
	}
	public UserInfo getHost() {
		
		// Rebuilds the user from the saved preference keys only when none is held in memory; the
		// result is cached, so later preference changes are not seen until setHost replaces it.
		if (host == null) {
			UserInfo u = new UserInfo();
			u.setUserId(sharedPreferenceUtils.getString("key_user_id"));
			u.setName(sharedPreferenceUtils.getString("key_name"));
			u.setUserName(sharedPreferenceUtils.getString("key_username"));
			u.setToken(sharedPreferenceUtils.getString("key_token"));
			u.setSchoolName(sharedPreferenceUtils.getString("key_school"));
			u.setSsbmmc(sharedPreferenceUtils.getString("key_department"));
			host = u;
		}
		return host;
	}

	public void setSaveNotebooks(SaveNotebooks saveNotebooks) {
		this.saveNotebooks = saveNotebooks;
	}
	public SaveNotebooks getSaveNotebooks() {
		return saveNotebooks;
	}
}
