/*
 * Drives one search screen over either notes or notebooks; the mode is read from the intent in
 * onCreate, and only that mode's presenter is built. search() stores the trimmed text and asks the
 * presenter. Answers come back through the activity's own NoteContract.View methods or through the
 * notebooksView field. Both paths feed show(), which keeps rows and the adapter's names in the
 * same order. In note mode, scrolling to the end after a full page asks for the next page. Tapping
 * a row opens the note or the notebook, and onDestroy clears the one presenter's tasks.
 */
package com.belterix.lzxnote.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.note.FolderDetailActivity;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.bean.NoteShareInfo;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;
import com.belterix.lzxnote.note.contract.NoteContract;
import com.belterix.lzxnote.note.contract.NotebooksContract;
import com.belterix.lzxnote.note.presenter.NotebooksPresenter;
import com.belterix.lzxnote.note.presenter.NotesPresenter;
import com.belterix.lzxnote.utils.FoxToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches notes (boolean extra key_search_notes, within the String extra key_notebook_id when
 * given) or, without that extra, notebooks. Note results are paged like the note list.
 */
public class NoteSearchFolderActivity extends AppCompatActivity implements NoteContract.View {

    /**
     * Also the fullness test: a page of exactly 10 rows means another page may follow.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Fixed for the activity's life; it decides which of the two presenter fields is non-null.
     */
    private boolean searchNotes;
    private String notebookId;
    private String query;
    /**
     * Last page requested: reset to 1 by each new search and raised before each follow-up request.
     */
    private int page;
    /**
     * Set only when a full page arrives and cleared before asking for the next one, so each page
     * is requested at most once.
     */
    private boolean hasMore;
    private NoteContract.Presenter notesPresenter;
    private NotebooksContract.Presenter notebooksPresenter;
    /** NoteItem or NotebooksInfo rows, in the order of the adapter's names. */
    private List<Object> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_search_act);
        searchNotes = getIntent().getBooleanExtra("key_search_notes", false);
        notebookId = getIntent().getStringExtra("key_notebook_id");
        // The two contract views share BaseView with different presenters, so the notebook view is
        // a field rather than an interface of this class.
        if (searchNotes) {
            notesPresenter = new NotesPresenter(this);
        } else {
            // notebooksView is a field initializer, so it already exists here even though it is
            // declared lower in the class.
            notebooksPresenter = new NotebooksPresenter(notebooksView);
        }
        input = (EditText) findViewById(R.id.et_search_keyword);
        input.setHint(searchNotes ? "搜索笔记" : "搜索笔记本");
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports both key down and key up; search once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                // Every editor action is consumed, including the key-up that does not search.
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        emptyView = findViewById(R.id.no_result);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.searchList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.get(position);
                Intent intent;
                if (row instanceof NoteItem) {
                    intent = new Intent(NoteSearchFolderActivity.this, NoteActivity.class);
                    // The whole NoteItem travels as a Serializable extra under EXTRA_STREAM.
                    intent.putExtra(Intent.EXTRA_STREAM, (NoteItem) row);
                } else {
                    NotebooksInfo notebook = (NotebooksInfo) row;
                    intent = new Intent(NoteSearchFolderActivity.this, FolderDetailActivity.class);
                    intent.putExtra("key_notebook_id", notebook.getId());
                    intent.putExtra("key_notebook_name", notebook.getName());
                }
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The last row is in sight and the last page was full: ask for the next page.
                if (hasMore && total > 0 && first + visible >= total) {
                    // onScroll fires on every scroll step, so the flag is cleared before the
                    // request to avoid asking again.
                    hasMore = false;
                    // Reached only in note mode, because hasMore is never set when searching
                    // notebooks; ++page raises the count first, so after page 1 this requests page
                    // 2.
                    notesPresenter.getNotes(notebookId, query, ++page, PAGE_SIZE);
                }
            }
        });
    }

    private void search() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
        // The query is kept in a field so follow-up pages repeat the same search even if the box
        // is edited.
        query = input.getText().toString().trim();
        if (searchNotes) {
            // Stays false until page 1 arrives, so scrolling the old results in the meantime asks
            // for nothing.
            hasMore = false;
            page = 1;
            notesPresenter.getNotes(notebookId, query, page, PAGE_SIZE);
        } else {
            // The server is asked to order by createTime with "desc"; notebook results arrive in
            // one answer and are not paged.
            notebooksPresenter.getNotebooks(query, "desc", "createTime");
        }
    }

    /**
     * rows and the adapter grow together, so list position i maps to rows.get(i) when clicked.
     */
    private void show(List<?> result, boolean clear) {
        if (clear) {
            rows.clear();
            adapter.clear();
        }
        // A null result adds nothing; combined with clear, it empties the list and shows the empty
        // view.
        if (result != null) {
            for (Object row : result) {
                rows.add(row);
                // Any element that is not a NoteItem is cast to NotebooksInfo.
                adapter.add(row instanceof NoteItem ? ((NoteItem) row).getName() : ((NotebooksInfo) row).getName());
            }
        }
        // The empty view follows rows, so an appended page leaves it hidden.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * setPresenter is a no-op because the presenter is already held in notebooksPresenter.
     */
    private NotebooksContract.View notebooksView = new NotebooksContract.View() {
        @Override
        public void setPresenter(NotebooksContract.Presenter presenter) {
        }

        @Override
        public void refreshSuccess(List<NotebooksInfo> infoList) {
            show(infoList, true);
        }

        @Override
        public void saveNotebookSuccess(SaveNotebookInfo saveNotebookInfo) {
        }

        @Override
        public void deleteSuccess(int position) {
        }

        @Override
        public void error() {
            // The notebook contract's error carries no message, so the text is fixed here.
            FoxToast.showException("搜索失败", Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void setPresenter(NoteContract.Presenter presenter) {
    }

    @Override
    public void refreshSuccess(NotesInfo info) {
        show(info.getRows(), true);
        // For example, 10 rows sets hasMore, while 7 rows or null rows ends paging.
        hasMore = info.getRows() != null && info.getRows().size() == PAGE_SIZE;
    }

    @Override
    public void loadSuccess(NotesInfo info) {
        show(info.getRows(), false);
        hasMore = info.getRows() != null && info.getRows().size() == PAGE_SIZE;
    }

    @Override
    public void deleteSuccess(int position) {
    }

    @Override
    public void getShareSuccess(NoteShareInfo info) {
    }

    @Override
    public void renameSuccess(int position, String newName) {
    }

    @Override
    public void moveSuccess() {
    }

    @Override
    public void error(String msg) {
        FoxToast.showException(msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only one presenter was built, so only that one is cleared; the other field is null.
        if (searchNotes) {
            notesPresenter.clearTask();
        } else {
            notebooksPresenter.clearTask();
        }
    }
}
