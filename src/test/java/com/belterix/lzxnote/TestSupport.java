package com.belterix.lzxnote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.login.LoginApi;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Shared by the tests: the replacement server (one per test JVM), sign-in and waiting. */
public final class TestSupport {
    private static SchoolServer server;
    private static AppContext app;

    private TestSupport() {
    }

    /** Starts the server once, also on port 80 for the fixed update host, and points the app at it. */
    public static synchronized SchoolServer server() throws Exception {
        if (server == null) {
            server = SchoolServer.start(0);
            server.addPort(80);
        }
        Constants.BASE_URL_IP = "http://127.0.0.1";
        Constants.BASE_URL_PORT = String.valueOf(server.getPort());
        Constants.BASE_LOGIN_URL = server.getBaseUrl();
        Constants.BASE_URL = server.getBaseUrl();
        Constants.LOGIN_URL = "/cloudlexueserver";
        server.setUpdateVersion("1.0.0");
        server.setUpdateForce(false);
        if (app != AppContext.getInstance()) {
            // a new test has a new Application: drop the preferences of the one before, and the
            // bus its screens, still open, are subscribed to
            app = AppContext.getInstance();
            AppContext.sharedPreferenceUtils = SharedPreferenceUtils.getInstances("LzxNote", app);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        }
        AppContext.getInstance().setHost(null);
        return server;
    }

    /** Signs in as the given seeded user and stores the account as the login screen does. */
    public static UserInfo signIn(String userName) throws Exception {
        server();
        UserInfo user = new LoginApi().login(userName, "123456");
        SharedPreferenceUtils prefs = AppContext.getSharedPreferenceUtils();
        prefs.put("key_username", user.getUserName());
        prefs.put("key_password", "123456");
        prefs.put("key_name", user.getName());
        prefs.put("key_user_id", user.getUserId());
        prefs.put("key_token", user.getToken());
        AppContext.getInstance().setHost(null);
        return user;
    }

    /** Idles the main looper until the condition holds, while background work runs. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity the given one has started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("nothing started from " + from.getClass().getSimpleName());
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
