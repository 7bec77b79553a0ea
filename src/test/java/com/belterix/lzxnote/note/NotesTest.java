/*
 * Drives the note screens end to end under Robolectric. Each test signs in, seeds notebooks and
 * notes through the inherited NoteApi, and opens an activity. It then polls with waitUntil until
 * the list shows the change, and asserts on both the UI and a fresh api read. Names come from
 * uniq, so a test's own rows can be told apart from rows left by other tests, and a test can
 * expect its newest item at row 0. The private helpers expect and sort compare the notebook list
 * with the api's order for the same sort, and search drives the search screen opened from the main
 * screen or from a notebook.
 */
package com.belterix.lzxnote.note;

import static com.belterix.lzxnote.TestSupport.confirm;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.list;
import static com.belterix.lzxnote.TestSupport.next;
import static com.belterix.lzxnote.TestSupport.popup;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.text;
import static com.belterix.lzxnote.TestSupport.until;
import static com.belterix.lzxnote.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.GroupMainActivity;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.search.NoteSearchFolderActivity;
import com.belterix.lzxnote.utils.DateUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Note lists, long-press actions, notebooks, notebook detail, move target picker and search. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends NoteTestBase {

    @Test
    public void recentNotesLoadRefreshAndOpen() throws Exception {
        signIn("zhaoliu");
        String book = book(uniq("近")), first = uniq("笔记"), second = uniq("笔记");
        note(book, first, "<p>一</p>");
        MainActivity main = start(MainActivity.class, null);
        XRecyclerView rv = list(main, NoteListFragment.class);
        // The list must show the first note before the second is saved, so that only the pull
        // below can bring the second one in.
        waitUntil(() -> first.equals(title(rv, 0)));
        note(book, second, "<p>二</p>");
        // pull scrolls to the header, then sends down, move and up events 690 px apart (y 10 to
        // 700), the drag that triggers the list's refresh.
        pull(rv);
        waitUntil(() -> second.equals(title(rv, 0)));
        row(rv, 0).performClick();
        // Robolectric records the started intent instead of launching it, so the clicked row's
        // NoteItem can be read back from EXTRA_STREAM.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second, ((NoteItem) open.getSerializableExtra(Intent.EXTRA_STREAM)).getName());
    }

    /** The move also shows that NoteMoveActivity.onDestroy no longer cancels the move it has just asked for. */
    @Test
    public void longPressRenameMoveDelete() throws Exception {
        signIn("zhaoliu");
        String src = book(uniq("源")), dstName = uniq("目标"), dst = book(dstName);
        // note saves and then reads the note back from the list, so both items carry their real
        // ids; the later save is the one expected at row 0.
        NoteItem older = note(src, uniq("旧"), "<p>a</p>"), newer = note(src, uniq("新"), "<p>b</p>");
        FolderDetailActivity fd = folder(src, "源");
        XRecyclerView rv = list(fd, NoteListFragment.class);
        waitUntil(() -> rows(rv) == 2);

        row(rv, 0).performLongClick();
        // The popup title names the pressed note, which confirms that row 0 is the newer note.
        assertEquals(newer.getName(), text(popup().getContentView(), R.id.tv_title));
        popupClick(R.id.rename);
        confirm("改过的名字");
        waitUntil(() -> "改过的名字".equals(title(rv, 0)) && shown("重命名成功"));
        assertEquals("改过的名字", api.getOneNote(newer.getId()).getName());

        row(rv, 0).performLongClick();
        popupClick(R.id.move);
        // next hands back a controller for the activity fd just started, so the test can run its
        // lifecycle by hand.
        ActivityController<NoteMoveActivity> mv = next(fd, NoteMoveActivity.class);
        XRecyclerView books = (XRecyclerView) mv.get().findViewById(R.id.recyclerView);
        waitUntil(() -> dstName.equals(title(books, 0)));
        row(books, 0).performClick();
        assertTrue(mv.get().isFinishing());
        // The picker is destroyed before the test waits for the move toast, so the move must still
        // finish after onDestroy; the module id read from the api then shows the note really
        // moved.
        mv.pause().stop().destroy();
        waitToast("移动成功");
        assertEquals(dst, api.getOneNote(newer.getId()).getModuleId());

        // The moved note is still listed here, so the older note remains at position 1 and
        // deleting it leaves one row.
        row(rv, 1).performLongClick();
        popupClick(R.id.delete);
        confirm(null);
        waitUntil(() -> rows(rv) == 1 && shown("删除成功"));
        // getOneNote gives null for a deleted id.
        assertNull(api.getOneNote(older.getId()));
    }

    /** A refresh lands between the long press and the delete reply: the pressed note's row goes. */
    @Test
    public void deleteAfterARefreshRemovesThePressedNote() throws Exception {
        signIn("zhaoliu");
        String b = book(uniq("刷"));
        note(b, uniq("旧"), "<p>a</p>");
        String newer = note(b, uniq("新"), "<p>b</p>").getName();
        FolderDetailActivity fd = folder(b, "刷");
        XRecyclerView rv = list(fd, NoteListFragment.class);
        waitUntil(() -> rows(rv) == 2);
        // The older note at position 1 is pressed; a third note is then saved and the list
        // refreshed while the popup is open, so the pressed note moves to position 2 before the
        // delete is confirmed.
        row(rv, 1).performLongClick();
        String newest = note(b, uniq("更新"), "<p>c</p>").getName();
        pull(rv);
        waitUntil(() -> rows(rv) == 3);
        popupClick(R.id.delete);
        confirm(null);
        waitUntil(() -> shown("删除成功"));
        // What remains is the newest and then the newer note: the note that was pressed goes, not
        // whatever now sits at position 1.
        assertEquals(List.of(newest, newer), titles(rv));
    }

    /** As the first page of a pager the notebook page is shown before its view exists. */
    @Test
    public void notebookPageFirstInAPagerLoads() throws Exception {
        signIn("wangwu");
        AppCompatActivity host = start(AppCompatActivity.class, null);
        // A bare ViewPager with the viewPager id, inside a plain AppCompatActivity, hosts one
        // NoteFolderFragment as its only page.
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.viewPager);
        host.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new NoteFolderFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // until waits for the pager to add the fragment, because list looks the fragment up
        // through the fragment manager.
        until(() -> !host.getSupportFragmentManager().getFragments().isEmpty());
        XRecyclerView rv = list(host, NoteFolderFragment.class);
        waitUntil(() -> rows(rv) >= 3);
    }

    @Test
    public void notebookListSortsAndOpens() throws Exception {
        signIn("wangwu");
        String b = uniq("乙");
        book(uniq("甲"));
        // Notebook b is made after the other one and holds one note, so under descending create
        // time it is row 0, titled with count 1.
        note(book(b), "x", "<p>x</p>");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.allTab).performClick();
        XRecyclerView rv = list(main, NoteFolderFragment.class);
        waitUntil(() -> rows(rv) > 4);
        // expect builds "name (count)" strings from the api, the same form as the row titles, so
        // the whole order can be compared at once.
        assertEquals(expect("desc", "createTime"), titles(rv));
        NotebooksInfo top = api.getNotebooks("", "desc", "createTime").get(0);
        assertEquals(b + " (1)", title(rv, 0));
        // updateTime is in seconds and is scaled to milliseconds (×1000) before formatting, to
        // match the row's date text.
        assertEquals(DateUtils.format("yyyy-MM-dd HH:mm:ss", top.getUpdateTime() * 1000L), text(row(rv, 0), R.id.date));

        // Tapping name twice in a row gives descending and then ascending order. Switching to the
        // alter field starts again at descending updateTime, and name after another field is
        // descending again.
        sort(main, rv, R.id.sort_by_name, "desc", "name");
        sort(main, rv, R.id.sort_by_name, "asc", "name");
        sort(main, rv, R.id.sort_by_alter, "desc", "updateTime");
        sort(main, rv, R.id.sort_by_name, "desc", "name");
        sort(main, rv, R.id.sort_by_create, "desc", "createTime");

        // Long-pressing rows whose titles start with the default-notebook prefix must open no
        // popup, so popup() must still return the same window as before.
        PopupWindow before = popup();
        for (int i = 0; i < rows(rv); i++) {
            if (title(rv, i).startsWith("个人笔记 (")) row(rv, i).performLongClick();
        }
        assertSame(before, popup());

        row(rv, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The started intent carries the id of the api's top notebook together with b's name, so
        // the click opened the row that was shown.
        assertEquals(top.getId(), open.getStringExtra("key_notebook_id"));
        assertEquals(b, open.getStringExtra("key_notebook_name"));
    }

    /**
     * The expected order is read from the api before the click, and the wait ends only once every
     * title matches that order.
     */
    private void sort(MainActivity main, XRecyclerView rv, int item, String order, String by) throws Exception {
        List<String> expected = expect(order, by);
        main.findViewById(R.id.action_sort).performClick();
        popupClick(item);
        waitUntil(() -> titles(rv).equals(expected));
    }

    /**
     * Builds the expected titles for one sort order and field from the api's notebook list.
     */
    private List<String> expect(String order, String by) throws Exception {
        List<String> t = new ArrayList<>();
        for (NotebooksInfo n : api.getNotebooks("", order, by)) t.add(n.getName() + " (" + n.getNoteCount() + ")");
        return t;
    }

    @Test
    public void notebookCreateRenameDelete() throws Exception {
        signIn("wangwu");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.allTab).performClick();
        XRecyclerView rv = list(main, NoteFolderFragment.class);
        waitUntil(() -> rows(rv) >= 3);
        String made = uniq("新本"), renamed = uniq("改本");
        main.findViewById(R.id.action_create).performClick();
        confirm(made);
        // A new notebook shows at row 0 with a count of 0.
        waitUntil(() -> (made + " (0)").equals(title(rv, 0)));
        row(rv, 0).performLongClick();
        assertEquals(made, text(popup().getContentView(), R.id.tv_title));
        popupClick(R.id.rename);
        confirm(renamed);
        waitUntil(() -> (renamed + " (0)").equals(title(rv, 0)));
        row(rv, 0).performLongClick();
        popupClick(R.id.delete);
        confirm(null);
        waitUntil(() -> shown("删除成功") && !titles(rv).contains(renamed + " (0)"));
        // Besides the UI, the api's notebook list must no longer hold any title that starts with
        // the renamed name.
        assertTrue(expect("desc", "createTime").stream().noneMatch(t -> t.startsWith(renamed)));
    }

    /** Reached from the notebook list, so the default notebook ids are recorded as the app does it. */
    @Test
    public void notebookDetailListsItsNotesAndCreatesNotesThere() throws Exception {
        signIn("lisi");
        String name = uniq("夹"), id = book(name);
        NoteItem inside = note(id, uniq("里"), "<p>里</p>");
        // A note saved to notebook "1" must not appear in this detail list, which is expected to
        // hold exactly one row.
        note("1", uniq("外"), "<p>外</p>");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.allTab).performClick();
        XRecyclerView books = list(main, NoteFolderFragment.class);
        waitUntil(() -> (name + " (1)").equals(title(books, 0)));
        row(books, 0).performClick();
        FolderDetailActivity fd = next(main, FolderDetailActivity.class).get();
        assertEquals(name, text(fd.getWindow().getDecorView(), R.id.tv_notebook_name));
        XRecyclerView rv = list(fd, NoteListFragment.class);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(inside.getName(), title(rv, 0));

        // For k = 0, fab_class must start the create screen with template id "3"; for k = 1,
        // fab_default must use "1". Both pass this notebook's id as the save target.
        int[] fabs = {R.id.fab_class, R.id.fab_default};
        for (int k = 0; k < 2; k++) {
            fd.findViewById(fabs[k]).performClick();
            Intent i = shadowOf(fd).getNextStartedActivity();
            assertEquals(k == 0 ? "3" : "1", i.getStringExtra("key_create_templite_id"));
            assertEquals(id, i.getStringExtra("key_save_notebook_id"));
        }
        fd.findViewById(R.id.fab_meeting).performClick();
        NoteActivity note = next(fd, NoteActivity.class).get();
        // The meeting fab opens NoteActivity with a prefilled meeting body, so the test waits
        // until the editor's html contains it.
        waitUntil(() -> html(note) != null && html(note).contains("会议记录"));
        assertEquals("会议笔记", note.getSupportActionBar().getTitle());
        String title = uniq("会");
        ((EditText) note.findViewById(R.id.title_edit)).setText(title);
        // Saving must finish NoteActivity and put the new note at row 0 of the still-open detail
        // list, raising it to two rows.
        shadowOf(note).clickMenuItem(R.id.menu_save);
        waitUntil(() -> shown("保存成功") && rows(rv) == 2);
        assertTrue(note.isFinishing());
        assertEquals(title, title(rv, 0));
        assertTrue(find(id, title).getContent().contains("会议记录"));

        // The group action starts GroupMainActivity with the action "detail_page".
        fd.findViewById(R.id.groupAction).performClick();
        Intent group = shadowOf(fd).getNextStartedActivity();
        assertEquals(GroupMainActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("detail_page", group.getAction());
    }

    @Test
    public void deletingEveryGroupNoteShowsTheEmptyView() throws Exception {
        signIn("zhangsan");
        String name = uniq("组");
        GroupApi groups = new GroupApi();
        groups.newGroup(null, name, null, "1002", "李四", null);
        String gid = groups.getGroupList().stream().filter(g -> g.getName().equals(name)).findFirst().get().getId();
        // The fourth argument is 1 for this note saved under a group id, while the base helper
        // saves personal notes with 0.
        api.saveOneNote(gid, "组笔记", "<p>一</p>", 1, null);
        EditNoteActivity e = start(EditNoteActivity.class, intent(EditNoteActivity.class).putExtra("key_group_id", gid));
        RecyclerView rv = (RecyclerView) e.findViewById(R.id.recyclerView);
        // This is a plain RecyclerView with no refresh header, so the raw item count is used here
        // instead of rows().
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        e.findViewById(R.id.edit).performClick();
        e.findViewById(R.id.checkAll).performClick();
        e.findViewById(R.id.delete).performClick();
        confirm(null);
        // The empty view must be visible right after confirming, before the delete toast is
        // awaited.
        assertEquals(View.VISIBLE, e.findViewById(R.id.empty).getVisibility());
        waitToast("删除成功");
    }

    @Test
    public void moveTargetPickerListsCreatesAndAnswers() throws Exception {
        signIn("lisi");
        NoteMoveActivity mv = start(NoteMoveActivity.class, intent(NoteMoveActivity.class));
        XRecyclerView rv = (XRecyclerView) mv.findViewById(R.id.recyclerView);
        // The picker is expected to list exactly as many notebooks as the api returns.
        int count = api.getNotebooks("", "desc", "createTime").size();
        waitUntil(() -> rows(rv) == count);
        String name = uniq("新本");
        shadowOf(mv).clickMenuItem(R.id.menu_create);
        confirm(name);
        waitUntil(() -> shown("笔记本创建成功") && name.equals(title(rv, 0)));
        // The catcher is registered only around the click. The asserts after unregister therefore
        // need the event to be delivered during the click: type 1, carrying the id of the newest
        // notebook.
        Catcher c = new Catcher();
        EventBus.getDefault().register(c);
        try {
            row(rv, 0).performClick();
        } finally {
            EventBus.getDefault().unregister(c);
        }
        assertEquals(1, c.got.getType());
        assertEquals(api.getNotebooks("", "desc", "createTime").get(0).getId(), c.got.getData());
        assertTrue(mv.isFinishing());
    }

    public static class Catcher {
        BaseEvent got;

        @Subscribe
        public void on(BaseEvent e) {
            got = e;
        }
    }

    @Test
    public void searchNotesInOneOrAllNotebooksAndSearchNotebooks() throws Exception {
        signIn("lisi");
        // w is a shared prefix: notebook a is named w+"本", its note is w+"一", and w+"二" sits in a
        // different notebook.
        String w = uniq("搜"), a = book(w + "本");
        NoteItem inA = note(a, w + "一", "<p>x</p>");
        note(book(uniq("别")), w + "二", "<p>y</p>");
        FolderDetailActivity fd = folder(a, w + "本");
        fd.findViewById(R.id.search_btn).performClick();
        // Searched from inside notebook a, only its one note is found. The main screen's search
        // finds both notes, and action_search searches notebook names, where only a matches.
        ListView found = search(fd, w, 1);
        shadowOf(found).performItemClick(0);
        Intent open = shadowOf(fd).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(inA.getId(), ((NoteItem) open.getSerializableExtra(Intent.EXTRA_STREAM)).getId());

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.search_btn).performClick();
        search(main, w, 2);
        main.findViewById(R.id.action_search).performClick();
        found = search(main, w + "本", 1);
        shadowOf(found).performItemClick(0);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a, open.getStringExtra("key_notebook_id"));
        assertEquals(w + "本", open.getStringExtra("key_notebook_name"));
    }

    /**
     * Takes the search activity that from just started, types the query, taps search, and waits
     * until the list holds exactly results entries.
     */
    private ListView search(android.app.Activity from, String query, int results) {
        NoteSearchFolderActivity s = next(from, NoteSearchFolderActivity.class).get();
        ((EditText) s.findViewById(R.id.et_search_keyword)).setText(query);
        s.findViewById(R.id.search_btn).performClick();
        ListView list = (ListView) s.findViewById(R.id.searchList);
        waitUntil(() -> list.getAdapter().getCount() == results);
        return list;
    }
}
