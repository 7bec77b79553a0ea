package com.belterix.lzxnote.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

/** Issue 9: the update check at start, the APK download into the installer, and a cancelled download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn("wangwu");
        AppContext.isUpdateExist = true; // static: a new process starts with it set
    }

    @Test
    public void newerVersionDownloadsApkAndOpensInstaller() throws Exception {
        server.setUpdateVersion("1.0.1");
        MainActivity activity = start();
        ConfirmDialog dialog = updateDialog();
        assertEquals("版本：1.0.1\n修复了若干问题", text(dialog, R.id.dialog_content));
        View panel = activity.findViewById(R.id.widget_download);
        click(dialog, R.id.dialog_button_positive, "立即更新");
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestSupport.waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
        File apk = new File(Constants.buildUpdateAPKPath() + "lzxnote1.0.1.apk");
        assertTrue(apk.length() > 0);
        assertFalse(new File(apk + ".tmp").exists());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNothingNewerAsksForcedCannotBePutOff() throws Exception {
        start(); // the server still answers 1.0.0, the app's own version
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ConfirmDialog));

        server.setUpdateVersion("1.0.1");
        start();
        ConfirmDialog normal = updateDialog();
        assertEquals(View.VISIBLE, normal.findViewById(R.id.dialog_button_negative).getVisibility());
        assertEquals("以后再说", text(normal, R.id.dialog_button_negative));
        assertFalse(AppContext.isUpdateExist); // asked once per process

        AppContext.isUpdateExist = true;
        server.setUpdateForce(true);
        start();
        ConfirmDialog forced = updateDialog();
        assertNotSame(normal, forced);
        assertEquals("版本：1.0.1\n修复了若干问题", text(forced, R.id.dialog_content));
        assertEquals(View.VISIBLE, forced.findViewById(R.id.dialog_button_positive).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_button_negative).getVisibility());
    }

    @Test
    public void cancelledDownloadFailsAndLeavesNoFile() throws Exception {
        server.setUpdateVersion("1.0.2");
        MainActivity activity = start();
        File apk = new File(Constants.buildUpdateAPKPath() + "lzxnote1.0.2.apk");
        File tmp = new File(apk + ".tmp");
        assertTrue(tmp.createNewFile()); // left by an earlier, interrupted download
        synchronized (server) { // the server answers nothing while this is held
            click(updateDialog(), R.id.dialog_button_positive, "立即更新");
            Object downloads = ReflectionHelpers.getField(VersionManager.getInstance(), "mediaDownloadManager");
            TestSupport.waitUntil(() -> {
                List<?> requests = ReflectionHelpers.getField(downloads, "requests");
                return !requests.isEmpty() && ReflectionHelpers.getField(requests.get(0), "call") != null;
            });
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            ConfirmDialog cancel = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals("取消更新", text(cancel, R.id.dialog_title));
            click(cancel, R.id.dialog_button_positive, "立即取消");
            assertFalse(cancel.isShowing());
            assertEquals(View.GONE, activity.findViewById(R.id.widget_download).getVisibility());
        }
        TestSupport.waitUntil(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tmp.exists());
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        server.setUpdateVersion("1.10.0"); // before "1.9.0" as text
        start();
        assertEquals("版本：1.10.0\n修复了若干问题", text(updateDialog(), R.id.dialog_content));
    }

    @Test
    public void answersAfterTheMainScreenIsClosedAreDropped() throws Exception {
        server.setUpdateVersion("1.0.3");
        server.setUpdateForce(true);
        synchronized (server) { // the forced update arrives after the screen is gone
            ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitUntil(() -> busy(UpdateApi.class));
            closed.destroy();
        }
        TestSupport.waitUntil(() -> !checking());
        TestSupport.idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ConfirmDialog));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> !checking());
        TestSupport.idle();
        synchronized (server) { // and so does the end of a download
            click(updateDialog(), R.id.dialog_button_positive, "立即更新");
            TestSupport.waitUntil(() -> busy(MediaDownloadManager.Task.class));
            main.destroy();
        }
        TestSupport.waitUntil(() -> !busy(MediaDownloadManager.Task.class));
        TestSupport.idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** Starts the main screen and waits until its update check has answered. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> !checking());
        TestSupport.idle();
        return activity;
    }

    private static boolean checking() {
        String checker = VersionManager.class.getName() + "$";
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(checker));
    }

    private static boolean busy(Class<?> code) {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().equals(code.getName()));
    }

    private static ConfirmDialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals("发现新版本", text(dialog, R.id.dialog_title));
        return (ConfirmDialog) dialog;
    }

    private static void click(Dialog dialog, int id, String label) {
        assertEquals(label, text(dialog, id));
        dialog.findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
