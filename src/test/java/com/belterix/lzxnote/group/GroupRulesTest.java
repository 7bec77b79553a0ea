/*
 * Robolectric tests for the group API and the group screens, checking which calls each signed-in
 * user may make and how failures reach the user as toasts. Each test signs in through TestSupport
 * as the creator (zhangsan), a member (lisi), an outsider (wangwu) or another user (zhaoliu), sets
 * up groups through GroupApi, and then either calls the API directly or opens a screen and polls
 * with until. Group names carry a System.nanoTime() suffix, so find's exact-name match only
 * returns the group made in that test. Constants.BASE_URL is shared static state: tests point it
 * at a closed port to force network failures and restore it in finally, so later tests still reach
 * the server.
 */
package com.belterix.lzxnote.group;

import static com.belterix.lzxnote.TestSupport.closeOpened;
import static com.belterix.lzxnote.TestSupport.closedPort;
import static com.belterix.lzxnote.TestSupport.confirm;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.longPress;
import static com.belterix.lzxnote.TestSupport.row;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.group.api.GroupApi;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;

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

import java.util.Arrays;

/** The group API's success codes and failure paths, and how the screens report them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class GroupRulesTest {

    @After
    public void closeAll() {
        // Runs after every test so screens opened through start do not carry over into the next
        // test.
        closeOpened();
    }

    @Test
    public void apiServesMembersOnlyAndCountsOnly201AsDone() throws Exception {
        String name = "规则组" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        assertTrue(new GroupApi().newGroup(null, name, "公告", "1002", "李四", null));
        GroupInfo group = find(name);
        assertTrue(group.isIsCreator());
        String gid = group.getId();
        assertTrue(new NoteApi().saveOneNote(gid, "组笔记", "<p>内容</p>", 1, null));
        // get(0) holds because the new group has exactly one note, the one saved on the line
        // above.
        String noteId = new GroupApi().getGroupNotes(gid).getRows().get(0).getId();

        // Two messages: the group's creation and the note's creation. A 0 here means no date is
        // sent, so every message up to now is returned.
        assertEquals(2, new GroupApi().getGroupMessage(gid, 0).getRows().size()); // no date sent: up to now

        TestSupport.signIn("lisi"); // a member, not the creator
        assertFalse(find(name).isIsCreator());
        assertEquals("组笔记", new GroupApi().getGroupOneNote(noteId).getName());
        assertEquals(2, new GroupApi().getGroupMembers(gid).size());
        // Passing the existing gid edits the group instead of creating one; for a non-creator this
        // must come back false.
        assertFalse("a member renamed the group", new GroupApi().newGroup(gid, "改名", null, null, null, null));
        assertFalse("a member deleted the group", new GroupApi().deleteGroup(gid));

        TestSupport.signIn("wangwu"); // no member: plain-text refusals read as no answer
        assertNull(find(name));
        // An outsider gets null from every group read, not an exception or an empty result.
        assertNull(new GroupApi().getGroupInfo(gid));
        assertNull(new GroupApi().getGroupMessage(gid, 0));
        assertNull(new GroupApi().getGroupNotes(gid));
        assertNull(new GroupApi().getGroupOneNote(noteId));
        assertNull(new GroupApi().getGroupMembers(gid));

        TestSupport.signIn("zhangsan");
        // Deleting as the creator succeeds, and the group then drops out of the list for everyone.
        assertTrue(new GroupApi().deleteGroup(gid));
        assertNull(find(name));
    }

    @Test
    public void screensReportFailures() throws Exception {
        String name = "失败组" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        assertTrue(new GroupApi().newGroup(null, name, null, "1002", "李四", null));
        String gid = find(name).getId();
        GroupMainActivity main = start(GroupMainActivity.class, null);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        until(() -> row(rv, name) != null);
        // The long press only opens the confirm dialog; nothing is deleted until confirm.
        longPress(row(rv, name));
        // Deleting through the API first makes the screen's own delete fail once the user
        // confirms.
        assertTrue(new GroupApi().deleteGroup(gid)); // gone before the user confirms
        confirm(null);
        until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed delete the row stays in the list.
        assertNotNull(row(rv, name));

        String base = Constants.BASE_URL;
        // With BASE_URL on a port where nothing listens, loading the group list fails at once and
        // the screen shows a toast.
        Constants.BASE_URL = closedPort();
        try {
            start(GroupMainActivity.class, null);
            until(() -> "获取协作组列表失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so an assertion failure cannot leave later tests without a
            // server.
            Constants.BASE_URL = base;
        }

        Intent manage = intent(GroupCreatorActivity.class)
                .putExtra("key_group_id", gid).putExtra("key_is_group_creator", true);
        start(GroupCreatorActivity.class, manage); // the group is gone: no members to show
        until(() -> "获取群组成员失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void creatorHidesLoadingOnRefusalAndFailure() throws Exception {
        TestSupport.signIn("zhangsan");
        GroupCreatorActivity creator = start(GroupCreatorActivity.class, null);
        shadowOf(creator).clickMenuItem(R.id.action_ok); // no name yet
        until(() -> "群名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The empty-name check must also dismiss the loading dialog; a dialog left showing would
        // block the screen.
        assertFalse("the loading dialog stayed", ShadowDialog.getLatestDialog().isShowing());
        fill(creator, "建不成" + System.nanoTime());
        String base = Constants.BASE_URL;
        Constants.BASE_URL = closedPort();
        try {
            shadowOf(creator).clickMenuItem(R.id.action_ok);
            // Both conditions are polled together because the toast and the dialog dismissal may
            // arrive on different loop passes.
            until(() -> "操作失败,出现异常".equals(ShadowToast.getTextOfLatestToast())
                    && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constants.BASE_URL = base;
        }
    }

    @Test
    public void closingTheListLeavesOtherScreensTasks() throws Exception {
        String name = "别处建" + System.nanoTime();
        TestSupport.signIn("zhangsan");
        // buildActivity is used here, not start, so the test keeps the controller and can destroy
        // the list screen while the creator screen's request is still running.
        ActivityController<GroupMainActivity> main = Robolectric.buildActivity(GroupMainActivity.class).setup();
        GroupCreatorActivity creator = start(GroupCreatorActivity.class, null);
        fill(creator, name);
        shadowOf(creator).clickMenuItem(R.id.action_ok);
        main.pause().stop().destroy(); // the list closes while the group is being created
        // The creator screen still finishes after the list screen is destroyed, so destroying the
        // list did not cancel the creator screen's task.
        until(() -> creator.isFinishing());
        assertNotNull(find(name));
    }

    @Test
    public void deleteRemovesTheConfirmedRowAfterARefresh() throws Exception {
        String a = "甲" + System.nanoTime(), b = "乙" + System.nanoTime(), c = "丙" + System.nanoTime();
        TestSupport.signIn("zhaoliu");
        for (String n : new String[]{a, b, c}) {
            // zhaoliu creates all three groups with 1001 张三 as the member, so zhaoliu is the
            // creator of each one.
            assertTrue(new GroupApi().newGroup(null, n, null, "1001", "张三", null));
        }
        GroupMainActivity main = start(GroupMainActivity.class, null);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        until(() -> row(rv, a) != null);
        longPress(row(rv, b));
        // c is deleted behind the screen's back while b's confirm dialog is still open.
        assertTrue(new GroupApi().deleteGroup(find(c).getId())); // elsewhere, before the user confirms
        // BaseEvent 4 makes the list reload. Because c disappears, the rows below it shift
        // position before the user confirms b.
        EventBus.getDefault().post(new BaseEvent(4));
        until(() -> row(rv, c) == null);
        confirm(null);
        // After the shift, confirming must delete b itself, not whatever row now sits at b's old
        // position, and a must remain.
        until(() -> row(rv, b) == null);
        assertNotNull(row(rv, a));
    }

    /** Names the group in the form and picks 李四 as its member, as the contact picker does. */
    static void fill(GroupCreatorActivity creator, String name) {
        ((EditText) creator.findViewById(R.id.et_group_name)).setText(name);
        // Built by hand with only the two fields the creator screen reads from a picked contact.
        TreeNodeDTO lisi = new TreeNodeDTO();
        lisi.setUserId("1002");
        lisi.setText("李四");
        // BaseEvent 3 carries the picked contacts to the creator screen, just as the picker would
        // post them.
        EventBus.getDefault().post(new BaseEvent(3, Arrays.asList(lisi)));
    }

    /**
     * Fetches the list from the server on each call and matches names exactly; it returns null
     * when the signed-in user cannot see the group.
     */
    private static GroupInfo find(String name) throws Exception {
        for (GroupInfo g : new GroupApi().getGroupList()) {
            if (g.getName().equals(name)) {
                return g;
            }
        }
        return null;
    }
}
