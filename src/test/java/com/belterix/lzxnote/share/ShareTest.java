package com.belterix.lzxnote.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteListFragment;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.service.MediaService;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Issue 8: sharing a note from the note list's long-press menu, and the Weibo result toasts. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void noteListSharesLinkAndTitleToEveryTarget() throws Exception {
        TestSupport.signIn("zhaoliu");
        String name = "分享测试" + System.nanoTime();
        NoteApi api = new NoteApi();
        assertTrue(api.saveOneNote("1", name, "<p>分享的内容</p>", 0, null));
        String id = api.getNotes(null, null, 1, 100).getRows().stream()
                .filter(n -> name.equals(n.getName())).findFirst().get().getId();
        String url = ShareConstants.buildShareUrl(id);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoteListFragment list = (NoteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteListFragment).findFirst().get();
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> row(rows, name) != null);

        int[][] weixin = {{R.id.btn_weixin_friends, SendMessageToWX.Req.WXSceneSession},
                {R.id.btn_weixin_timeline, SendMessageToWX.Req.WXSceneTimeline},
                {R.id.btn_weixin_favorite, SendMessageToWX.Req.WXSceneFavorite}};
        for (int[] target : weixin) {
            WXAPIFactory.lastReq = null;
            tap(rows, name, target[0]);
            SendMessageToWX.Req req = WXAPIFactory.lastReq;
            assertEquals(target[1], req.scene);
            assertEquals(url, req.message.mediaObject.webpageUrl);
            assertEquals(name, req.message.title);
            assertEquals("教师笔记", req.message.description);
            assertNotNull(req.message.thumbData);
        }
        tap(rows, name, R.id.btn_qq);
        Bundle qq = Tencent.lastQQShare;
        assertEquals(url, qq.getString("targetUrl"));
        assertEquals(name, qq.getString("title"));
        assertTrue(new File(qq.getString("imageLocalUrl")).length() > 0);
        tap(rows, name, R.id.btn_qqzone);
        Bundle zone = Tencent.lastQzoneShare;
        assertEquals(url, zone.getString("targetUrl"));
        assertEquals(name, zone.getString("title"));
        assertTrue(new File(zone.getStringArrayList("imageUrl").get(0)).length() > 0);
        tap(rows, name, R.id.btn_weibo);
        WebpageObject weibo = WbShareHandler.lastMessage.mediaObject;
        assertEquals(url, weibo.actionUrl);
        assertEquals(name, weibo.title);
        assertNotNull(weibo.thumbData);

        PopupWindow window = openShare(rows, name);
        window.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(window.isShowing());
        window = openShare(rows, name);
        window.getContentView().findViewById(R.id.container).performClick(); // a tap outside the box
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(window.isShowing());

        // the link opens the share page, whose script loads the note from share/notes/<id>.do
        assertTrue(get(url).contains("'share/notes/'"));
        assertTrue(get(URI.create(url).resolve("share/notes/" + id + ".do").toString()).contains(name));
    }

    @Test
    public void weiboResultShowsToastInMainAndNoteScreens() throws Exception {
        TestSupport.signIn("zhaoliu");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String[] toasts = {"分享成功", "取消分享", "分享失败"};
        for (int code = 0; code < toasts.length; code++) {
            main.newIntent(weiboResult(code));
            shadowOf(getMainLooper()).idle();
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class),
                Robolectric.buildService(MediaService.class).create().get().onBind(null));
        ActivityController<NoteActivity> screen = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("key_create_templite_id", "1")).setup();
        screen.newIntent(weiboResult(0));
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static Intent weiboResult(int code) {
        return new Intent().putExtra("_weibo_resp_errcode", code);
    }

    /** Opens the share window from the row's long-press menu, taps the target and checks the window closes. */
    private static void tap(RecyclerView rows, String name, int target) {
        PopupWindow window = openShare(rows, name);
        window.getContentView().findViewById(target).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(window.isShowing());
    }

    private static PopupWindow openShare(RecyclerView rows, String name) {
        assertTrue(row(rows, name).performLongClick());
        PopupWindow menu = latestPopup();
        assertEquals(name, ((TextView) menu.getContentView().findViewById(R.id.tv_title)).getText().toString());
        menu.getContentView().findViewById(R.id.share).performClick();
        assertFalse(menu.isShowing());
        PopupWindow window = latestPopup();
        assertTrue(window instanceof ShareWindow && window.isShowing());
        assertEquals(name, ((TextView) window.getContentView().findViewById(R.id.tv_note_name)).getText().toString());
        return window;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
