package com.belterix.lzxnote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.login.LoginApi;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.note.service.MediaService;
import com.belterix.lzxnote.upload.UploadApi;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.wasabeef.richeditor.RichEditor;
import schoolserver.SchoolServer;

/** Shared by the tests: the replacement server (one per test JVM), sign-in, waiting, screens and what they show. */
public final class TestSupport {
    private static SchoolServer server;
    private static AppContext app;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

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
            idle();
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

    /** As waitUntil, but also moves the main looper's clock, so that layout and delayed posts run. */
    public static void until(BooleanSupplier condition) {
        waitUntil(() -> {
            idleFor(20);
            return condition.getAsBoolean();
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- screens: start() and next() leave them to closeOpened() (their EventBus subscribers with them)

    public static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return track(Robolectric.buildActivity(cls, intent)).get();
    }

    /** Starts what the screen started last, as the system would; it must be of the expected class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        return track(build(from, expected));
    }

    /** Starts what the screen started last, as the system would. */
    public static <T extends Activity> T next(Activity from) {
        return TestSupport.<T>track(build(from, null)).get();
    }

    /** As next(from), but closeOpened() leaves the screen open. */
    public static <T extends Activity> T follow(Activity from) {
        return TestSupport.<T>build(from, null).setup().get();
    }

    public static void closeOpened() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (!OPENED.get(i).get().isDestroyed()) {
                OPENED.get(i).pause().stop().destroy();
            }
        }
        OPENED.clear();
        idle();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        OPENED.add(c);
        return c.setup();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || expected != null && !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + (expected == null ? "a screen" : expected.getSimpleName())
                    + " started from " + from.getClass().getSimpleName() + ", got " + next);
        }
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets NoteActivity bind the media service, which it returns. */
    public static MediaService bindMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaService media = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), media.onBind(null));
        return media;
    }

    // ---- what the screens show

    /** The list of the screen's fragment of that class. */
    public static XRecyclerView list(AppCompatActivity a, Class<? extends Fragment> of) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (of.isInstance(f)) return (XRecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + of.getSimpleName());
    }

    /** The visible rows of a list, the refresh header of an XRecyclerView left out. */
    public static List<View> rows(RecyclerView rv) {
        idleFor(20);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).getHeight() > 0 && rv.getChildViewHolder(rv.getChildAt(i)).getItemViewType() != 10000) {
                rows.add(rv.getChildAt(i));
            }
        }
        return rows;
    }

    /** The row that shows the text, or null. */
    public static View row(RecyclerView rv, String text) {
        for (View row : rows(rv)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Every visible non-empty text under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the latest input dialog (if text is given), presses its positive button and idles. */
    public static void confirm(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A touch held past the long-press timeout, then released, as a finger does. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Plays the editor page's part: reports the editor's new HTML. */
    public static void typeHtml(Activity a, String html) throws Exception {
        ((RichEditor) a.findViewById(R.id.edit)).onCallback("re-callback://" + URLEncoder.encode(html, "UTF-8"));
    }

    // ---- the server

    /** The address of a port nobody listens on. */
    public static String closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** Uploads the bytes as a file of that name and returns its URL. */
    public static String upload(byte[] data, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return new UploadApi().uploadFile(AppContext.getInstance().getHost().getUserId(), Map.of("uploadfile", f)).getSrc();
    }

    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
