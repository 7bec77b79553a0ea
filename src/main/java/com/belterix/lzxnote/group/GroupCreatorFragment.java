/*
 * Form for creating a group or, when a group id is given, managing one: name, notice, a circular
 * avatar and a flow of member tags. Members come either from the presenter's getGroupMembers
 * callback or from a TYPE_CHOOSE_CONTACTS event after the contacts picker. Each source replaces
 * memberInfos and then refreshes the tag adapter. Choosing an avatar saves the cropped bitmap to a
 * file and uploads it, with uploadCount counting pending uploads. The confirm action validates the
 * form, retries each second while uploads are pending, and then calls newGroup. On success it
 * posts TYPE_GROUP_CREATE_SUCCESS and finishes the host activity.
 */
package com.belterix.lzxnote.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.BaseFragment;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.group.contract.GroupSettingContract;
import com.belterix.lzxnote.group.presenter.GroupSettingPresenter;
import com.belterix.lzxnote.platcontacts.PlatContactsSelectActivity;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;
import com.belterix.lzxnote.upload.UploadInfo;
import com.belterix.lzxnote.utils.BitmapUtils;
import com.belterix.lzxnote.utils.CollectionUtils;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.widget.tag.FlowLayout;
import com.belterix.lzxnote.widget.tag.TagAdapter;
import com.belterix.lzxnote.widget.tag.TagFlowLayout;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupCreatorFragment extends BaseFragment implements GroupSettingContract.View {

    /**
     * Filled from the arguments set by GroupCreatorActivity. groupId is null or empty for a new
     * group, and isCreator decides whether the form can be edited and submitted.
     */
    private GroupInfoInfo groupInfoInfo;
    private String groupId;
    private boolean isCreator;

    private EditText etGroupName,etGroupNotice;
    private TagFlowLayout tagLayout;
    private ImageView ivAddMember;
    private ImageView avatarImg;

    private TagAdapter mAdapter;
    private GroupSettingPresenter presenter;

    private Resources res;
    private Activity activity;
    /**
     * portraitRmId stays null until an avatar upload succeeds, so createGroup sends null when no
     * new avatar was uploaded.
     */
    private String groupName,groupNotice,portraitRmId;


    /**
     * initView passes this list to the tag adapter, and every change to it is followed by
     * notifyDataChanged.
     */
    List<GroupMemberInfo> memberInfos = new ArrayList<>();
    /**
     * Only used to post the delayed re-checks that wait for an avatar upload to finish. onDestroy
     * removes those still pending.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public GroupCreatorFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus here and unregisters only in onDestroy, so the contacts choice
        // posted while the picker activity covers this fragment is still received.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupInfoInfo = (GroupInfoInfo) getArguments().getSerializable("key_group_info");
            groupId = getArguments().getString("key_group_id");
            isCreator = getArguments().getBoolean("key_is_group_creator");
        }
        res = getResources();
        activity = getActivity();

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu makes the host call onCreateOptionsMenu, which supplies the confirm
        // item.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.group_creator_frag, container, false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_menu, menu);
        // Non-creators cannot submit, so the first item of confirm_menu is hidden.
        if(!isCreator){
            menu.getItem(0).setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_ok:
                checkCanCreate();//是否都成功
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Validates the form, then submits. An empty name ("group name cannot be empty") or an empty
     * member list ("no group members selected yet") hides the dialog and shows an error toast.
     * Otherwise it calls createGroup if no upload is pending, or runs itself again after 1000 ms.
     * For example, one upload that finishes at 2.5 s gives checks at 0, 1, 2 and 3 s, and the
     * group is created on the fourth check.
     */
    private void checkCanCreate(){
        showLoadingDialog();
        if(StringUtils.isEmpty(etGroupName.getText().toString())){
            hideLoadingDialog();
            FoxToast.showException("群名称不能为空",Toast.LENGTH_SHORT);
        }else {
            if(CollectionUtils.isEmpty(memberInfos)){
                hideLoadingDialog();
                FoxToast.showException("还没选择群成员",Toast.LENGTH_SHORT);
            }else {
                // uploadCount is raised before each upload and lowered on success or on the
                // "uploadfailed" error, so zero means no upload is waiting for an answer.
                if(uploadCount==0){
                    createGroup();
                }else {
                    // avatar upload still running, check again later
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkCanCreate();
                        }
                    },1000);
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter is created for each view, and onDestroy calls clearTask on it.
        presenter = new GroupSettingPresenter(this);
        etGroupName = (EditText) view.findViewById(R.id.et_group_name);
        etGroupNotice = (EditText) view.findViewById(R.id.et_group_notice);
        tagLayout = (TagFlowLayout) view.findViewById(R.id.tagLayout);
        avatarImg = (ImageView) view.findViewById(R.id.avatar);
        // Input limits are 20 characters for the name and 100 for the notice.
        etGroupName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etGroupNotice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // An existing avatar is loaded only when the passed group info carries one; otherwise the
        // image set by the layout stays.
        if(groupInfoInfo!=null && StringUtils.isNotEmpty(groupInfoInfo.getAvatar())){
            Glide.with(getContext()).
                    load(groupInfoInfo.getAvatar())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_contact)
                    .into(new BitmapImageViewTarget(avatarImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        ivAddMember = (ImageView) view.findViewById(R.id.iv_add_member);
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These options live on the picker singleton, so they are set before every open
                // and cropping is switched back off in onDestroy. Together they ask for one image
                // with a circular crop.
                PictureConfig.getInstance().options.setEnableCrop(true);
                PictureConfig.getInstance().options.setMaxSelectNum(1);
                PictureConfig.getInstance().options.setCircularCut(true);

                PictureConfig.getInstance().openPhoto(getActivity(), new PictureConfig.OnSelectResultCallback() {
                    @Override
                    public void onSelectSuccess(List<LocalMedia> resultLis) {
                        // Only the first result is used, which matches the selection limit of 1.
                        // Its cut path, the cropped file, is loaded through a file URI.
                        Glide.with(getContext()).
                                load("file:///"+resultLis.get(0).getCutPath())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable.ic_default_contact)
                                .into(new BitmapImageViewTarget(avatarImg) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(res, resource);
                                        circularBitmapDrawable.setCircular(true);
                                        avatarImg.setImageDrawable(circularBitmapDrawable);

                                        // The shown bitmap is saved under a timestamped name, and
                                        // the code below looks for that path with ".png" appended.
                                        String path = FileUtils.buildFilePath() + System.currentTimeMillis();
                                        BitmapUtils.saveBitmap(resource.copy(resource.getConfig(), false),path);
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Map<String, File> fileMap = new HashMap<>();
                                        File file = new File(path + ".png");
                                        // If the file is still missing after the 500 ms pause, no
                                        // upload starts and uploadCount is unchanged.
                                        if (file.exists()) {
                                            fileMap.put("uploadfile", file);
                                            // The counter is raised before the request, so a
                                            // confirm tapped meanwhile waits for this upload. The
                                            // file is sent under the form field name "uploadfile".
                                            uploadCount++;
                                            presenter.upLoadAvatar(AppContext.getInstance().getHost().getUserId(), fileMap, path + ".png");
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onSelectSuccess(LocalMedia entity) {

                    }
                });
            }
        });
        // Existing members are fetched only when managing a group, and getGroupMemberSuccess then
        // replaces the list.
        if(StringUtils.isNotEmpty(groupId)){
            presenter.getGroupMembers(groupId);
        }
        initView();
    }

    /**
     * Fills name and notice from the passed group info and builds the member tags over
     * memberInfos. It also wires the add-member button and, for non-creators, locks the form.
     */
    private void initView(){
        if(groupInfoInfo!=null){
            etGroupName.setText(groupInfoInfo.getGroupName());
            etGroupNotice.setText(groupInfoInfo.getGroupNotice());
        }
        mAdapter = new TagAdapter<GroupMemberInfo>(memberInfos) {
            @Override
            public View getView(FlowLayout parent, final int position, final GroupMemberInfo info) {
                float tvFontSize = res.getDimensionPixelSize(R.dimen.font_h4);
                int paddingTv = res.getDimensionPixelSize(R.dimen.padding_middle);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(paddingTv, 0, 0, 0);

                TextView tv = new TextView(getActivity());
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(lp);
                tv.setTextColor(res.getColor(R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvFontSize);
                tv.setPadding(paddingTv, 0, paddingTv, 0);
                tv.setText(info.getName());
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("确定移除此人吗？")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        memberInfos.remove(position);
                                        mAdapter.notifyDataChanged();
                                    }
                                }).setNegativeButton(R.string.cancel, null).create();
                        dialog.show();
                        return false;
                    }
                });
                return tv;
            }
        };
        tagLayout.setAdapter(mAdapter);
        ivAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlatContactsSelectActivity.class);
                Bundle bundle = new Bundle();
                // Current members are passed as the preselection only when there are any.
                // startActivity returns no result, so the choice comes back through onEventReceive
                // as a TYPE_CHOOSE_CONTACTS event.
                if (memberInfos.size() > 0) {
                    bundle.putSerializable("selectInfo", (Serializable) memberInfos);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // This runs after the listeners are set. setOnClickListener makes a view clickable, so
        // setClickable(false) must come after it to take effect.
        if(!isCreator){
            etGroupName.setEnabled(false);
            etGroupNotice.setEnabled(false);
            ivAddMember.setVisibility(View.GONE);
            avatarImg.setClickable(false);
        }

    }

    /**
     * Number of avatar uploads started but not yet answered; checked only by checkCanCreate.
     */
    private int uploadCount = 0;
    /**
     * Joins member ids and names with commas and no trailing comma. For members A (id 7) and B (id
     * 9) it sends "7,9" and "A,B". groupId is passed as is, which is null or empty when creating.
     */
    private void createGroup(){
        groupName = etGroupName.getText().toString();
        groupNotice = etGroupNotice.getText().toString();

        String userIds = "";
        String usernames = "";
        for(int i=0;i<memberInfos.size();i++){
            if(i==memberInfos.size()-1){
                userIds += memberInfos.get(i).getId();
                usernames += memberInfos.get(i).getName();
            }else {
                userIds += memberInfos.get(i).getId()+",";
                usernames += memberInfos.get(i).getName()+",";
            }
        }
        presenter.newGroup(groupId,groupName,groupNotice,userIds,usernames,portraitRmId);
    }


    @Override
    public void onDestroy() {
        // Cancels presenter work and removes pending retries, so checkCanCreate cannot run after
        // destruction. It also turns picker cropping off and unregisters the EventBus registration
        // made in onCreate.
        super.onDestroy();
        presenter.clearTask();
        mHandler.removeCallbacksAndMessages(null);
        PictureConfig.getInstance().options.setEnableCrop(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(GroupSettingContract.Presenter presenter) {

    }

    @Override
    public void getGroupMemberSuccess(List<GroupMemberInfo> result) {
        if(result!=null){
            memberInfos.clear();
            memberInfos.addAll(result);
            mAdapter.notifyDataChanged();
        }
    }

    @Override
    public void changeGroupNoticeSuccess() {

    }

    @Override
    public void newGroupSuccess() {
        hideLoadingDialog();
        FoxToast.showToast("操作成功",Toast.LENGTH_SHORT);
        EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_GROUP_CREATE_SUCCESS));
        getActivity().finish();

    }

    @Override
    public void uploadSuccess(UploadInfo result,String filePath) {
        uploadCount--;
        portraitRmId = result.getId();
    }

    @Override
    public void error(String errormsg) {
        hideLoadingDialog();
        if(errormsg.equals("uploadfailed")){
            uploadCount--;
        }else {
            FoxToast.showException(errormsg,Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        switch (event.getType()){

            case EventConfig.TYPE_CHOOSE_CONTACTS:
                List<TreeNodeDTO> result = (List<TreeNodeDTO>) event.getData();
                memberInfos.clear();
                if(!CollectionUtils.isEmpty(result)){
                    GroupMemberInfo info;
                    for(TreeNodeDTO dto:result){
                        info = new GroupMemberInfo();
                        info.setId(dto.getUserId());
                        info.setName(dto.getText());
                        memberInfos.add(info);
                    }
                }
                mAdapter.notifyDataChanged();
                break;

            default:
                break;
        }
    }
}
