package com.belterix.lzxnote.note;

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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.login.UserInfo;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.service.MediaService;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Helpers of the note tests: screens they open (closed after each test), list rows, popups, dialogs, seeded data. */
abstract class NoteTestBase {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000);
    final List<ActivityController<?>> opened = new ArrayList<>();
    final NoteApi api = new NoteApi();

    /** Signs in and lets NoteActivity bind the media service. */
    UserInfo signIn(String user) throws Exception {
        UserInfo u = TestSupport.signIn(user);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                Robolectric.buildService(MediaService.class).create().get().onBind(null));
        return u;
    }

    @After
    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        return c.setup();
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        return open(cls, intent).get();
    }

    /** Starts what the given screen started last, as the system would. */
    <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return open(expected, next);
    }

    FolderDetailActivity folder(String id, String name) {
        return start(FolderDetailActivity.class, intent(FolderDetailActivity.class)
                .putExtra("key_notebook_id", id).putExtra("key_notebook_name", name));
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static XRecyclerView list(AppCompatActivity a, Class<? extends Fragment> of) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (of.isInstance(f)) return (XRecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + of.getSimpleName());
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter().getItemCount() - 1;
    }

    /** The view of data row i (adapter position i + 1, after the refresh header). */
    static View row(RecyclerView rv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollToPosition(i + 1);
        shadowOf(Looper.getMainLooper()).idle();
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void popupClick(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    /** Types into the latest input dialog (if text is given) and confirms it. */
    static void confirm(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

    /** Plays the editor page's part: reports the editor's new HTML. */
    static void typeHtml(NoteActivity a, String html) throws Exception {
        ((jp.wasabeef.richeditor.RichEditor) a.findViewById(R.id.edit)).onCallback("re-callback://" + URLEncoder.encode(html, "UTF-8"));
    }

    static String html(NoteActivity a) {
        return ((jp.wasabeef.richeditor.RichEditor) a.findViewById(R.id.edit)).getHtml();
    }
}
