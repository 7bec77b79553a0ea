/*
 * Shows the notes of one notebook as a paged list and lets the user open, share, rename, move or
 * delete a note. The list's pull refresh and load-more ask NotesPresenter for pages, passing
 * notebookId, which may be null. The presenter answers through the NoteContract.View callbacks
 * below, which keep data, page and the list's loading state in step. Rename and delete record the
 * note's id before calling the presenter, and move records it before opening NoteMoveActivity,
 * whose choice comes back as an EventBus event. The fragment registers with EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.belterix.lzxnote.note;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.CustomPopWindow;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.note.bean.NoteShareInfo;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.note.contract.NoteContract;
import com.belterix.lzxnote.note.presenter.NotesPresenter;
import com.belterix.lzxnote.share.FleafShareUtils;
import com.belterix.lzxnote.share.ShareConstants;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.utils.UIhelper;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListFragment extends Fragment implements NoteContract.View {

    /**
     * Milliseconds for the slide-in and slide-out of the long-press menu.
     */
    private static final int ANIMATION_IN_TIME = 300;
    private static final int ANIMATION_OUT_TIME = 300;

    private Animation animHide;
    private Animation animShow;

    /**
     * Rows the adapter shows. refreshSuccess replaces this reference with the list from the
     * result, and loadSuccess appends to whatever list it then holds.
     */
    private List<NoteItem> data = new ArrayList<>();
    private NoteAdapter mAdapter;
    private XRecyclerView recyclerView;
    private EditText input;
    private View emptyView;

    private NoteContract.Presenter presenter;
    /**
     * One-based page number of the last page shown. A refresh resets it to 1, and each load-more
     * asks for the next page and increments it once that page arrives.
     */
    private int page;
    /**
     * Rows asked for per request. A reply that holds fewer rows than this is taken to be the last
     * page.
     */
    private int pageSize = 10;
    private String notebookId;
    private String notebookName;
    /**
     * Id of the note chosen for moving, or null if none has been chosen. It is read when
     * NoteMoveActivity reports the target notebook, and cleared when this list shows again, so a
     * move started later from another screen moves nothing here.
     */
    private String moveNoteId;
    /**
     * Ids of the notes whose delete and rename replies are awaited; the presenter runs one of each
     * kind at a time. A refresh can move their rows, so the replies find them by id.
     */
    private String deleteNoteId, renameNoteId;

    /**
     * Share SDK handles, created once in onCreate. shareUtils is given wxApi and mTencent, and
     * shareHandler sends the Weibo message.
     */
    private IWXAPI wxApi;
    private Tencent mTencent;
    private FleafShareUtils shareUtils;
    private WbShareHandler shareHandler;

    /**
     * Callers pass the notebook id and name under "key_notebook_id" and "key_notebook_name", which
     * onCreate reads.
     */
    public static NoteListFragment newInstance(Bundle bundle) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public NoteListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null, and the search and note requests get a null
        // notebook id.
        if(bundle != null) {
            notebookId = bundle.getString("key_notebook_id");
            notebookName = bundle.getString("key_notebook_name");
        }
        // Must be matched by the unregister in onDestroy, or the bus keeps a reference to this
        // fragment.
        EventBus.getDefault().register(this);

        //初始化微信SDK
        wxApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //初始化QQSDK
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
        shareUtils = new FleafShareUtils(getActivity(), wxApi, mTencent);

        //微博分享
        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_list_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty notebook id opens the search with null rather than the id.
        if(StringUtils.isNotEmpty(notebookId)) {
            view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIhelper.showSearchView(getActivity(), notebookId);
                }
            });
        } else {
            view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIhelper.showSearchView(getActivity(), null);
                }
            });
        }
        // The presenter is created here, so its callbacks can only arrive after the views they
        // touch exist.
        presenter = new NotesPresenter(this);
        emptyView = view.findViewById(R.id.empty);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull refresh stays off until refreshSuccess or error, so a second refresh cannot
                // start while one is pending.
                recyclerView.setPullRefreshEnabled(false);
                page = 1;
                presenter.getNotes(notebookId, null, page, pageSize);
            }

            @Override
            public void onLoadMore() {
                // page is raised only in loadSuccess, so after a failed load the next attempt asks
                // for the same page again.
                presenter.getNotes(notebookId, null, page + 1, pageSize);
            }
        });
        // Load-more stays off until the first reply shows a full page.
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new NoteAdapter(getContext(), data);
        mAdapter.setItemClickListener(itemClickListener);
        mAdapter.setLongClickListener(longClickListener);
        recyclerView.setAdapter(mAdapter);
        // Fires onRefresh above, which loads page 1.
        recyclerView.refresh();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            // The adapter position is one past the index in data, because XRecyclerView puts its
            // refresh header at position 0.
            NoteItem item = data.get(params.getViewAdapterPosition() - 1);
            //查看
            Intent intent = new Intent(getActivity(), NoteActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, item);
            startActivity(intent);
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            NoteItem item = data.get(params.getViewAdapterPosition() - 1);
            // Rename, move and delete act on this note's id; the index is only handed on.
            showLongClickWindow(v, item, params.getViewAdapterPosition() - 1);
            return true;
        }
    };

    /**
     * Builds a bottom pop-up for one note. Share, rename, move and delete close it; rename and
     * delete first open a confirmation dialog, and move hands over to NoteMoveActivity.
     */
    private void showLongClickWindow(View v, NoteItem item, final int choosePosition) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.note_edit, null);
        final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                .setView(view)
                .size(UIhelper.getScreenWidth(), 0)
                .create();
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(item.getName());
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopWindow.dismiss();
                doShare(v, item.getName(), "教师笔记", item.getId());
            }
        });
        view.findViewById(R.id.rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(item.getId(), choosePosition);
                mCustomPopWindow.dismiss();
            }
        });
        view.findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept until the chosen notebook arrives in onEventReceive, or until onResume
                // clears it.
                moveNoteId = item.getId();
                Intent intent = new Intent(getActivity(), NoteMoveActivity.class);
                startActivity(intent);
                mCustomPopWindow.dismiss();
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item.getId(), choosePosition);
                mCustomPopWindow.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopWindow.dismiss();
            }
        });
        mCustomPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The menu content slides up from below its own height once the window is showing.
        view.startAnimation(getShowAnim());
    }

    /**
     * Built once and cached. It slides the view from its place down by its own height.
     */
    private Animation getDismissAnim() {
        if (null == animHide) {
            animHide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
            animHide.setDuration(ANIMATION_OUT_TIME);
        }
        return animHide;
    }

    /**
     * Built once and cached. Later menus reuse the same animation object.
     */
    private Animation getShowAnim() {
        if (null == animShow) {
            //从底部开始弹出
            animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
            animShow.setDuration(ANIMATION_IN_TIME);
        }
        return animShow;
    }

    private void showRenameDialog(final String noteId, final int position) {
        AlertDialog dialog = (new AlertDialog.Builder(getActivity()))
                .setTitle(R.string.rename_note)
                .setView(R.layout.dialog_input)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        renameNoteId = noteId;
                        // input is the field set in showRenameDialog when this dialog was shown.
                        // Its text goes to the presenter unchecked, so an empty name is sent as
                        // is.
                        presenter.rename(noteId, input.getText().toString(), position);
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        // The dialog_input layout is inflated only when the dialog is shown, so the EditText can
        // be looked up only after show().
        input = (EditText) dialog.getWindow().findViewById(R.id.editText);
        input.setHint(R.string.rename_note_tips);
        // Caps the new name at 30 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
    }

    /**
     * 分享
     */
    private void doShare(View view, final String shareTitle, final String shareContent, final String noteId){
        initShare(view, shareTitle, shareContent, noteId);
    }

    /**
     * 加载分享数据
     */
    private void initShare(View view, final String shareTitle, final String shareContent, final String noteId) {
        // All channels share the same page URL, built from the note id.
        String shareUrl = ShareConstants.buildShareUrl(noteId);
        String imageUrl = ShareConstants.getDefaultLanucherBitmapPath(getActivity());
        shareUtils.doShare(getContext(), view, shareUrl, shareTitle, shareContent, imageUrl);
        // The Weibo choice calls back here, so the message is built only when the user picks
        // Weibo.
        shareUtils.setListener(new FleafShareUtils.weiboShareListener() {
            @Override
            public void weiboShare() {
                sendMultiMessage(shareTitle, shareContent, noteId);
            }
        });
    }

    /**
     * 微博分享
     */
    private void sendMultiMessage(String shareTitle, String shareContent, String noteId){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(shareTitle, shareContent, noteId);
        // Sends the web page object built below through the handler registered in onCreate.
        shareHandler.shareMessage(weiboMessage, false);
    }

    private WebpageObject getWebpageObj(String shareTitle, String shareContent, String noteId) {
        WebpageObject mediaObject = new WebpageObject();
        // Each share gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = "教师笔记";

        // The thumbnail is decoded from the share_default drawable each time.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.share_default);
        mediaObject.setThumbImage(bitmap);

        String shareUrl = ShareConstants.buildShareUrl(noteId);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = shareTitle;
        return mediaObject;
    }

    private void showDeleteDialog(final String noteId, final int position) {
        AlertDialog dialog = (new AlertDialog.Builder(getActivity()))
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.delete_note_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Recorded before the request so that deleteSuccess can find the row by id.
                    deleteNoteId = noteId;
                    presenter.delete(noteId, position);
                }
            })
            .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    @Override
    public void refreshSuccess(NotesInfo result) {
        // Re-enables the pull refresh that onRefresh disabled.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
        // A null row list leaves the current rows and the empty view as they were.
        if(result.getRows() != null) {
            int dataCount = result.getRows().size();
            data = result.getRows();
            mAdapter.setData(data);
            if(dataCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Example with pageSize 10: 10 rows enable load-more, and 7 rows disable it.
            if(dataCount < pageSize) {
                recyclerView.setLoadingMoreEnabled(false);
            } else {
                recyclerView.setLoadingMoreEnabled(true);
            }
        }
    }

    @Override
    public void loadSuccess(NotesInfo result) {
        // Raised even when the reply has no row list. With page 2 and 4 rows, page becomes 3,
        // load-more turns off and the 4 rows are appended.
        page ++;
        recyclerView.loadMoreComplete();
        if(result.getRows() != null) {
            int dataCount = result.getRows().size();
            if(dataCount< pageSize) {
                recyclerView.setLoadingMoreEnabled(false);
                // An empty last page only turns load-more off.
                if(dataCount != 0) {
                    data.addAll(result.getRows());
                    mAdapter.setData(data);
                }
            } else {
                recyclerView.setLoadingMoreEnabled(true);
                data.addAll(result.getRows());
                mAdapter.setData(data);
            }
        }
    }

    @Override
    public void deleteSuccess(int position) {
        FoxToast.showToast("删除成功", Toast.LENGTH_SHORT);
        // Found by id: a refresh that finished since the long press may have moved or dropped the
        // row.
        int index = indexOf(deleteNoteId);
        if (index > -1) {
            data.remove(index);
        }
        // Redrawn even when the id was not found.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void moveSuccess() {
        FoxToast.showToast("移动成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void renameSuccess(int position, String newName) {
        FoxToast.showToast("重命名成功", Toast.LENGTH_SHORT);
        // renameNoteId is set in the rename dialog before the request, so this finds the row that
        // was renamed even if a refresh has moved it.
        int index = indexOf(renameNoteId);
        if (index > -1) {
            data.get(index).setName(newName);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Index of the note in data, or -1 when the list no longer holds it.
     */
    private int indexOf(String noteId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(noteId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void getShareSuccess(NoteShareInfo info) {

    }

    @Override
    public void setPresenter(NoteContract.Presenter presenter) {

    }

    @Override
    public void error(String errormsg) {
        // Either a refresh or a load-more may have failed, so both indicators are ended. page is
        // left as it was.
        recyclerView.setPullRefreshEnabled(true);
        FoxToast.showException(errormsg, Toast.LENGTH_SHORT);
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        switch (event.getType()) {
            case EventConfig.TYPE_CHOOSE_MOVE_PATH: {
                // The event data is the id of the notebook picked in NoteMoveActivity.
                String targetNotebookId = (String) event.getData();
                // Only a move started from this fragment's menu sets moveNoteId, so other
                // subscribers' moves are ignored here.
                if(moveNoteId != null) {
                    presenter.move(moveNoteId ,targetNotebookId);
                }
                break;
            }
            case EventConfig.TYPE_SAVE_NOTE_SUCCESS: {
                // Reloads from page 1 through onRefresh after a note is saved elsewhere.
                recyclerView.refresh();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from NoteMoveActivity: its answer, if any, has arrived by now.
        moveNoteId = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Lets the presenter stop its pending work once the fragment is gone.
        presenter.clearTask();
    }
}
