/*
 * Shows a group's activity feed as a pull-to-refresh list and keeps it current. The group arrives
 * in the fragment arguments. Once the view exists, a GroupMessagePresenter is built, and the
 * list's refresh listener asks it for messages at the timestamp held in updateDate; a separate
 * request loads group details for the title. The presenter answers through the View callbacks,
 * which either prepend rows to the shared data list or clear it first, and the inner adapter draws
 * each row in one of three layouts. EventBus events about saved notes, group creation or note
 * operations reset the timestamp to now and request the feed again.
 */
package com.belterix.lzxnote.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.group.bean.GroupFlowBean;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.group.bean.GroupMessageInfo;
import com.belterix.lzxnote.group.contract.GroupMessageContract;
import com.belterix.lzxnote.group.presenter.GroupMessagePresenter;
import com.belterix.lzxnote.note.EditNoteActivity;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.utils.DateUtils;
import com.belterix.lzxnote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 团队流水
 */
public class GroupFlowFragment extends Fragment implements GroupMessageContract.View{

    /**
     * Taken in onViewCreated; the adapter uses it to load the default avatar drawable.
     */
    private Activity activity;
    private XRecyclerView recyclerView;
    private GroupFlowAdapter mAdapter;
    /**
     * Backs the adapter; each fetched batch is inserted at index 0, so it appears above what is
     * already shown.
     */
    private List<GroupFlowBean> data =new ArrayList<>();
    private GroupMessageContract.Presenter presenter;
    /**
     * Group passed in the arguments; its id keys every presenter request and every intent this
     * fragment starts.
     */
    private GroupInfo groupBean;
    /**
     * Details from getGroupInfo; null until that call succeeds, which gates the settings menu
     * item.
     */
    private GroupInfoInfo groupInfoInfo;
    /**
     * Unix time in seconds sent with each feed request; 0 means no request has been made yet. Each
     * response overwrites it with its own date, so the next pull sends that value.
     */
    private int updateDate;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a GroupInfo under Intent.EXTRA_STREAM; with no arguments this line
        // throws, and with no entry onViewCreated fails on groupBean.
        groupBean = (GroupInfo) getArguments().getSerializable(Intent.EXTRA_STREAM);
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_flow_frag,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity =getActivity();
        // Built directly instead of through setPresenter, and it must exist before refresh below
        // runs.
        presenter =new GroupMessagePresenter(this);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(groupBean.getName());
        //recyclerView
        recyclerView =(XRecyclerView) view.findViewById(R.id.recyclerView);
        // Only pull-to-refresh is used; onLoadMore does nothing.
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager =new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter =new GroupFlowAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The first pull uses the current time in seconds; later pulls reuse the date from
                // the previous response.
                if(updateDate == 0){
                    updateDate=(int) (System.currentTimeMillis() / 1000L);
                }
                presenter.getGroupMessage(groupBean.getId(),updateDate);
                // Pulling stays off until a success or error callback turns it back on, so the
                // user cannot start another pull while this request is pending.
                recyclerView.setPullRefreshEnabled(false);
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Starts the first load through onRefresh above.
        recyclerView.refresh();
        presenter.getGroupInfo(groupBean.getId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_flow_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_setting:
                // Ignored until group details have loaded, though the item is still reported as
                // handled.
                if(groupInfoInfo!=null){
                    Intent intent = new Intent(getActivity(), GroupCreatorActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("key_group_info",groupInfoInfo);
                    bundle.putString("key_group_id",groupBean.getId());
                    bundle.putBoolean("key_is_group_creator",groupBean.isIsCreator());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.action_file:
                // Opens the note editor, passing only the group id.
                Intent intent = new Intent(getActivity(), EditNoteActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("key_group_id",groupBean.getId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Left empty because the presenter is created in onViewCreated.
     */
    @Override
    public void setPresenter(GroupMessageContract.Presenter presenter) {

    }

    @Override
    public void loadGroupInfoSuccess(GroupInfoInfo result) {
        if(result!=null) {
            groupInfoInfo = result;
            // For example, name Team and userNum 5 give Team(5人).
            String title = result.getGroupName() + "(" + result.getUserNum() + "人)";
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void loadGroupMessageSuccess(GroupMessageInfo info) {
        recyclerView.setPullRefreshEnabled(true);
        if(info !=null) {
            // A response whose date equals the one requested clears the list and leaves pulling
            // off. Any other date prepends the rows and keeps pulling on, and the next pull sends
            // that date. For example, requesting 1000 and receiving 1000 replaces the list;
            // receiving 900 prepends, and the next request sends 900.
            if(info.getDate() == updateDate) {
                recyclerView.setPullRefreshEnabled(false);
                data.clear();
            }
            updateDate =info.getDate();
            // Keeps the order of getRows within the batch.
            data.addAll(0,info.getRows());
            mAdapter.notifyDataSetChanged();
        }
        // Runs even when info is null, so the refresh indicator always stops.
        recyclerView.refreshComplete();
    }

    @Override
    public void error(String errormsg) {
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.refreshComplete();
    }

    /**
     * Uses getItemViewType to choose the layout: 0 puts other users' entries on the left layout, 1
     * puts the current user's on the right, and 2 puts group notices in the center.
     */
    private class GroupFlowAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if(viewType==0) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_flow_left, parent, false);
            }
            else if(viewType==1) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_flow_right, parent, false);
            }else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_flow_center, parent, false);
            }
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final GroupFlowBean item =data.get(position);
            // Types 0 and 1 share this branch: a user's note action with avatar, note name and a
            // tap target.
            if(getItemViewType(position)!=2) {
                // findViewById returns null when the inflated layout has no such view, hence the
                // check.
                if(holder.nameText !=null) {
                    holder.nameText.setText(item.getName());
                }
                holder.noteNameText.setText(item.getContent());
                // Times are in seconds; the long multiply gives milliseconds without int overflow.
                holder.timeText.setText(DateUtils.getDateToStr(item.getTime() * 1000L));
                // Types 3, 4 and 5 label a created, modified or deleted note.
                if(data.get(position).getType()==3){
                    holder.desText.setText("创建了笔记");
                }else if(data.get(position).getType()==4){
                    holder.desText.setText("修改了笔记");
                }else if(data.get(position).getType()==5){
                    holder.desText.setText("删除了笔记");
                }
                if(StringUtils.isNotEmpty(item.getAvatar())) {
                    // Loads the avatar as a center-cropped bitmap; the custom target wraps it in a
                    // circular drawable before showing it.
                    Glide.with(getContext()).load(item.getAvatar())
                    .asBitmap().centerCrop().placeholder(R.drawable.ic_default_account)
                    .into(new BitmapImageViewTarget(holder.itemChatPhoto) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.itemChatPhoto.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }else{
                    holder.itemChatPhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_account));
                }
                // Tapping the note area opens NoteActivity, flagged as coming from the group chat
                // and keyed by the group id and the row id.
                holder.itemChatFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NoteActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("key_from_group",true);
                        bundle.putBoolean("key_from_group_chat",true);
                        bundle.putString("key_group_id",groupBean.getId());
                        bundle.putString("key_group_chat_note_id",item.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }else{
                // Type 7 prefixes the content with a group-rename label; other notice types show
                // their content unchanged.
                if(data.get(position).getType()==7){
                    holder.desText.setText("修改协作组名为："+item.getContent());
                }else {
                    holder.desText.setText(item.getContent());
                }
                holder.timeText.setText(DateUtils.getDateToStr(item.getTime() * 1000L));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Types 1, 2, 6 and 7 are notices drawn in the center. Every other type is placed by
            // comparing the row's user id with the logged-in host's: for example, a type 3 row
            // from the current user returns 1, the right layout.
            if(data.get(position).getType()!=1&&data.get(position).getType()!=2&&data.get(position).getType()!=6&&data.get(position).getType()!=7){
                return data.get(position).getUserId().equals(AppContext.getInstance().getHost().getUserId())?1:0;
            }else {
                return 2;
            }
        }
    }

    /**
     * Holds whichever views the chosen layout has; a field whose id is absent stays null.
     * avatarImg and itemChatPhoto look up the same id.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView avatarImg;
        TextView timeText;
        TextView nameText;
        TextView desText;
        TextView noteNameText;
        View  itemChatFile;
        ImageView itemChatPhoto;

        private ViewHolder(View itemView) {
            super(itemView);
            avatarImg=(ImageView)itemView.findViewById(R.id.item_chat_photo);
            timeText =(TextView)itemView.findViewById(R.id.chat_time_mark);
            nameText = (TextView) itemView.findViewById(R.id.item_chat_message_name);
            desText =(TextView)itemView.findViewById(R.id.item_chat_message_des);
            noteNameText=(TextView)itemView.findViewById(R.id.tv_file_name);
            itemChatFile=itemView.findViewById(R.id.item_chat_file);
            itemChatPhoto=(ImageView)itemView.findViewById(R.id.item_chat_photo);
        }
    }

    /**
     * Delivered on the main thread, so it can call the presenter and touch views directly. Each
     * handled event resets updateDate to now before requesting the feed; group creation also
     * reloads the details so the title's member count updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        switch (event.getType()) {
            case EventConfig.TYPE_SAVE_NOTE_SUCCESS:
                updateDate=(int) (System.currentTimeMillis() / 1000L);
                presenter.getGroupMessage(groupBean.getId(),updateDate);
                break;
            case EventConfig.TYPE_GROUP_CREATE_SUCCESS:
                updateDate=(int) (System.currentTimeMillis() / 1000L);
                presenter.getGroupMessage(groupBean.getId(),updateDate);
                presenter.getGroupInfo(groupBean.getId());
                break;
            case EventConfig.TYPE_GROUP_NOTE_OPERATE_SUCCESS:
                updateDate=(int) (System.currentTimeMillis() / 1000L);
                presenter.getGroupMessage(groupBean.getId(),updateDate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears presenter work, then removes the registration made in onCreate so no further
        // events reach this fragment.
        presenter.clearTask();
        EventBus.getDefault().unregister(this);
    }
}
