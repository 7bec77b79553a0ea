package com.belterix.lzxnote.note;

import static com.belterix.lzxnote.TestSupport.bindMediaService;
import static com.belterix.lzxnote.TestSupport.closeOpened;
import static com.belterix.lzxnote.TestSupport.idle;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.popup;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.text;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.note.api.NoteApi;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Helpers of the note tests: list rows by position, popups, toasts, seeded data; screens closed after each test. */
abstract class NoteTestBase {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000);
    final NoteApi api = new NoteApi();

    /** Signs in and lets NoteActivity bind the media service. */
    UserInfo signIn(String user) throws Exception {
        UserInfo u = TestSupport.signIn(user);
        bindMediaService();
        return u;
    }

    @After
    public void closeAll() {
        closeOpened();
    }

    FolderDetailActivity folder(String id, String name) {
        return start(FolderDetailActivity.class, intent(FolderDetailActivity.class)
                .putExtra("key_notebook_id", id).putExtra("key_notebook_name", name));
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter().getItemCount() - 1;
    }

    /** The view of data row i (adapter position i + 1, after the refresh header). */
    static View row(RecyclerView rv, int i) {
        idle();
        rv.scrollToPosition(i + 1);
        idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i + 1);
        return h == null ? null : h.itemView;
    }

    static String title(RecyclerView rv, int i) {
        View r = i < rows(rv) ? row(rv, i) : null;
        return r == null ? null : text(r, R.id.title);
    }

    static List<String> titles(RecyclerView rv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rows(rv); i++) t.add(title(rv, i));
        return t;
    }

    /** A pull-down gesture on the list. */
    static void pull(XRecyclerView rv) {
        row(rv, -1);
        long t = SystemClock.uptimeMillis();
        rv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
        rv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
    }

    /** Scrolls to the top, then flings down to the end of the list. */
    static void scrollDown(RecyclerView rv) {
        row(rv, -1);
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
    }

    static void popupClick(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    /** Whether this toast has shown in this test (a later one from another screen may follow it). */
    static boolean shown(String text) {
        return ShadowToast.showedToast(text);
    }

    static void waitToast(String text) {
        TestSupport.waitUntil(() -> shown(text));
    }

    static String uniq(String prefix) {
        return prefix + Long.toString(SEQ.incrementAndGet(), 36);
    }

    String book(String name) throws Exception {
        return api.saveNotebook(null, name).getBookId();
    }

    /** Saves a personal note and returns it as the list serves it. */
    NoteItem note(String bookId, String name, String html) throws Exception {
        if (!api.saveOneNote(bookId, name, html, 0, null)) throw new AssertionError("save failed");
        return find(bookId, name);
    }

    NoteItem find(String bookId, String name) {
        try {
            for (NoteItem n : api.getNotes(bookId, null, 1, 1000).getRows()) {
                if (n.getName().equals(name)) return n;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs calls with another user's token, as that user's own device would. */
    static <T> T as(UserInfo other, Callable<T> call) throws Exception {
        UserInfo me = AppContext.getInstance().getHost();
        AppContext.getInstance().setHost(other);
        try {
            return call.call();
        } finally {
            AppContext.getInstance().setHost(me);
        }
    }

    static String html(NoteActivity a) {
        return ((jp.wasabeef.richeditor.RichEditor) a.findViewById(R.id.edit)).getHtml();
    }
}
