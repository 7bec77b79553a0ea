/*
 * Drives NoteActivity and its neighbouring screens against the server. It creates notes from the
 * main screen's two buttons with the title and content checks, and edits a group note under the
 * server-side edit lock it shares with a second user. It also refreshes, moves and deletes from
 * the operate bar, and reads what TimerSetterActivity returns. submit and the lock helpers are
 * static, so NoteRulesTest reuses submit. call sends raw requests under another user's token, so
 * the lock can be changed and read beside this screen.
 */
package com.belterix.lzxnote.note;

import static com.belterix.lzxnote.TestSupport.confirm;
import static com.belterix.lzxnote.TestSupport.idle;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.list;
import static com.belterix.lzxnote.TestSupport.next;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.typeHtml;
import static com.belterix.lzxnote.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.login.LoginApi;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.note.api.NoteApi;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalTime;

/** The note screen: new notes, editing under the edit lock, the operate bar; and the timer setter. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreenTest extends NoteTestBase {

    /**
     * The submit/edit toggle lives in the action bar's custom view, not in the options menu.
     */
    static TextView submit(NoteActivity a) {
        return (TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.tv_note_submit);
    }

    /**
     * Editable means the label reads "提交", the title field is enabled and the bottom bar is
     * visible; read-only means "编辑", a disabled title and a hidden bar.
     */
    static void assertEditable(NoteActivity a, boolean editable) {
        assertEquals(editable ? "提交" : "编辑", submit(a).getText().toString());
        assertEquals(editable, a.findViewById(R.id.title_edit).isEnabled());
        assertEquals(editable ? View.VISIBLE : View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
    }

    NoteActivity openNote(NoteItem item) {
        // EXTRA_STREAM carries the NoteItem, which opens an existing note instead of a new one.
        return start(NoteActivity.class, intent(NoteActivity.class).putExtra(Intent.EXTRA_STREAM, item));
    }

    @Test
    public void newNoteFromTemplatesChecksAndSaves() throws Exception {
        signIn("zhangsan");
        MainActivity main = start(MainActivity.class, null);
        XRecyclerView rv = list(main, NoteListFragment.class);
        // The list must settle, full or empty, before the buttons are used.
        waitUntil(() -> rows(rv) > 0 || main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // fab_class opens the lesson template, whose content and title are checked. fab_default
        // opens a blank personal note with no HTML and a hidden operate bar.
        main.findViewById(R.id.fab_class).performClick();
        NoteActivity lesson = next(main, NoteActivity.class).get();
        waitUntil(() -> html(lesson) != null && html(lesson).contains("听课记录"));
        assertEquals("听课笔记", lesson.getSupportActionBar().getTitle());

        main.findViewById(R.id.fab_default).performClick();
        NoteActivity n = next(main, NoteActivity.class).get();
        assertEquals("个人笔记", n.getSupportActionBar().getTitle());
        assertNull(html(n));
        assertEquals(View.GONE, n.findViewById(R.id.rl_operate_note).getVisibility());
        // The checks run in order: a missing title is reported first, then empty content.
        shadowOf(n).clickMenuItem(R.id.menu_save);
        waitToast("请输入笔记标题");
        String title = uniq("新");
        ((EditText) n.findViewById(R.id.title_edit)).setText(title);
        shadowOf(n).clickMenuItem(R.id.menu_save);
        waitToast("笔记内容不能为空");
        typeHtml(n, "<p>正文</p>");
        shadowOf(n).clickMenuItem(R.id.menu_save);
        // Saving finishes the screen, puts the new note at the top of the main list and stores the
        // typed HTML exactly, in book "1".
        waitUntil(() -> shown("保存成功") && title.equals(title(rv, 0)));
        assertTrue(n.isFinishing());
        assertEquals("<p>正文</p>", find("1", title).getContent());
    }

    /** Only a group note can be locked by another holder: the server keys the lock by token. */
    @Test
    public void editAsksForTheLockAndSubmitSavesInPlace() throws Exception {
        UserInfo me = signIn("zhaoliu");
        UserInfo other = new LoginApi().login("wangwu", "123456");
        String group = uniq("组");
        // Under the other user's token, a group including this user is created, a group note is
        // saved in it, and that note's edit lock is taken.
        NoteItem item = as(other, () -> {
            GroupApi groups = new GroupApi();
            groups.newGroup("", group, "", me.getUserId(), me.getName(), "");
            String gid = groups.getGroupList().stream().filter(g -> g.getName().equals(group)).findFirst().get().getId();
            new NoteApi().saveOneNote(gid, "组笔记", "<p>旧</p>", 1, null);
            NoteItem n = groups.getGroupNotes(gid).getRows().get(0);
            new NoteApi().changeEditStatus(n.getId(), 1);
            return n;
        });
        NoteActivity a = start(NoteActivity.class, intent(NoteActivity.class).putExtra(Intent.EXTRA_STREAM, item)
                .putExtra("key_create_templite_id", "1").putExtra("key_from_group", true).putExtra("key_group_id", item.getModuleId()));
        waitUntil(() -> html(a) != null && html(a).contains("旧"));
        assertEditable(a, false);
        // While the other user holds the lock, submit is refused with a toast and the screen stays
        // read-only.
        submit(a).performClick();
        waitToast("当前笔记正在其他终端编辑，请稍候重试");
        assertEditable(a, false);

        // The other user releases the lock through a raw state.do?type=0 request. The next submit
        // takes the lock, so the other user now sees the note as locked.
        call(other, "POST", item.getId() + "/state.do?type=0");
        submit(a).performClick();
        waitUntil(() -> "提交".equals(submit(a).getText().toString()));
        assertEditable(a, true);
        waitUntil(() -> lockedFor(other, item.getId()));
        ((EditText) a.findViewById(R.id.title_edit)).setText("");
        submit(a).performClick();
        waitToast("请输入笔记标题");
        assertEditable(a, true);

        ((EditText) a.findViewById(R.id.title_edit)).setText("组笔记二");
        typeHtml(a, "<p>新</p>");
        // A good submit saves, releases the lock and returns to read-only; unlike a new note, the
        // screen stays open.
        submit(a).performClick();
        waitUntil(() -> shown("保存成功") && !lockedFor(other, item.getId()));
        assertEditable(a, false);
        assertFalse(a.isFinishing());
        // Read back under the other user's token, so the server's stored copy is checked rather
        // than this screen's.
        String saved = call(other, "GET", item.getId() + ".do");
        assertTrue(saved, saved.contains("\"组笔记二\"") && saved.contains("\"<p>新</p>\""));
    }

    /**
     * One JDK client serves every raw request these tests send.
     */
    static final HttpClient HTTP = HttpClient.newHttpClient();

    /** What the other member's device asks the server, while this screen's own requests may be in flight. */
    static String call(UserInfo u, String method, String path) {
        // path is relative to the notes endpoint and sent with an empty body under u's token. Any
        // failure becomes an AssertionError that carries the cause.
        try {
            return HTTP.send(HttpRequest.newBuilder(URI.create(Constants.BASE_URL + "teacher/jsbj/notes/" + path))
                    .header("Authorization", u.getToken()).method(method, HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean lockedFor(UserInfo u, String noteId) {
        // Any "true" in the state response body counts as locked.
        return call(u, "GET", noteId + "/state.do").contains("true");
    }

    /** The move also shows that NoteMoveActivity.onDestroy no longer cancels the move the note screen started. */
    @Test
    public void operateBarRefreshesMovesAndDeletes() throws Exception {
        signIn("zhangsan");
        String from = book(uniq("甲")), toName = uniq("乙"), to = book(toName);
        NoteItem n = note(from, uniq("操"), "<p>原来</p>");
        NoteActivity a = openNote(n);
        waitUntil(() -> html(a) != null && html(a).contains("原来"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_operate_note).getVisibility());
        // The note is changed on the server behind the screen; the refresh button must reload it.
        api.saveOneNote(from, n.getName(), "<p>改了</p>", 0, n.getId());
        a.findViewById(R.id.refresh).performClick();
        waitUntil(() -> html(a).contains("改了"));

        a.findViewById(R.id.move).performClick();
        ActivityController<NoteMoveActivity> mv = next(a, NoteMoveActivity.class);
        XRecyclerView books = (XRecyclerView) mv.get().findViewById(R.id.recyclerView);
        // The new target book is expected as the move list's first row.
        waitUntil(() -> toName.equals(title(books, 0)));
        row(books, 0).performClick();
        mv.pause().stop().destroy();
        waitToast("移动成功");
        assertEquals(to, api.getOneNote(n.getId()).getModuleId());

        a.findViewById(R.id.delete).performClick();
        // Answers the delete dialog; the screen then finishes and the note is gone from the
        // server.
        confirm(null);
        waitUntil(() -> shown("删除成功") && a.isFinishing());
        assertNull(api.getOneNote(n.getId()));
    }

    @Test
    public void timerSetterReturnsLengthStartAndEnd() {
        TimerSetterActivity t = start(TimerSetterActivity.class, intent(TimerSetterActivity.class));
        // Each wheel holds its values plus two extra rows, hence count - 2. Picks 1, 2 and 5 give
        // "01:02:05".
        int[] wheels = {R.id.hour, R.id.minute, R.id.second}, counts = {24, 60, 60}, picks = {1, 2, 5};
        for (int i = 0; i < 3; i++) {
            ListView wheel = (ListView) t.findViewById(wheels[i]);
            assertEquals(counts[i], wheel.getCount() - 2);
            wheel.setSelection(picks[i]);
        }
        idle();
        t.findViewById(R.id.fab).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        Intent r = shadowOf(t).getResultIntent();
        assertEquals("01:02:05", r.getStringExtra("length"));
        // End minus start is 62 minutes, or 63 when the seconds carry over a minute; 1440 is
        // subtracted when the end wraps past midnight. A start of 23:30 and an end of 00:32 give
        // -1378, which is 62 - 1440.
        long minutes = Duration.between(LocalTime.parse(r.getStringExtra("start")), LocalTime.parse(r.getStringExtra("end"))).toMinutes();
        assertTrue(minutes == 62 || minutes == 63 || minutes == 62 - 1440 || minutes == 63 - 1440);
        assertTrue(t.isFinishing());
    }
}
