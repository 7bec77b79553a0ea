/*
 * Shows the user's notebooks in a pull-to-refresh list and lets the user create, rename, delete,
 * sort and search them. Every data operation goes through the presenter built in onViewCreated.
 * Its callbacks either replace the list or start another refresh, so the screen always reloads
 * from the presenter rather than editing rows locally. Each refresh sends the current order and
 * orderBy fields, which the sort popup changes. Pulling to refresh is switched off while a request
 * is pending and switched back on in refreshSuccess or error.
 */
package com.belterix.lzxnote.note;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belterix.lzxnote.CustomPopWindow;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;
import com.belterix.lzxnote.note.contract.NotebooksContract;
import com.belterix.lzxnote.note.presenter.NotebooksPresenter;
import com.belterix.lzxnote.search.NoteSearchFolderActivity;
import com.belterix.lzxnote.utils.DateUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.UIhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the View side of NotebooksContract: it forwards user actions to the presenter and
 * redraws when the presenter reports back.
 */
public class NoteFolderFragment extends Fragment implements NotebooksContract.View {

    private XRecyclerView recyclerView;
    private EditText input;
    private NotebooksContract.Presenter presenter;
    /**
     * The adapter reads this field directly, so assigning a new list and then calling
     * notifyDataSetChanged is enough to redraw every row.
     */
    private List<NotebooksInfo> data = new ArrayList<>();
    private NoteFolderAdapter mAdapter;

    /**
     * Durations are in milliseconds, as TranslateAnimation.setDuration expects.
     */
    private static final int ANIMATION_IN_TIME = 300;
    private static final int ANIMATION_OUT_TIME = 300;
    private Animation animHide;
    private Animation animShow;
    /**
     * Holds the rename dialog's text field. The confirm handler reads it after the dialog has been
     * shown and this field assigned.
     */
    private EditText input_name;
    /**
     * Built on the first tap of the sort button and reused on later taps, so its listeners are
     * attached only once.
     */
    private CustomPopWindow mCustomPopWindow;
    //排序 asc 正序 desc 倒序
    private String order = "desc";
    //排序字段 文件夹名称(name),更新时间(updateTime),创建时间(createTime)
    private String orderBy = "createTime";

    //倒序
    private static final String ORDER_DESC = "desc";
    //正序
    private static final String ORDER_ASC = "asc";

    private static final String ORDERBY_UPDATETIME = "updateTime";
    private static final String ORDERBY_NAME = "name";
    private static final String ORDERBY_CREATETIME = "createTime";

    /**
     * Each sort field keeps its own toggle. Tapping name gives desc, tapping update time gives
     * desc, and tapping name again gives asc, because switching fields leaves the other toggles as
     * they were.
     */
    boolean sortUpdateTimeDesc = false;
    boolean sortNameDesc = false;
    boolean sortCreateTimeDesc = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_folder_frag, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && recyclerView != null) {
            // refresh() goes through the loading listener set in onViewCreated, so the list is
            // reloaded each time the page becomes visible. A page shown before its view exists
            // loads at the end of onViewCreated.
            recyclerView.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created with the view and released in onDestroyView, so it lives only
        // as long as this view does.
        presenter = new NotebooksPresenter(this);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Blocks a second pull while this request is pending. refreshSuccess and error
                // re-enable it.
                recyclerView.setPullRefreshEnabled(false);
                // Sends the current sort direction and field, so a refresh after a sort change
                // returns the list in the new order.
                presenter.getNotebooks("", order, orderBy);
            }

            // Left empty because load-more is switched off just below; the full notebook list
            // arrives in one response.
            @Override
            public void onLoadMore() {
            }
        });
        //获取笔记本数据，不需要分页加载
        recyclerView.setLoadingMoreEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new NoteFolderAdapter();
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.action_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolder();
            }
        });

        view.findViewById(R.id.action_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup content is inflated once, and all three sort rows share
                // sortItemClickListener.
                if (null == mCustomPopWindow) {
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.note_sort, null);
                    contentView.findViewById(R.id.sort_by_alter).setOnClickListener(sortItemClickListener);
                    contentView.findViewById(R.id.sort_by_name).setOnClickListener(sortItemClickListener);
                    contentView.findViewById(R.id.sort_by_create).setOnClickListener(sortItemClickListener);
                    mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                            .setView(contentView)
                            .setAnimationStyle(R.style.popup_anim)
                            .create();

                }

                mCustomPopWindow.showAsDropDown(v);

            }
        });

        view.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NoteSearchFolderActivity.class);
                startActivity(intent);
            }
        });
        if (getUserVisibleHint()) {
            recyclerView.refresh();
        }
    }

    //每次点击同一排序项，在倒序和正序之间切换，首次为倒序
    private View.OnClickListener sortItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, a first tap on the create-time row sets orderBy to createTime, sets
            // sortCreateTimeDesc to true and order to desc; a second tap flips them to false and
            // asc.
            switch (v.getId()) {
                case R.id.sort_by_alter:
                    orderBy = ORDERBY_UPDATETIME;
                    if (sortUpdateTimeDesc) {
                        sortUpdateTimeDesc = false;
                        order = ORDER_ASC;
                    } else {
                        sortUpdateTimeDesc = true;
                        order = ORDER_DESC;
                    }
                    break;
                case R.id.sort_by_name:
                    orderBy = ORDERBY_NAME;
                    if (sortNameDesc) {
                        sortNameDesc = false;
                        order = ORDER_ASC;
                    } else {
                        sortNameDesc = true;
                        order = ORDER_DESC;
                    }
                    break;
                case R.id.sort_by_create:
                    orderBy = ORDERBY_CREATETIME;
                    if (sortCreateTimeDesc) {
                        sortCreateTimeDesc = false;
                        order = ORDER_ASC;
                    } else {
                        sortCreateTimeDesc = true;
                        order = ORDER_DESC;
                    }
                    break;
                default:
                    break;
            }
            // Refreshing here makes the loading listener request the list again with the new order
            // and orderBy. mCustomPopWindow is non-null, because this listener is attached only to
            // that popup's rows.
            recyclerView.refresh();
            mCustomPopWindow.dismiss();
        }
    };

    /**
     * Creates a notebook by saving with a null id. The typed name is read only when confirm is
     * pressed.
     */
    private void showCreateFolder() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_folder)
                .setView(R.layout.dialog_input)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //创建笔记本
                        presenter.saveNotebook(null, input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

        // The lookup comes after show(), because AlertDialog installs a view given by layout id
        // only when the dialog is created, which show() triggers. Earlier, findViewById would not
        // find the field.
        input = (EditText) dialog.getWindow().findViewById(R.id.editText);
        input.setHint(R.string.new_notebooks_tips);
        // Limits the name to 15 characters, the same cap the rename dialog uses.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    /**
     * Uses the same layout as the create dialog but keeps its own field, input_name, and saves
     * with the notebook's id so the existing notebook is renamed.
     */
    private void showRenameDialog(final String notebookId) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_notebook)
                .setView(R.layout.dialog_input)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //重命名
                        presenter.saveNotebook(notebookId, input_name.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

        input_name = (EditText) dialog.getWindow().findViewById(R.id.editText);
        input_name.setHint(R.string.rename_notebooks_tips);
        input_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    /**
     * Asks for confirmation first; cancelling does nothing. Only confirm calls presenter.delete
     * with the id captured when the row was long-pressed.
     */
    private void showDeleteDialog(final String notebookId) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.delete_notebook_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除笔记本
                        presenter.delete(notebookId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    @Override
    public void setPresenter(NotebooksContract.Presenter presenter) {

    }

    @Override
    public void refreshSuccess(List<NotebooksInfo> result) {
        // Ends the refresh indicator and restores pull-to-refresh, which the loading listener
        // switched off when the request began.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        // Replaces the list reference instead of copying into the old list, so the adapter draws
        // from the new result.
        data = result;

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void saveNotebookSuccess(SaveNotebookInfo result) {
        // After a create or rename, the whole list is reloaded so the new name, count and sort
        // position come from the presenter.
        recyclerView.refresh();
    }

    @Override
    public void deleteSuccess(int position) {
        FoxToast.showToast("删除成功", Toast.LENGTH_SHORT);
        // Deleted notebooks disappear through a full reload rather than by removing a row locally.
        recyclerView.refresh();
    }

    @Override
    public void error() {
        // Only resets the refresh state: the previous list stays on screen, and the user can pull
        // to try again.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    /**
     * Caches the title, date and clickable root views of one row so binding does not search the
     * layout again.
     */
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
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_note_folder, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final NotebooksInfo item = data.get(position);
            // Shows the name with the note count in brackets; a notebook named Work holding 3
            // notes reads "Work (3)".
            holder.text1.setText(item.getName() + " (" + item.getNoteCount() + ")");
            // The update time is multiplied by 1000 before formatting, so it is handled as seconds
            // turned into milliseconds; 1500000000 becomes 1500000000000. The 1000L keeps that
            // product in long arithmetic.
            holder.text2.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.getUpdateTime() * 1000L));

            holder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
                    // The detail screen receives the notebook's id and name under these two keys.
                    intent.putExtra("key_notebook_id", item.getId());
                    intent.putExtra("key_notebook_name", item.getName());
                    startActivity(intent);
                }
            });

            holder.viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //如果不是默认笔记本，执行操作和显示对话框
                    if (item.getIsDefault() == 1) return true;

                    final View view = LayoutInflater.from(getContext()).inflate(R.layout.notebook_edit, null);
                    // A new bottom popup is built on each long press and closes over this row's
                    // item, so rename and delete act on the notebook that was pressed.
                    final CustomPopWindow mFolderPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                            .setView(view)
                            .size(UIhelper.getScreenWidth(), 0)
                            .create();
                    TextView textView = (TextView) view.findViewById(R.id.tv_title);
                    textView.setText(item.getName());
                    view.findViewById(R.id.rename).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog opens first and the popup is dismissed after it, so the
                            // menu does not stay behind the dialog.
                            showRenameDialog(item.getId());
                            mFolderPopWindow.dismiss();
                        }
                    });
                    view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getId());
                            mFolderPopWindow.dismiss();
                        }
                    });
                    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFolderPopWindow.dismiss();
                        }
                    });
                    // The popup is anchored at the bottom of the window, and its content slides up
                    // into place using the cached show animation.
                    mFolderPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    view.startAnimation(getShowAnim());

                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

    }

    /**
     * Moves the view down by its own full height, from a y offset of 0 to 1.0 of its height. Built
     * once and cached in animHide.
     */
    private Animation getDismissAnim() {
        if (animHide == null) {
            animHide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);//创建一个向下移动的动画
            animHide.setDuration(ANIMATION_IN_TIME);
        }
        return animHide;
    }

    private Animation getShowAnim() {
        if (animShow == null) {
            // Starts one full view height below its resting place (1.0) and slides up to 0, which
            // makes the bottom popup rise into view.
            animShow = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);//创建一个向上移动的动画
            animShow.setDuration(ANIMATION_OUT_TIME);
        }
        return animShow;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter stop its work when the view goes away. A new presenter is made the
        // next time onViewCreated runs.
        presenter.clearTask();
    }
}
