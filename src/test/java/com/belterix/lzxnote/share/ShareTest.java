/*
 * Tests sharing a note from the note list's long-press menu to each share target, and the toast
 * that a Weibo share result brings up on the main and note screens. The first test seeds a note
 * through NoteApi and opens MainActivity. For each target it calls tap, which goes through
 * openShare (long-press the row, choose share in the menu, get the ShareWindow) and then presses
 * the target button. It then reads the request that the SDK class kept in a static last-request
 * field. Static fields are overwritten by later shares, so each one is read right after its own
 * tap.
 */
package com.belterix.lzxnote.share;

import static com.belterix.lzxnote.TestSupport.bindMediaService;
import static com.belterix.lzxnote.TestSupport.get;
import static com.belterix.lzxnote.TestSupport.idle;
import static com.belterix.lzxnote.TestSupport.idleFor;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.list;
import static com.belterix.lzxnote.TestSupport.popup;
import static com.belterix.lzxnote.TestSupport.row;
import static com.belterix.lzxnote.TestSupport.text;
import static com.belterix.lzxnote.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteListFragment;
import com.belterix.lzxnote.note.api.NoteApi;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** Issue 8: sharing a note from the note list's long-press menu, and the Weibo result toasts. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void noteListSharesLinkAndTitleToEveryTarget() throws Exception {
        TestSupport.signIn("zhaoliu");
        // The nanoTime suffix makes the note name unique, so row(rows, name) and the filter below
        // match only this note even though the server, shared across tests, keeps earlier notes.
        String name = "分享测试" + System.nanoTime();
        NoteApi api = new NoteApi();
        assertTrue(api.saveOneNote("1", name, "<p>分享的内容</p>", 0, null));
        // Lists page 1, up to 100 notes, across all notebooks (null book id) and takes the id of
        // the note just saved; get() throws if it is not among them.
        String id = api.getNotes(null, null, 1, 100).getRows().stream()
                .filter(n -> name.equals(n.getName())).findFirst().get().getId();
        String url = ShareConstants.buildShareUrl(id);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = list(activity, NoteListFragment.class);
        // The list loads in the background; waitUntil idles the main looper for up to 10 seconds
        // until the row shows.
        waitUntil(() -> row(rows, name) != null);

        // Each pair maps a share-window button to the WeChat scene its request must carry.
        int[][] weixin = {{R.id.btn_weixin_friends, SendMessageToWX.Req.WXSceneSession},
                {R.id.btn_weixin_timeline, SendMessageToWX.Req.WXSceneTimeline},
                {R.id.btn_weixin_favorite, SendMessageToWX.Req.WXSceneFavorite}};
        for (int[] target : weixin) {
            // Cleared first, so the request read below comes from this tap and not from the
            // previous pass; if the tap sends nothing, req is null and the next assert throws.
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

        // Covers both ways of closing the window without sharing: the cancel button, and a tap on
        // the container outside the box.
        PopupWindow window = openShare(rows, name);
        window.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(window.isShowing());
        window = openShare(rows, name);
        window.getContentView().findViewById(R.id.container).performClick(); // a tap outside the box
        // Moving the looper clock 300 ms lets any posted dismissal run before the check.
        idleFor(300);
        assertFalse(window.isShowing());

        // the link opens the share page, whose script loads the note from share/notes/<id>.do
        assertTrue(new String(get(url), StandardCharsets.UTF_8).contains("'share/notes/'"));
        // Resolving against the share URL gives the note's address relative to the share page, the
        // path its script loads from.
        String note = URI.create(url).resolve("share/notes/" + id + ".do").toString();
        assertTrue(new String(get(note), StandardCharsets.UTF_8).contains(name));
    }

    @Test
    public void weiboResultShowsToastInMainAndNoteScreens() throws Exception {
        TestSupport.signIn("zhaoliu");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The array index is the Weibo result code sent below, so code 0 expects the success
        // toast, 1 the cancel toast and 2 the failure toast.
        String[] toasts = {"分享成功", "取消分享", "分享失败"};
        for (int code = 0; code < toasts.length; code++) {
            // newIntent delivers the result to the running screen, as a return from the Weibo
            // client would.
            main.newIntent(weiboResult(code));
            idle();
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }

        // NoteActivity binds the media service when it starts, so the service must be registered
        // before the screen is built.
        bindMediaService();
        ActivityController<NoteActivity> screen = Robolectric.buildActivity(NoteActivity.class,
                intent(NoteActivity.class).putExtra("key_create_templite_id", "1")).setup();
        screen.newIntent(weiboResult(0));
        idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static Intent weiboResult(int code) {
        return new Intent().putExtra("_weibo_resp_errcode", code);
    }

    /** Opens the share window from the row's long-press menu, taps the target and checks the window closes. */
    private static void tap(RecyclerView rows, String name, int target) {
        PopupWindow window = openShare(rows, name);
        window.getContentView().findViewById(target).performClick();
        idleFor(300);
        assertFalse(window.isShowing());
    }

    private static PopupWindow openShare(RecyclerView rows, String name) {
        // performLongClick returns true only when a long-click listener handled it, so this also
        // checks that the row has one.
        assertTrue(row(rows, name).performLongClick());
        PopupWindow menu = popup();
        assertEquals(name, text(menu.getContentView(), R.id.tv_title));
        menu.getContentView().findViewById(R.id.share).performClick();
        // The menu must close first; popup() then returns the newer window, which must be a
        // showing ShareWindow naming the same note.
        assertFalse(menu.isShowing());
        PopupWindow window = popup();
        assertTrue(window instanceof ShareWindow && window.isShowing());
        assertEquals(name, text(window.getContentView(), R.id.tv_note_name));
        return window;
    }
}
