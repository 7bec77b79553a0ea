/*
 * Exercises PlatContactsSelectActivity. Each test signs in, registers itself on EventBus to record
 * BaseEvents, and opens the picker with preset members in the "selectInfo" extra. After the header
 * button is tapped, chosen asserts on the single event sent back. Tree rows are found by their
 * label through TestSupport.row, and until polls while departments expand or counts update.
 */
package com.belterix.lzxnote.platcontacts;

import static com.belterix.lzxnote.TestSupport.closeOpened;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.row;
import static com.belterix.lzxnote.TestSupport.start;
import static com.belterix.lzxnote.TestSupport.text;
import static com.belterix.lzxnote.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.platcontacts.bean.ContactItem;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact picker over the school's teacher tree, with search, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ContactPickerTest {
    /**
     * Collects every BaseEvent posted while the test is registered; chosen expects exactly one.
     */
    private final List<BaseEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    @Before
    public void register() throws Exception {
        // Signs in first, and @After unregisters, so each test instance receives only its own
        // events.
        TestSupport.signIn("zhangsan");
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        closeOpened();
    }

    @Test
    public void treeShowsMembersCheckedAndSendsSelection() {
        PlatContactsSelectActivity picker = open(member("1001", "张三"), member("1002", "李四"));
        RecyclerView tree = picker.findViewById(R.id.recyclerView);
        until(() -> row(tree, "语文组") != null && row(tree, "数学组") != null);
        assertEquals("选择联系人", ((TextView) picker.findViewById(R.id.header_title)).getText().toString());
        // Department counts read checked/total. Both preset ids belong to that department, so it
        // shows 2/2 before it is even expanded.
        assertEquals("2/2", count(tree, "语文组")); // members already in the group are checked
        row(tree, "语文组").performClick();
        until(() -> row(tree, "李四") != null);
        assertTrue(checked(tree, "张三") && checked(tree, "李四"));
        row(tree, "李四").performClick();
        until(() -> !checked(tree, "李四"));
        assertEquals("1/2", count(tree, "语文组"));
        // The select-all box on a collapsed department checks all of its members without expanding
        // it.
        row(tree, "数学组").findViewById(R.id.cb_all_selected).performClick();
        until(() -> "2/2".equals(count(tree, "数学组")));
        picker.findViewById(R.id.header_operate).performClick();
        assertTrue(picker.isFinishing());
        // The sent ids are 1001, kept from the preset, plus 1003 and 1004 from the select-all;
        // 1002 was unchecked.
        assertEquals(Arrays.asList("1001", "1003", "1004"), chosen());
    }

    @Test
    public void searchFindsAndChecksPeopleAndKeepsOtherSchools() {
        // A preset member who is not in the tree must still come back in the selection, first in
        // the list.
        PlatContactsSelectActivity picker = open(member("9999", "外校老师"));
        RecyclerView tree = picker.findViewById(R.id.recyclerView);
        View searchBar = picker.findViewById(R.id.search);
        until(() -> searchBar.getVisibility() == View.VISIBLE);
        // Tapping the keyword field opens a search dialog and hides the search bar while it is
        // open.
        picker.findViewById(R.id.et_search_keyword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, searchBar.getVisibility());
        EditText keyword = dialog.findViewById(R.id.et_search_keyword);
        ListView hits = dialog.findViewById(R.id.searchList);
        keyword.setText("li"); // pinyin of 李四 and 赵六, sorted by pinyin
        assertEquals(Arrays.asList("李四", "赵六"), names(hits));
        keyword.setText("王");
        assertEquals(Arrays.asList("王五"), names(hits));
        keyword.setText("xyz");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_result).getVisibility());
        keyword.setText("wang");
        // Tapping the one hit closes the dialog, brings back the search bar, and checks that
        // person in the tree.
        hits.performItemClick(null, 0, 0);
        until(() -> searchBar.getVisibility() == View.VISIBLE);
        assertFalse(dialog.isShowing());
        row(tree, "数学组").performClick();
        until(() -> row(tree, "王五") != null);
        assertTrue(checked(tree, "王五"));
        assertFalse(checked(tree, "赵六"));
        picker.findViewById(R.id.header_operate).performClick();
        assertEquals(Arrays.asList("9999", "1003"), chosen());
    }

    private static GroupMemberInfo member(String id, String name) {
        GroupMemberInfo m = new GroupMemberInfo();
        m.setId(id);
        m.setName(name);
        return m;
    }

    private static PlatContactsSelectActivity open(GroupMemberInfo... members) {
        return start(PlatContactsSelectActivity.class, intent(PlatContactsSelectActivity.class)
                .putExtra("selectInfo", new ArrayList<>(Arrays.asList(members))));
    }

    private static boolean checked(RecyclerView tree, String person) {
        return ((CheckBox) row(tree, person).findViewById(R.id.cb_user_selected)).isChecked();
    }

    private static String count(RecyclerView tree, String department) {
        return text(row(tree, department), R.id.view_item_contact_group_nums);
    }

    private static List<String> names(ListView hits) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < hits.getAdapter().getCount(); i++) {
            out.add(((ContactItem) hits.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    /** The user ids of the one selection the picker sent back (BaseEvent 3). */
    @SuppressWarnings("unchecked")
    private List<String> chosen() {
        // Exactly one event, of type 3, whose data is a list of TreeNodeDTO read as user ids.
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getType());
        List<String> ids = new ArrayList<>();
        for (TreeNodeDTO dto : (List<TreeNodeDTO>) events.get(0).getData()) {
            ids.add(dto.getUserId());
        }
        return ids;
    }
}
