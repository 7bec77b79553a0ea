/*
 * Shows the user's groups in a pull-to-refresh list, and lets them open a group, delete one they
 * created, create a new one, or switch to the notes or about screen. Loading and deleting go
 * through a GroupPresenter, which reports back through loadGroupSuccess, deleteGroupSuccess or
 * error. These callbacks update groupList, the field the inner adapter reads on every bind. The
 * toolbar avatar comes from a URL cached in shared preferences under key_avatar; when none is
 * cached, a GetUserWhoTask fetches it and caches it there. An EventBus subscription reloads the
 * list when a group is created elsewhere, and onDestroy cancels pending work and unregisters from
 * the bus.
 */
package com.belterix.lzxnote.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belterix.lzxnote.ActivityManager;
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.MainActivity;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.about.AboutActivity;
import com.belterix.lzxnote.common.BaseActivity;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.group.contract.GroupContract;
import com.belterix.lzxnote.group.presenter.GroupPresenter;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.login.GetUserWhoTask;
import com.belterix.lzxnote.login.UserWhoInfo;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMainActivity extends BaseActivity implements View.OnClickListener, GroupContract.View {

    private ImageView ivAvatar;

    private XRecyclerView recyclerview;
    private GroupAdapter mAdapter;

    private GroupContract.Presenter presenter;

    private Activity activity;

    /**
     * Replaced as a whole by loadGroupSuccess and shortened by deleteGroupSuccess; the adapter and
     * both item listeners index into whatever list this field holds at the time.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Id of the group whose delete the user confirmed last, set in the delete dialog. null means
     * none has been chosen.
     */
    private String deleteGroupId;

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's adapter position counts one ahead of groupList, because XRecyclerView
            // puts its refresh header in front of the rows. For example, position 1 maps to
            // groupList index 0.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            int position = params.getViewAdapterPosition();
            GroupInfo groupInfo = groupList.get(position - 1);
            Intent intent = new Intent(GroupMainActivity.this, GroupFlowActivity.class);
            // The whole GroupInfo is passed as an extra so the flow screen does not have to fetch
            // the group again.
            intent.putExtra(Intent.EXTRA_STREAM, groupInfo);
            startActivity(intent);
        }
    };

    private View.OnLongClickListener onItenLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            int position = params.getViewAdapterPosition();
            GroupInfo groupInfo = groupList.get(position - 1);
            // Only the creator of a group is offered deletion; long presses on other groups do
            // nothing.
            if (groupInfo.isIsCreator()) {
                showDeleteDialog(groupInfo.getId());
            }
            // Returning true consumes the long press even when no dialog is shown, so the normal
            // click listener does not also open the group.
            return true;
        }
    };

    private SharedPreferenceUtils sharedPreferenceUtils;
    private TaskManager taskManager = TaskManager.getInstance();
    GetUserWhoTask getUserWhoTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.group_main_act);
        activity = this;
        sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
        // Registration happens before the first refresh, so a group-created event is not missed
        // while this screen exists.
        EventBus.getDefault().register(this);

        // Must exist before recyclerview.refresh() runs below, because onRefresh calls
        // presenter.getGroupList().
        presenter = new GroupPresenter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        findViewById(R.id.noteAction).setOnClickListener(this);

        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);

        recyclerview = (XRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        mAdapter = new GroupAdapter();
        recyclerview.setAdapter(mAdapter);
        // Only pull-to-refresh is used; onLoadMore is left empty because the whole list arrives in
        // one call.
        recyclerview.setLoadingMoreEnabled(false);

        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh stays off until loadGroupSuccess or error turns it back on, so
                // only one load is in flight at a time.
                recyclerview.setPullRefreshEnabled(false);//防止多次刷新
                presenter.getGroupList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Starts the first load by showing the refresh header and invoking onRefresh, the same
        // path a user's pull takes.
        recyclerview.refresh();

        String userAvatar = sharedPreferenceUtils.getString("key_avatar");
        // With no cached URL the avatar is fetched from the server; otherwise the cached URL is
        // drawn straight away and no request is made.
        if (StringUtils.isEmpty(userAvatar)) {
            getUserWho();
        } else {
            Glide.with(activity)
                    .load(userAvatar)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_account)
                    .into(new BitmapImageViewTarget(ivAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the loaded bitmap in a circular drawable so the avatar appears
                            // round; the same pattern is used for group avatars in the adapter.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    private void showDeleteDialog(final String groupId) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.delete_group_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteGroupSuccess removes the row by this id, since the list may be
                        // refreshed before the answer comes.
                        deleteGroupId = groupId;
                        presenter.deleteGroup(groupId);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(this, GroupCreatorActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noteAction:
                // When the caller set the action "detail_page", the notes screen is already
                // underneath, so this screen closes instead of starting another MainActivity.
                // Passing 0,0 turns off the transition animation in both branches.
                if ("detail_page".equals(getIntent().getAction())) {
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    showNoteView();
                }
                break;
            case R.id.iv_avatar:
                showAboutView();
                break;
        }
    }

    private void getUserWho() {
        // A still-running earlier request is cancelled and detached from the TaskManager before a
        // new one replaces it, so only the latest task can set the avatar.
        if (getUserWhoTask != null && getUserWhoTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUserWhoTask.cancelTask();
            taskManager.deleteObserver(getUserWhoTask);
        }
        getUserWhoTask = new GetUserWhoTask();
        taskManager.addObserver(getUserWhoTask);
        getUserWhoTask.setTaskListener(new BaseTask.TaskListener<UserWhoInfo>() {
            @Override
            public void onSuccess(UserWhoInfo userWhoInfo) {
                // A missing user or an empty avatar URL leaves the placeholder in place and caches
                // nothing, so the next launch tries the request again.
                if (userWhoInfo != null && StringUtils.isNotEmpty(userWhoInfo.getAvatar())) {
                    sharedPreferenceUtils.put("key_avatar", userWhoInfo.getAvatar());
                    Glide.with(activity)
                            .load(userWhoInfo.getAvatar())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_account)
                            .into(new BitmapImageViewTarget(ivAvatar) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    ivAvatar.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
            }

            @Override
            public void onFailed(TaskException exception) {

            }
        });
        getUserWhoTask.asynExecute();
    }

    private void showNoteView() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    private void showAboutView() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Binds rows straight from groupList. The positions here are indices into groupList itself,
     * without the header offset the click listeners subtract.
     */
    private class GroupAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Listeners are attached once per created view rather than per bind; they work out the
            // row from the view's layout params when clicked.
            View itemView = getLayoutInflater().inflate(R.layout.item_group_list, parent, false);
            itemView.setOnClickListener(onItemClickListener);
            itemView.setOnLongClickListener(onItenLongClickListener);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            GroupInfo item = groupList.get(position);
            String imgUrl = item.getGroupAvatar();
            // Views are recycled, so each bind starts a new Glide load into the holder's image.
            // The placeholder shows until that load finishes.
            Glide.with(GroupMainActivity.this)
                    .load(imgUrl)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_contact)
                    .into(new BitmapImageViewTarget(holder.avatarImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.avatarImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            holder.nameText.setText(item.getName());
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImg;
        TextView nameText;

        private ViewHolder(View itemView) {
            super(itemView);
            avatarImg = (ImageView) itemView.findViewById(R.id.avatarImg);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
        }
    }

    /**
     * Left empty because onCreate builds the presenter itself and keeps that instance.
     */
    @Override
    public void setPresenter(GroupContract.Presenter presenter) {
    }

    @Override
    public void loadGroupSuccess(List<GroupInfo> result) {
        // Re-enables the pull that onRefresh disabled.
        recyclerview.setPullRefreshEnabled(true);
        // A null result keeps the rows already shown, but the refresh header is still closed
        // below.
        if (result != null) {
            // Replaces the list reference instead of copying into it, so the adapter and listeners
            // read the new list from here on.
            groupList = result;
            mAdapter.notifyDataSetChanged();
        }
        recyclerview.refreshComplete();
    }

    @Override
    public void deleteGroupSuccess() {
        // Removes the row of the group last confirmed for deletion. If no such row is listed, the
        // list is left as is.
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getId().equals(deleteGroupId)) {
                groupList.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Cleared so a later success report without a new confirmation matches no row, because
        // equals on a null argument is false.
        deleteGroupId = null;
    }

    @Override
    public void error(String errormsg) {
        // Same cleanup as a successful load, so the user can pull to try again after the message
        // is shown.
        recyclerview.setPullRefreshEnabled(true);
        recyclerview.refreshComplete();
        FoxToast.showException(errormsg, Toast.LENGTH_SHORT);
    }

    /**
     * Delivered on the main thread because the handler touches the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        switch (event.getType()) {
            case EventConfig.TYPE_GROUP_CREATE_SUCCESS:
                // Reloads through the same onRefresh path, so a newly created group appears
                // without a manual pull.
                recyclerview.refresh();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's requests so they do not call back into this destroyed screen.
        presenter.clearTask();
        // The avatar task exists only if no avatar URL was cached, so it can be null here.
        if (getUserWhoTask != null) {
            getUserWhoTask.cancelTask();
            taskManager.deleteObserver(getUserWhoTask);
        }
        EventBus.getDefault().unregister(this);
    }
}
