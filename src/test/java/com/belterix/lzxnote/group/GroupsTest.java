/*
 * End-to-end Robolectric tests of the group features: the group list, the create and manage
 * screen, the message flow and the group notes list. Each test first sets up server state through
 * GroupApi and NoteApi, signing in as different users, then opens screens with start or next and
 * polls with until for the asynchronous loads. Screens refresh each other through EventBus:
 * BaseEvent 2, 4 and 5 are posted after a note is saved, after the group changes, and after a note
 * is deleted or renamed, and the tests check the flow's row count after each. The helpers pick
 * contacts in the picker, find groups and notes by exact name, open a group's flow, and render
 * flow rows as strings for comparison. Avatar tests rely on pictureInGallery having written a PNG
 * into the public Pictures folder first.
 */
package com.belterix.lzxnote.group;

import static com.belterix.lzxnote.TestSupport.bindMediaService;
import static com.belterix.lzxnote.TestSupport.closeOpened;
import static com.belterix.lzxnote.TestSupport.confirm;
import static com.belterix.lzxnote.TestSupport.idle;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.longPress;
import static com.belterix.lzxnote.TestSupport.next;
import static com.belterix.lzxnote.TestSupport.popup;
import static com.belterix.lzxnote.TestSupport.row;
import static com.belterix.lzxnote.TestSupport.rows;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.texts;
import static com.belterix.lzxnote.TestSupport.typeHtml;
import static com.belterix.lzxnote.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.note.EditNoteActivity;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.api.NoteApi;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Discussion groups: list, create, manage, message flow and group notes, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class GroupsTest {
    // new clients on every call: an HttpUtils keeps the token of its first request
    private static GroupApi api() {
        return new GroupApi();
    }

    /**
     * Made fresh on every call for the same reason as api.
     */
    private static NoteApi notes() {
        return new NoteApi();
    }

    @Test
    public void groupListOpensCreatesAndDeletes() throws Exception {
        // other is created by wangwu with zhangsan as its member, so it shows in zhangsan's list
        // even though zhangsan did not create it.
        String mine = "列表组" + System.nanoTime(), other = "别人组" + System.nanoTime();
        TestSupport.signIn("wangwu");
        assertTrue(api().newGroup(null, other, null, "1001", "张三", null));
        TestSupport.signIn("zhangsan");
        assertTrue(api().newGroup(null, mine, null, "1002", "李四", null));
        GroupMainActivity main = start(GroupMainActivity.class, null);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        until(() -> row(rv, mine) != null && row(rv, other) != null);

        row(rv, mine).performClick();
        // A tap on a row starts the group screen with that row's GroupInfo in EXTRA_STREAM.
        assertEquals(mine, ((GroupInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra(Intent.EXTRA_STREAM)).getName());

        longPress(row(rv, other)); // not the creator: nothing
        // A null latest dialog means no dialog has been shown at all so far in this test.
        assertNull(ShadowDialog.getLatestDialog());
        longPress(row(rv, mine));
        assertNull("the long press also opened the group", shadowOf(main).getNextStartedActivity());
        confirm(null);
        until(() -> row(rv, mine) == null);
        assertNotNull(row(rv, other));
        // The server list is checked too, so the row's removal is known not to be display-only.
        assertNull(find(api().getGroupList(), mine));
    }

    @Test
    public void createGroupWithAvatarAndMembers() throws Exception {
        String name = "新建组" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        pictureInGallery();
        GroupMainActivity main = start(GroupMainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waiting for the header to close keeps the add click from landing while the first load is
        // still running.
        until(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() == 0); // refresh header closed: loaded
        shadowOf(main).clickMenuItem(R.id.action_add);
        GroupCreatorActivity creator = next(main);
        assertEquals("新建群", ((TextView) creator.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(creator).clickMenuItem(R.id.action_ok);
        // The name is checked before the members, so an empty form gives the name message first.
        until(() -> "群名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) creator.findViewById(R.id.et_group_name)).setText(name);
        ((EditText) creator.findViewById(R.id.et_group_notice)).setText("每周一教研");
        shadowOf(creator).clickMenuItem(R.id.action_ok);
        // With a name but no members, the next check refuses.
        until(() -> "还没选择群成员".equals(ShadowToast.getTextOfLatestToast()));

        ImageView avatar = creator.findViewById(R.id.avatar);
        avatar.performClick();
        // The tap loads avatar.png from the gallery and shows it as a rounded drawable.
        until(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        // The bitmap behind the shown drawable must still be usable after the upload step.
        assertFalse("the avatar on screen was recycled", ((RoundedBitmapDrawable) avatar.getDrawable()).getBitmap().isRecycled());

        creator.findViewById(R.id.iv_add_member).performClick();
        // 李四 is picked from the 语文组 department, and the tag row then lists only that one person.
        pick(next(creator), "语文组", "李四");
        assertEquals(Arrays.asList("李四"), texts(creator.findViewById(R.id.tagLayout)));

        shadowOf(creator).clickMenuItem(R.id.action_ok);
        until(() -> creator.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The row check and the avatar check are polled together, because the row can appear
        // before its image loads.
        until(() -> row(list, name) != null // BaseEvent 4 reloaded the list, with the new avatar
                && ((ImageView) row(list, name).findViewById(R.id.avatarImg)).getDrawable() instanceof RoundedBitmapDrawable);
        GroupInfoInfo info = api().getGroupInfo(find(api().getGroupList(), name).getId());
        assertEquals("每周一教研", info.getGroupNotice());
        // The count is 2: the creator plus 李四.
        assertEquals(2, info.getUserNum());
        assertNotNull(info.getAvatar());
    }

    @Test
    public void leavingWhileTheAvatarUploadsStopsTheRechecks() throws Exception {
        TestSupport.signIn("zhangsan");
        pictureInGallery();
        String base = Constants.BASE_URL;
        // Port 0 binds any free port. The socket accepts the connection into its backlog but never
        // replies, so the upload hangs until the socket closes at the end of the try.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the upload and never answers
            Constants.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<GroupCreatorActivity> c = Robolectric.buildActivity(GroupCreatorActivity.class).setup();
            GroupCreatorActivity creator = c.get();
            ImageView avatar = creator.findViewById(R.id.avatar);
            avatar.performClick();
            until(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
            GroupRulesTest.fill(creator, "等头像");
            // Saving with the avatar upload still pending leaves the screen waiting and rechecking
            // for the upload.
            shadowOf(creator).clickMenuItem(R.id.action_ok); // waits for the upload
            c.pause().stop().destroy();
            // Running 3000 ms of scheduled work after destroy lets any leftover recheck fire; the
            // test passes as long as nothing throws.
            TestSupport.idleFor(3000); // a recheck left behind would run on the destroyed screen
        } finally {
            Constants.BASE_URL = base;
        }
    }

    @Test
    public void creatorManagesGroupOthersOnlyLook() throws Exception {
        String name = "管理组" + System.nanoTime(), renamed = name + "改";
        TestSupport.signIn("zhangsan");
        pictureInGallery();
        assertTrue(api().newGroup(null, name, "旧公告", "1002", "李四", null));
        GroupFlowActivity flow = openFlow(name);
        // The flow title shows the group name with the member count, for example name plus "(2人)".
        until(() -> (name + "(2人)").equals(title(flow)));
        shadowOf(flow).clickMenuItem(R.id.action_setting);
        GroupCreatorActivity manage = next(flow);
        assertEquals("管理群", ((TextView) manage.findViewById(R.id.tv_title)).getText().toString());
        EditText nameEdit = manage.findViewById(R.id.et_group_name);
        assertEquals(name, nameEdit.getText().toString());
        ViewGroup tags = manage.findViewById(R.id.tagLayout);
        // The creator's tag comes first, then the members.
        until(() -> texts(tags).equals(Arrays.asList("张三", "李四")));

        nameEdit.setText(renamed);
        ((EditText) manage.findViewById(R.id.et_group_notice)).setText("新公告");
        ImageView avatar = manage.findViewById(R.id.avatar);
        avatar.performClick();
        until(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        manage.findViewById(R.id.iv_add_member).performClick();
        pick(next(manage), "数学组", "王五");
        assertEquals(Arrays.asList("张三", "李四", "王五"), texts(tags));
        // Index 1 is 李四's tag; a long press asks for confirmation before removing him.
        tags.getChildAt(1).performLongClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定移除此人吗？"));
        confirm(null);
        assertEquals(Arrays.asList("张三", "王五"), texts(tags));
        shadowOf(manage).clickMenuItem(R.id.action_ok);
        until(() -> manage.isFinishing());
        // Only the name changes the title; removing 李四 and adding 王五 keep the count at 2.
        until(() -> (renamed + "(2人)").equals(title(flow))); // BaseEvent 4 reloaded the flow
        GroupInfoInfo info = api().getGroupInfo(find(api().getGroupList(), renamed).getId());
        assertEquals("新公告", info.getGroupNotice());
        // 1002 (李四) is gone and 1003 (王五) is added after 1001 (张三).
        assertEquals("1001,1003", info.getUserIdString());
        assertNotNull(info.getAvatar());

        TestSupport.signIn("wangwu");
        // wangwu was invited above, so he can open the flow but is not the creator.
        GroupFlowActivity other = openFlow(renamed);
        // Polls for the title to load before opening settings.
        until(() -> title(other).endsWith("人)"));
        shadowOf(other).clickMenuItem(R.id.action_setting);
        GroupCreatorActivity look = next(other);
        until(() -> texts(look.findViewById(R.id.tagLayout)).size() == 2);
        // Everything on the manage screen is read-only for a non-creator: fields disabled, add
        // hidden, avatar not clickable, OK hidden.
        assertFalse(look.findViewById(R.id.et_group_name).isEnabled());
        assertFalse(look.findViewById(R.id.et_group_notice).isEnabled());
        assertEquals(View.GONE, look.findViewById(R.id.iv_add_member).getVisibility());
        assertFalse(look.findViewById(R.id.avatar).isClickable());
        assertFalse(((Toolbar) look.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ok).isVisible());
    }

    @Test
    public void messageFlowShowsEventsAndNoteBubbles() throws Exception {
        String name = "流水组" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        assertTrue(api().newGroup(null, name, null, "1002", "李四", null));
        String gid = find(api().getGroupList(), name).getId();
        TestSupport.signIn("lisi");
        // lisi posts first, so his note belongs to a member other than the viewer, zhangsan.
        assertTrue(notes().saveOneNote(gid, "李四笔记", "<p>甲</p>", 1, null));
        String lisiNote = groupNote(gid, "李四笔记").getId();
        TestSupport.signIn("zhangsan");
        assertTrue(notes().saveOneNote(gid, "张三笔记", "<p>乙</p>", 1, null));
        TestSupport.signIn("lisi");
        // Passing lisiNote as the last argument updates that note, which adds a "修改了笔记" message
        // instead of a second note.
        assertTrue(notes().saveOneNote(gid, "李四笔记", "<p>甲改</p>", 1, lisiNote));
        TestSupport.signIn("zhangsan");
        assertTrue(notes().deleteNote(groupNote(gid, "张三笔记").getId()));
        // One edit renames the group and replaces the member list, which adds three centre rows:
        // the rename, 李四 removed and 王五 invited.
        assertTrue(api().newGroup(gid, name + "改", null, "1001,1003", "张三,王五", null));

        GroupFlowActivity flow = openFlow(name + "改");
        RecyclerView rv = flow.findViewById(R.id.recyclerView);
        until(() -> rows(rv).size() == 8 && (name + "改(2人)").equals(title(flow)));
        // view types: 0 left bubble, 1 right bubble (own), 2 centre
        assertEquals(Arrays.asList(
                "2|张三创建了协作组", "0|创建了笔记|李四笔记|李四", "1|创建了笔记|张三笔记", "0|修改了笔记|李四笔记|李四",
                "1|删除了笔记|张三笔记", "2|修改协作组名为：" + name + "改", "2|张三将李四移出了协作组", "2|张三邀请王五加入了协作组"),
                describe(rv));

        // Row 1 is lisi's left bubble. Its file view opens the note by id, not the list's
        // EXTRA_STREAM item.
        rows(rv).get(1).findViewById(R.id.item_chat_file).performClick();
        Intent open = shadowOf(flow).getNextStartedActivity();
        assertEquals(lisiNote, open.getStringExtra("key_group_chat_note_id"));
        NoteActivity note = startNote(open);
        EditText title = note.findViewById(R.id.title_edit);
        until(() -> "李四笔记".equals(title.getText().toString()));
        // The title is not editable when a note is opened from the flow.
        assertFalse(title.isEnabled());

        assertTrue(notes().saveOneNote(gid, "新笔记", "<p>丙</p>", 1, null));
        // Each post makes the flow reload and adds one row: 9 after the new note, 10 after 李四 is
        // added back with BaseEvent 4 (which also updates the count to 3), and 11 after the delete
        // with BaseEvent 5.
        EventBus.getDefault().post(new BaseEvent(2));
        until(() -> rows(rv).size() == 9);
        // The id list now holds 1002 again, so 李四 rejoins and the group has three members.
        assertTrue(api().newGroup(gid, null, null, "1001,1003,1002", null, null));
        EventBus.getDefault().post(new BaseEvent(4));
        until(() -> rows(rv).size() == 10 && title(flow).endsWith("(3人)"));
        assertTrue(notes().deleteNote(groupNote(gid, "新笔记").getId()));
        EventBus.getDefault().post(new BaseEvent(5));
        until(() -> rows(rv).size() == 11);
    }

    @Test
    public void groupNotesListNewOpenAndEdit() throws Exception {
        String name = "笔记组" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        assertTrue(api().newGroup(null, name, null, "1002", "李四", null));
        String gid = find(api().getGroupList(), name).getId();
        assertTrue(notes().saveOneNote(gid, "笔记一", "<p>一</p>", 1, null));
        assertTrue(notes().saveOneNote(gid, "笔记二", "<p>二</p>", 1, null));
        GroupFlowActivity flow = openFlow(name);
        RecyclerView flowRows = flow.findViewById(R.id.recyclerView);
        // Three rows: the creation plus one row for each of the two notes.
        until(() -> rows(flowRows).size() == 3);
        shadowOf(flow).clickMenuItem(R.id.action_file);
        EditNoteActivity list = next(flow);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        until(() -> texts(rv).containsAll(Arrays.asList("笔记一", "笔记二")));

        list.findViewById(R.id.new_note).performClick();
        // The new-note button starts NoteActivity; startNote binds the media service before the
        // note screen opens.
        NoteActivity create = startNote(shadowOf(list).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.title_edit)).setText("新建的组笔记");
        typeHtml(create, "<p>正文</p>");
        shadowOf(create).clickMenuItem(R.id.menu_save);
        // The notes list shows 3 notes, and the flow gains a fourth row for the new note.
        until(() -> create.isFinishing() && rows(rv).size() == 3 && rows(flowRows).size() == 4); // BaseEvent 2
        assertNotNull(groupNote(gid, "新建的组笔记"));

        row(rv, "笔记一").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("笔记一", ((NoteItem) open.getSerializableExtra(Intent.EXTRA_STREAM)).getName());
        // The note opened from this list carries key_from_group set to true.
        assertTrue(open.getBooleanExtra("key_from_group", false));

        TextView count = list.findViewById(R.id.tv_check_number);
        View delete = list.findViewById(R.id.delete), rename = list.findViewById(R.id.rename), share = list.findViewById(R.id.share);
        // Edit mode starts with nothing selected, so delete is disabled.
        list.findViewById(R.id.edit).performClick();
        assertEquals("已选中0项", count.getText().toString());
        assertFalse(delete.isEnabled());
        row(rv, "笔记一").performClick();
        assertEquals("已选中1项", count.getText().toString());
        assertTrue(delete.isEnabled() && rename.isEnabled() && share.isEnabled());
        list.findViewById(R.id.checkAll).performClick();
        assertEquals("已选中3项", count.getText().toString());
        // With 3 selected, only delete stays enabled; rename and share need exactly one note.
        assertTrue(delete.isEnabled() && !rename.isEnabled() && !share.isEnabled());
        list.findViewById(R.id.cancel).performClick();
        // Cancel leaves edit mode, and the normal operate bar shows again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.operate_bar).getVisibility());

        list.findViewById(R.id.edit).performClick();
        row(rv, "笔记一").performClick();
        share.performClick();
        popup().getContentView().findViewById(R.id.btn_weixin_friends).performClick();
        String noteOne = groupNote(gid, "笔记一").getId();
        // The WeChat share sends a web page whose URL ends with the selected note's id.
        assertTrue(WXAPIFactory.lastReq.message.mediaObject.webpageUrl.endsWith("noteId=" + noteOne));

        rename.performClick();
        confirm("笔记一改");
        // The rename posts a flow message, taking the flow from 4 to 5 rows.
        until(() -> texts(rv).contains("笔记一改") && rows(flowRows).size() == 5); // BaseEvent 5

        list.findViewById(R.id.edit).performClick();
        row(rv, "笔记一改").performClick();
        row(rv, "笔记二").performClick();
        delete.performClick();
        confirm(null);
        // Each deleted note adds a flow row, so 5 becomes 7, and one note is left on the list and
        // on the server.
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(flowRows).size() == 7);
        assertEquals(1, rows(rv).size());
        assertNotNull(row(rv, "新建的组笔记"));
        assertEquals(1, notes(gid).size());
    }

    // ---- helpers ----

    @After
    public void closeAll() {
        closeOpened();
    }

    /** In the contact picker: opens the department, taps the people and presses "完成". */
    private static void pick(Activity picker, String department, String... people) {
        // The picker loads its tree asynchronously, so each row is polled for before it is tapped.
        RecyclerView tree = picker.findViewById(R.id.recyclerView);
        until(() -> row(tree, department) != null);
        // Tapping the department expands it, so its people appear as rows.
        row(tree, department).performClick();
        for (String person : people) {
            until(() -> row(tree, person) != null);
            row(tree, person).performClick();
        }
        // header_operate is the "完成" button; idle then runs the result through to the screen that
        // opened the picker.
        picker.findViewById(R.id.header_operate).performClick();
        idle();
    }

    /**
     * Matches names exactly and returns null when no group matches.
     */
    private static GroupInfo find(List<GroupInfo> groups, String name) {
        for (GroupInfo g : groups) {
            if (g.getName().equals(name)) {
                return g;
            }
        }
        return null;
    }

    private static GroupFlowActivity openFlow(String name) throws Exception {
        // Fetches a fresh GroupInfo from the server and passes it in EXTRA_STREAM, the same extra
        // a tap on a list row sends.
        return start(GroupFlowActivity.class,
                intent(GroupFlowActivity.class).putExtra(Intent.EXTRA_STREAM, find(api().getGroupList(), name)));
    }

    private static String title(AppCompatActivity activity) {
        CharSequence t = activity.getSupportActionBar().getTitle();
        // A null title becomes "" so the title checks inside until do not throw while the title is
        // still loading.
        return t == null ? "" : t.toString();
    }

    private static List<NoteItem> notes(String gid) throws Exception {
        // Reads from the server, not from a screen.
        return api().getGroupNotes(gid).getRows();
    }

    private static NoteItem groupNote(String gid, String name) throws Exception {
        for (NoteItem n : notes(gid)) {
            if (n.getName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** Each flow row as "viewType|texts". */
    private static List<String> describe(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            // Starts with the view type: 0 for a left bubble, 1 for an own bubble, 2 for a centre
            // row.
            String line = rv.getChildViewHolder(row).getItemViewType() + "";
            // Only visible views are appended, always in this order. A left note bubble gives
            // "0|创建了笔记|李四笔记|李四", while an own bubble hides the name and gives "1|创建了笔记|张三笔记".
            for (int id : new int[]{R.id.item_chat_message_des, R.id.tv_file_name, R.id.item_chat_message_name}) {
                if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE) {
                    line += "|" + ((TextView) row.findViewById(id)).getText();
                }
            }
            out.add(line);
        }
        return out;
    }

    private static NoteActivity startNote(Intent intent) {
        bindMediaService();
        return start(NoteActivity.class, intent);
    }

    private static void pictureInGallery() throws Exception {
        // The avatar picker reads from the public Pictures folder; mkdirs does nothing if the
        // folder already exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // An 80 by 60 solid red bitmap is enough to stand in for a photo.
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "avatar.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
