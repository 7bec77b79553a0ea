/*
 * Runs note list paging in a folder screen, the voice markup of saved and reopened notes, and the
 * results of each NoteApi call against the server. Results are checked for success, for an unknown
 * id and for an unknown token. Sign-in, books, notes, list reading and the toast waits come from
 * NoteTestBase. Titles and book names come from uniq so rows left by other runs do not match.
 */
package com.belterix.lzxnote.note;

import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.list;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.typeHtml;
import static com.belterix.lzxnote.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.share.ShareConstants;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Paging, the audio markup of saved notes, and how NoteApi judges each endpoint. */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest extends NoteTestBase {

    /** A failed load-more is asked again; ends with an empty refresh after rows: no stale rows may stay in the adapter. */
    @Test
    public void pagingLoadMoreSwitchAndEmptyRefresh() throws Exception {
        signIn("wangwu");
        String b = book(uniq("页"));
        // Twelve notes make a first page of 10 rows and a second of 2, as the waits below expect.
        for (int i = 0; i < 12; i++) api.saveOneNote(b, "页" + i, "<p>" + i + "</p>", 0, null);
        FolderDetailActivity fd = folder(b, "页");
        XRecyclerView rv = list(fd, NoteListFragment.class);
        waitUntil(() -> rows(rv) == 10);
        // a failed load-more asks for the same page again
        UserInfo host = AppContext.getInstance().getHost();
        String token = host.getToken();
        // With an expired token the load-more fails. After the token is restored, the next scroll
        // must fetch that same page: exactly 12 rows, with the oldest note "页0" last.
        host.setToken("expired");
        scrollDown(rv);
        waitToast("获取笔记列表失败");
        host.setToken(token);
        scrollDown(rv);
        waitUntil(() -> rows(rv) == 12);
        assertEquals("页0", title(rv, 11));

        // Ten more notes now exist on the server, yet scrolling down must leave the list at 12
        // rows after 1.5 s; only the pull refresh reloads the first page, with the newest "后9" on
        // top.
        for (int i = 0; i < 10; i++) api.saveOneNote(b, "后" + i, "<p>" + i + "</p>", 0, null);
        scrollDown(rv);
        long settle = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settle);
        assertEquals(12, rows(rv));
        pull(rv);
        waitUntil(() -> rows(rv) == 10 && "后9".equals(title(rv, 0)));

        List<String> ids = new ArrayList<>();
        for (NoteItem n : api.getNotes(b, null, 1, 100).getRows()) ids.add(n.getId());
        // The ids are joined with commas, so one call deletes every note in the book. The refresh
        // after that must show the empty view and clear the 10 old rows from the adapter.
        assertTrue(api.deleteNote(String.join(",", ids)));
        pull(rv);
        waitUntil(() -> fd.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(rv));
    }

    @Test
    public void audioIsSavedAsParagraphAndShownAsImage() throws Exception {
        signIn("lisi");
        String audio = "http://127.0.0.1/teacher/jsbj/files/fa1.do", title = uniq("音");
        NoteActivity n = start(NoteActivity.class, intent(NoteActivity.class).putExtra("key_create_templite_id", "1"));
        ((EditText) n.findViewById(R.id.title_edit)).setText(title);
        // The voice image carries a local background as src and the server URL as id, next to an
        // ordinary picture.
        typeHtml(n, "<p>听</p><img name=\"audio\" src=\"file:///sd/bg.png\" id=\"" + audio + "\" width=\"240\" height=\"55\">"
                + "<img src=\"http://127.0.0.1/p.jpg\" id=\"/sd/p.jpg\" width=\"10\" height=\"10\">");
        shadowOf(n).clickMenuItem(R.id.menu_save);
        waitToast("保存成功");
        NoteItem saved = find("1", title);
        String stored = saved.getContent();
        // On save the voice image becomes a paragraph whose src and id both hold the server URL.
        // The picture is stored unchanged, and no html, head or body wrapper is kept.
        assertTrue(stored, stored.contains("<p name=\"audio\" src=\"" + audio + "\" id=\"" + audio + "\""));
        assertTrue(stored, stored.contains("<img src=\"http://127.0.0.1/p.jpg\" id=\"/sd/p.jpg\""));
        assertFalse(stored, stored.contains("html>") || stored.contains("body>") || stored.contains("<head>"));

        NoteActivity open = start(NoteActivity.class, intent(NoteActivity.class).putExtra(Intent.EXTRA_STREAM, saved));
        waitUntil(() -> html(open) != null && html(open).contains("audio"));
        // On reopening, the paragraph is shown as an image again, with the default audio bitmap as
        // src and the URL kept as id.
        Element shown = Jsoup.parse(html(open)).selectFirst("[name=audio]");
        assertEquals("img", shown.tagName());
        assertEquals(audio, shown.id());
        assertEquals(ShareConstants.getDefaultAudioBitmapPath(open), shown.attr("src"));

        // The first click enters edit mode. After the rename, the second click saves in place, and
        // the voice is still stored as a paragraph.
        NoteScreenTest.submit(open).performClick();
        waitUntil(() -> "提交".equals(NoteScreenTest.submit(open).getText().toString()));
        ((EditText) open.findViewById(R.id.title_edit)).setText(title + "改");
        NoteScreenTest.submit(open).performClick();
        waitUntil(() -> find("1", title + "改") != null);
        NoteItem again = api.getOneNote(saved.getId());
        assertTrue(again.getContent(), again.getContent().contains("<p name=\"audio\" src=\"" + audio + "\""));
    }

    @Test
    public void noteApiJudgesEachEndpointByItsOwnStatus() throws Exception {
        signIn("zhangsan");
        String name = uniq("码"), b = book(name), other = book(uniq("码"));
        // Creating a second book with a name already in use returns null, while renaming an
        // existing book returns that book's id.
        assertNull(api.saveNotebook(null, name));
        assertEquals(b, api.saveNotebook(b, uniq("改")).getBookId());
        assertTrue(api.saveOneNote(b, "码", "<p>1</p>", 0, null));
        // "none" is an id the server lacks; each call answers false or null for it instead of
        // throwing.
        assertFalse(api.saveOneNote("none", "码", "<p>1</p>", 0, null));
        String id = find(b, "码").getId();
        assertTrue(api.renameNote(id, "码二"));
        assertFalse(api.renameNote("none", "码二"));
        assertEquals("码二", api.getOneNote(id).getName());
        assertNull(api.getOneNote("none"));
        assertTrue(api.moveOneNote(id, other));
        assertFalse(api.moveOneNote(id, "none"));
        assertFalse(api.getNoteEditStatus(id).isIsEdit());
        assertNull(api.getNoteEditStatus("none"));
        assertTrue(api.changeEditStatus(id, 1));
        // Status 1 is accepted and status 2 refused.
        assertFalse(api.changeEditStatus(id, 2));
        assertTrue(api.getTemplate("3").getTemplate().contains("听课记录"));
        // Template "3" has content, while template "1" yields null.
        assertNull(api.getTemplate("1"));
        assertTrue(api.deleteNote(id));
        // A second delete of the same note fails; book "1" cannot be deleted.
        assertFalse(api.deleteNote(id));
        assertTrue(api.deleteNotebook(other));
        assertFalse(api.deleteNotebook("1"));

        UserInfo stranger = new UserInfo();
        // Under a token the server does not know, reads return null and writes return false.
        stranger.setToken("no-such-token");
        as(stranger, () -> {
            NoteApi bad = new NoteApi();
            assertNull(bad.getNotes(null, null, 1, 10));
            assertNull(bad.getNotebooks("", "desc", "name"));
            assertFalse(bad.saveOneNote(b, "码", "<p>1</p>", 0, null));
            assertFalse(bad.deleteNotebook(b));
            return null;
        });
    }
}
