/*
 * Lists the user's notebooks so that one can be picked as the target of a note move, and lets the
 * user create a new notebook. NotebooksPresenter loads the list on start and on each pull refresh,
 * and answers through refreshSuccess, saveNotebookSuccess or error. Tapping a row posts a
 * TYPE_CHOOSE_MOVE_PATH event with the notebook id and closes the screen, and a subscriber such as
 * NoteListFragment then does the move. Leaving with back or up posts nothing.
 */
package com.belterix.lzxnote.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.BaseActivity;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;
import com.belterix.lzxnote.note.contract.NotebooksContract;
import com.belterix.lzxnote.note.presenter.NotebooksPresenter;
import com.belterix.lzxnote.utils.DateUtils;
import com.belterix.lzxnote.utils.FoxToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoteMoveActivity extends BaseActivity implements NotebooksContract.View {

    /**
     * The activity itself, used as the context for the layout manager, dialogs and row inflation.
     */
    private Activity activity;
    private View empty_view;
    private NoteFolderAdapter mAdapter;
    /**
     * Rows the adapter reads. refreshSuccess fills this same list in place, since the adapter
     * holds no copy.
     */
    private List<NotebooksInfo> data = new ArrayList<>();
    private XRecyclerView recyclerView;
    private EditText input;

    private NotebooksContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_move);
        activity = this;
        presenter = new NotebooksPresenter(this);
        empty_view = findViewById(R.id.empty_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView .setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull refresh stays off until refreshSuccess or error, so refreshes cannot
                // overlap.
                recyclerView.setPullRefreshEnabled(false);
                presenter.getNotebooks("", "desc", "createTime");
            }

            @Override
            public void onLoadMore() {

            }
        });
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        mAdapter = new NoteFolderAdapter();
        recyclerView.setAdapter(mAdapter);
        // The first load shows a loading dialog instead of the pull indicator, and refreshSuccess
        // or error hides it.
        showLoadingDialog();
        presenter.getNotebooks("", "desc", "createTime");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_move_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_create: {
                showCreateFolder();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCreateFolder() {
        AlertDialog dialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.create_folder)
                .setView(R.layout.dialog_input)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // input is the field set when this dialog was shown. The name is sent as
                        // typed, even when empty.
                        presenter.saveNotebook(null, input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        // The dialog's layout exists only after show(), so the EditText is looked up afterwards.
        input = (EditText) dialog.getWindow().findViewById(R.id.editText);
        input.setHint(R.string.new_notebooks_tips);
        // Caps a notebook name at 15 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    @Override
    public void setPresenter(NotebooksContract.Presenter presenter) {

    }

    @Override
    public void refreshSuccess(List<NotebooksInfo> result) {
        hideLoadingDialog();
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
        if(result != null) {
            // Cleared only when a list arrives, so a null result keeps the old rows.
            data.clear();
            data.addAll(result);
            if(result.size() == 0) {
                empty_view.setVisibility(View.VISIBLE);
            } else {
                empty_view.setVisibility(View.GONE);
            }
        }
        // Redrawn in every case, including a null result.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void saveNotebookSuccess(SaveNotebookInfo result) {
        // Reloads through onRefresh so the new notebook appears in the list.
        recyclerView.refresh();
        FoxToast.showToast("笔记本创建成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void deleteSuccess(int position) {

    }

    @Override
    public void error() {
        // Ends both loading states without showing any message.
        hideLoadingDialog();
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearTask();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView text2;
        View viewRoot;

        private ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.title);
            text2 = (TextView) itemView.findViewById(R.id.date);
            viewRoot = itemView.findViewById(R.id.view_root);
        }
    }

    private class NoteFolderAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_note_folder, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final NotebooksInfo item = data.get(position);
            holder.text1.setText(item.getName());
            // updateTime is in seconds and is scaled to milliseconds for formatting, so 1000
            // becomes 1000000.
            holder.text2.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.getUpdateTime() * 1000L));
            holder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted from the main thread, so a main-thread EventBus subscriber gets the
                    // id before finish() runs.
                    EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_CHOOSE_MOVE_PATH, item.getId()));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
