/*
 * Shows one notebook, whose name and id arrive in the launching intent's extras, and places the
 * note list in a NoteListFragment that gets the same extras. The toolbar has a sort pop-up, a
 * search button, and a button that opens GroupMainActivity with the ACTION tag. A floating action
 * menu starts NoteActivity for a new note. It passes the meeting, class or default book id from
 * AppContext's saved notebooks as the template id, and this notebook's id as the save target.
 */
package com.belterix.lzxnote.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.CustomPopWindow;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.group.GroupMainActivity;
import com.belterix.lzxnote.utils.UIhelper;

public class FolderDetailActivity extends AppCompatActivity {

    public static final String ACTION = "detail_page";
    private FloatingActionMenu menu;
    private TextView tvNotebookName;
    /**
     * Built on the first sort tap and kept for later taps.
     */
    private CustomPopWindow mCustomPopWindow;
    private View.OnClickListener sortItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private String notebookName;
    private String notebookId;
    private AppContext appContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_detail_act);
        appContext = AppContext.getInstance();
        // Without extras both fields stay null, so the title shows empty text and new notes are
        // started with a null save notebook id.
        if(getIntent().getExtras() != null){
            notebookName = getIntent().getExtras().getString("key_notebook_name");
            notebookId = getIntent().getExtras().getString("key_notebook_id");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");

        // A fragment found in the container after re-creation is reused instead of adding another.
        NoteListFragment fragment  = (NoteListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null){
            fragment = NoteListFragment.newInstance(getIntent().getExtras());
            UIhelper.addFragmentToActivity(getSupportFragmentManager(), fragment);
        }
        tvNotebookName = (TextView) findViewById(R.id.tv_notebook_name);
        tvNotebookName.setText(notebookName);

        findViewById(R.id.action_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up and its three sort entries are inflated only once; later taps show
                // the same window again.
                if (mCustomPopWindow == null) {
                    // Inflated with a null parent because the view goes into a pop-up, not into an
                    // existing layout.
                    View contentView = LayoutInflater.from(FolderDetailActivity.this).inflate(R.layout.note_sort, null);
                    contentView.findViewById(R.id.sort_by_alter).setOnClickListener(sortItemClickListener);
                    contentView.findViewById(R.id.sort_by_name).setOnClickListener(sortItemClickListener);
                    contentView.findViewById(R.id.sort_by_create).setOnClickListener(sortItemClickListener);
                    mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(FolderDetailActivity.this)
                            .setView(contentView)
                            .setAnimationStyle(R.style.popup_anim)
                            .create();
                }
                // Anchors the pop-up below the tapped sort button.
                mCustomPopWindow.showAsDropDown(v);
            }
        });
        findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.groupAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FolderDetailActivity.this, GroupMainActivity.class);
                // Tags the intent with this screen's ACTION string.
                intent.setAction(ACTION);
                startActivity(intent);
                // Zero animation resources make the switch to the group screen happen without a
                // transition.
                overridePendingTransition(0, 0);
            }
        });
        menu = (FloatingActionMenu) findViewById(R.id.fab);
        findViewById(R.id.fab_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 新建会议
                ToCreateNote(appContext.getSaveNotebooks().getMeetingBookId());
            }
        });

        findViewById(R.id.fab_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 新建课堂
                ToCreateNote(appContext.getSaveNotebooks().getClassBookId());
            }
        });

        findViewById(R.id.fab_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 新建笔记
                ToCreateNote(appContext.getSaveNotebooks().getDefaultBookId());
            }
        });
        // Tapping outside the open menu closes it.
        menu.setClosedOnTouchOutside(true);

    }

    /**
     * Sends the chosen id under the template key and the current notebookId under the save key,
     * starts NoteActivity, and then closes the menu without animation so it is shut when the user
     * returns.
     */
    private void ToCreateNote(String templateId) {
        Intent intent = new Intent(FolderDetailActivity.this, NoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_create_templite_id", templateId);
        bundle.putString("key_save_notebook_id", notebookId);
        intent.putExtras(bundle);
        startActivity(intent);
        menu.close(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button here.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
