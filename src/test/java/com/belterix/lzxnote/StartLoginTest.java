/*
 * Drives the start, login, main, logout, avatar, about and splash screens through Robolectric
 * against the local SchoolServer. Tests reach it through TestSupport.server() or signIn(). Each
 * test builds the screens it needs, acts on their views, and checks three things: the preferences
 * it stored, the next activity the screen started, and the latest toast. Timed hand-offs are
 * checked by advancing the main looper just short of the delay and then past it.
 */
package com.belterix.lzxnote;

import static com.belterix.lzxnote.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.lzxnote.about.AboutActivity;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.group.GroupMainActivity;
import com.belterix.lzxnote.login.LoginActivity;
import com.belterix.lzxnote.login.LoginPresenter;
import com.belterix.lzxnote.net.HttpClient;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.UIhelper;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import schoolserver.SchoolServer;

/** Issue 3: start, log in, main screen, log out, avatar, about, splash — against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * Looks up AppContext's preferences on every call, because TestSupport.server() replaces them
     * when a test brings a new Application.
     */
    private static SharedPreferenceUtils prefs() {
        return AppContext.getSharedPreferenceUtils();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call without a new start
     * gives null. The test relies on that to prove that nothing more was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void appStartWaitsOrAutoLogsIn() throws Exception {
        SchoolServer server = TestSupport.server();
        // no saved account: login screen after 1.5 s
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // 1400 ms then 100 ms brackets the 1.5 s delay: nothing is started at 1400 ms, and the
        // login screen is started by 1500 ms.
        idleFor(1400);
        assertNull(next(start));
        idleFor(100);
        assertEquals(LoginActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());

        // saved account and server: AppStart reads them, logs in and sets BASE_URL
        TestSupport.signIn("lisi");
        prefs().put("key_server_ip", "http://127.0.0.1");
        prefs().put("key_server_port", String.valueOf(server.getPort()));
        // BASE_URL_PORT and BASE_URL are set to values that cannot match, so the wait below can
        // only pass if AppStart rebuilt BASE_URL from the saved IP and port.
        Constants.BASE_URL_PORT = "1";
        Constants.BASE_URL = "http://unset/";
        start = Robolectric.buildActivity(AppStart.class).setup().get();
        TestSupport.waitUntil(() -> Constants.BASE_URL.equals(server.getBaseUrl()));
        assertEquals("127.0.0.1:" + server.getPort(), prefs().getString("key_school_lexueurl"));
        idleFor(1500);
        assertEquals(MainActivity.class.getName(), next(start));

        // a failed auto-login: toast and login screen
        prefs().put("key_password", "wrong");
        // Same saved account, but the wrong password is stored, so the auto-login fails and the
        // login screen still follows the 1.5 s delay.
        AppStart failing = Robolectric.buildActivity(AppStart.class).setup().get();
        TestSupport.waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1500);
        assertEquals(LoginActivity.class.getName(), next(failing));
    }

    @Test
    public void loginScreenSavesServerAndAccount() throws Exception {
        SchoolServer server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_server_ip)).setText("http://127.0.0.1");
        ((EditText) login.findViewById(R.id.et_server_port)).setText(String.valueOf(server.getPort()));
        ((EditText) login.findViewById(R.id.et_account)).setText("wangwu");
        EditText password = login.findViewById(R.id.et_password);
        password.setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // With the wrong password the screen stays open, nothing is started, and key_username
        // still reads as the empty string. So nothing is saved until a login succeeds.
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(next(login));
        assertEquals("", prefs().getString("key_username"));

        password.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The successful login finishes the screen. By then it has saved the server, the account,
        // the token and the school address, and pointed Constants.BASE_URL at the server.
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        assertEquals("http://127.0.0.1", prefs().getString("key_server_ip"));
        assertEquals(String.valueOf(server.getPort()), prefs().getString("key_server_port"));
        assertEquals("wangwu", prefs().getString("key_username"));
        assertEquals("123456", prefs().getString("key_password"));
        assertEquals("王五", prefs().getString("key_name"));
        assertFalse(prefs().getString("key_token").isEmpty());
        assertEquals("127.0.0.1:" + server.getPort(), prefs().getString("key_school_lexueurl"));
        assertEquals(server.getBaseUrl(), Constants.BASE_URL);
    }

    @Test
    public void loginWithNoServerShowsItsCause() throws Exception {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The presenter's Retrofit client targets a port nobody listens on. The connection is
        // refused, and the test expects the network-unavailable toast and no screen change.
        login.setPresenter(new LoginPresenter(login, new Retrofit.Builder().baseUrl(TestSupport.closedPort())
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(HttpClient.class)));
        ((EditText) login.findViewById(R.id.et_account)).setText("wangwu");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> "当前网络不可用，请检查网络连接状态！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(login));
    }

    @Test
    public void mainScreenTabsAndButtons() throws Exception {
        TestSupport.signIn("zhangsan");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Window focus is given before laterTab's measured width is read, and the bottom line's
        // offsets below depend on that width.
        c.windowFocusChanged(true);
        MainActivity main = c.get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        RelativeLayout.LayoutParams line =
                (RelativeLayout.LayoutParams) main.findViewById(R.id.bottom_line).getLayoutParams();
        // The bottom line's full travel is laterTab's width plus 30 dp. For example, a 150 px tab
        // with 30 dp at 45 px gives 195 px.
        int maxOffset = main.findViewById(R.id.laterTab).getMeasuredWidth() + UIhelper.dp2px(30);
        assertTrue(maxOffset > 0);

        main.findViewById(R.id.allTab).performClick();
        // allTab selects page 1 and laterTab selects page 0. The line sits at maxOffset on page 1
        // and at 0 on page 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(maxOffset, line.leftMargin);
        main.findViewById(R.id.laterTab).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, line.leftMargin);
        // a swipe to the right tab: the line follows halfway, then all the way
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Half a page of drag moves the line by about half of maxOffset. The delta of 1 allows for
        // rounding, so 195 px may give 97 or 98.
        assertEquals(maxOffset / 2, line.leftMargin, 1);
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(maxOffset, line.leftMargin);

        int[] fabs = {R.id.fab_default, R.id.fab_meeting, R.id.fab_class};
        // The three buttons each open NoteActivity, with template ids "1", "2" and "3" in array
        // order.
        for (int i = 0; i < 3; i++) {
            main.findViewById(fabs[i]).performClick();
            Intent note = shadowOf(main).getNextStartedActivity();
            assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), note.getStringExtra("key_create_templite_id"));
        }
        main.findViewById(R.id.groupAction).performClick();
        assertEquals(GroupMainActivity.class.getName(), next(main));
        main.findViewById(R.id.iv_avatar).performClick();
        assertEquals(AboutActivity.class.getName(), next(main));
    }

    @Test
    public void logoutClearsAccountAndClosesScreens() throws Exception {
        TestSupport.signIn("zhaoliu");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupMainActivity group = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // The logout item only opens a confirmation dialog. The screen keeps running until the
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        // Passing null presses the positive button without typing anything.
        TestSupport.confirm(null);
        for (String key : new String[] {"key_username", "key_name", "key_user_id", "key_password", "key_token"}) {
            assertEquals(key, "", prefs().getString(key));
        }
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        // The group screen, opened separately, is finished by the logout as well.
        assertTrue(group.isFinishing());
    }

    @Test
    public void avatarIsFetchedCachedAndShown() throws Exception {
        TestSupport.signIn("lisi");
        SchoolServer server = TestSupport.server();
        // No avatar is stored before the main screen opens. The main screen then stores the server
        // URL for user 1002's avatar and shows it as a rounded bitmap.
        assertEquals("", prefs().getString("key_avatar"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = server.getBaseUrl() + "avatar/1002.png";
        TestSupport.waitUntil(() -> url.equals(prefs().getString("key_avatar")));
        ImageView mainAvatar = main.findViewById(R.id.iv_avatar);
        TestSupport.waitUntil(() -> mainAvatar.getDrawable() instanceof RoundedBitmapDrawable);

        // the group screen shows the cached one
        GroupMainActivity group = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        ImageView groupAvatar = group.findViewById(R.id.iv_avatar);
        TestSupport.waitUntil(() -> groupAvatar.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void aboutShowsNameVersionAndChecksUpdate() throws Exception {
        TestSupport.signIn("wangwu");
        GroupMainActivity group = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
        group.findViewById(R.id.iv_avatar).performClick();
        AboutActivity about = TestSupport.follow(group);
        assertEquals("王五", ((TextView) about.findViewById(R.id.tv_user_name)).getText().toString());
        // server() set the update version to "1.0.0", the same version the about screen shows, so
        // the update check reports that the app is up to date.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0.0"));
        about.findViewById(R.id.btn_check_update).performClick();
        TestSupport.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashGoesToLoginOnce() throws Exception {
        TestSupport.server();
        // after 2 s
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView pic = splash.findViewById(R.id.iv_pic);
        // the picture served for images.example, cross-faded in unless Glide has it in memory
        TestSupport.waitUntil(() -> pic.getDrawable() instanceof GlideBitmapDrawable
                || pic.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) pic.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // 1900 ms then 100 ms brackets the splash's 2 s delay.
        idleFor(1900);
        assertNull(next(splash));
        idleFor(100);
        assertEquals(LoginActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        // on the skip button, and not again when the 2 s are up
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_jump).performClick();
        // Skip starts the login screen at once. The later idle proves the 2 s timer does not start
        // it a second time.
        assertEquals(LoginActivity.class.getName(), next(splash));
        idleFor(2000);
        assertNull(next(splash));
        // left with back before the 2 s: no login screen afterwards
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        // Back is pressed and the screen is taken through pause, stop and destroy before the 2 s
        // are up. The delayed start must then not fire.
        left.pause().stop().destroy();
        idleFor(2000);
        assertNull(next(left.get()));
    }
}
