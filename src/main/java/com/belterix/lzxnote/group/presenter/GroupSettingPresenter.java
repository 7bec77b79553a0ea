/*
 * Backs a group settings screen with three background operations. It loads a group's member list,
 * creates a group from name, notice, member id and name strings and a portrait id, and uploads an
 * avatar file. Each uses the same sequence: cancel and unregister the previous task of that kind
 * if it is RUNNING, then create, register, attach a listener and execute a new task. The upload's
 * filePath is never given to the task. The listener captures it and passes it back alongside the
 * UploadInfo on success. clearTask releases the view and cancels all three tasks.
 */
package com.belterix.lzxnote.group.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.group.contract.GroupSettingContract;
import com.belterix.lzxnote.group.task.GetGroupMemberTask;
import com.belterix.lzxnote.group.task.NewGroupTask;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.upload.UploadInfo;
import com.belterix.lzxnote.upload.UploadTask;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * GroupSettingPresenter
 * Description: 协作组设置Presenter
 */
public class GroupSettingPresenter implements GroupSettingContract.Presenter {

    private GroupSettingContract.View view;
    private TaskManager taskManager = TaskManager.getInstance();
    GetGroupMemberTask getGroupMemberTask;
    NewGroupTask newGroupTask;
    /**
     * Holds the latest avatar upload. The cancel-before-replace rule in upLoadAvatar relies on
     * this single field.
     */
    UploadTask uploadTask;

    public GroupSettingPresenter(GroupSettingContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void getGroupMembers(String groupId) {
        if (getGroupMemberTask != null && getGroupMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupMemberTask.cancelTask();
            taskManager.deleteObserver(getGroupMemberTask);
        }
        getGroupMemberTask = new GetGroupMemberTask(groupId);
        taskManager.addObserver(getGroupMemberTask);
        getGroupMemberTask.setTaskListener(new BaseTask.TaskListener<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
                // A null list is treated as a failure and gets the same message as a
                // TaskException. An empty list still counts as success and is passed to the view.
                if (groupMemberInfos != null) {
                    view.getGroupMemberSuccess(groupMemberInfos);
                }else {
                    view.error("获取群组成员失败");
                }
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("获取群组成员失败");
            }
        });
        getGroupMemberTask.asynExecute();
    }

    @Override
    public void changeGroupNotice(String groupId, String newNotice) {

    }

    @Override
    public void newGroup(String groupId, String groupName, String groupNotice, String userIdString, String userNameString, String portraitRmId) {
        if (newGroupTask != null && newGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            newGroupTask.cancelTask();
            taskManager.deleteObserver(newGroupTask);
        }
        // All six strings are passed to the task in this order without checks or splitting, so the
        // format of userIdString and userNameString is left to the caller and the task.
        newGroupTask = new NewGroupTask(groupId, groupName, groupNotice, userIdString, userNameString, portraitRmId);
        taskManager.addObserver(newGroupTask);
        newGroupTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // A false result and a thrown exception give different messages: the second
                    // adds the note that an exception occurred.
                    view.newGroupSuccess();
                }else {
                    view.error("操作失败");
                }
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("操作失败,出现异常");
            }
        });
        newGroupTask.asynExecute();
    }

    @Override
    public void upLoadAvatar(String userId, Map<String, File> files, final String filePath) {
        // Only one upload is tracked at a time. A running one is cancelled before the next starts
        // and reported to the view as failed, so only the latest upload's result reaches the view.
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadTask.cancelTask();
            taskManager.deleteObserver(uploadTask);
            view.error("uploadfailed");
        }
        // Only userId and the name-to-File map go into the task; filePath stays in this
        // presenter's listener.
        uploadTask = new UploadTask(userId, files);
        taskManager.addObserver(uploadTask);
        uploadTask.setTaskListener(new BaseTask.TaskListener<UploadInfo>() {
            @Override
            public void onSuccess(UploadInfo uploadInfo) {
                // Pairs the server-side UploadInfo with the local path the caller supplied, so the
                // view receives both together.
                view.uploadSuccess(uploadInfo,filePath);
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("uploadfailed");
            }
        });
        uploadTask.asynExecute();
    }

    @Override
    public void clearTask() {
        // The view is released first. Then each task that was ever created is cancelled and
        // removed from the manager, even if it has already finished.
        view = null;
        if (getGroupMemberTask != null) {
            getGroupMemberTask.cancelTask();
            taskManager.deleteObserver(getGroupMemberTask);
        }
        if (newGroupTask != null) {
            newGroupTask.cancelTask();
            taskManager.deleteObserver(newGroupTask);
        }
        if (uploadTask != null) {
            uploadTask.cancelTask();
            taskManager.deleteObserver(uploadTask);
        }
    }
}
