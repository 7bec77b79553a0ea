/*
 * Loads a collaboration group's details and its message records for a GroupMessageContract view,
 * running each request as a background task registered with TaskManager. Each kind of request
 * keeps its latest task in a field. A new call first cancels and unregisters the previous task if
 * it is still running, then creates, registers, wires and starts a fresh one. A success result
 * goes straight to the view, and a failure sends a fixed message to view.error. clearTask drops
 * the view and cancels every task created so far.
 */
package com.belterix.lzxnote.group.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.group.bean.GroupMessageInfo;
import com.belterix.lzxnote.group.contract.GroupMessageContract;
import com.belterix.lzxnote.group.task.GetGroupInfoTask;
import com.belterix.lzxnote.group.task.GetGroupMessageTask;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;

/**
 * GroupMessagePresenter
 * Description: 协作组消息记录Presenter
 */
public class GroupMessagePresenter implements GroupMessageContract.Presenter {

    private GroupMessageContract.View view;
    /**
     * Each task is added here before it starts and deleted here when cancelled, so this object
     * tracks the same tasks this presenter holds in its fields.
     */
    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * Package-private and null until the first request; each field holds only the most recent task
     * of its kind.
     */
    GetGroupInfoTask getGroupInfoTask;
    GetGroupMessageTask getGroupMessageTask;

    public GroupMessagePresenter(GroupMessageContract.View view) {
        this.view = view;
        // Hands this presenter back to the view, so view must be non-null and is wired up before
        // construction returns.
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void getGroupInfo(final String groupId) {
        // Only a task in RUNNING status is cancelled and unregistered; a PENDING or FINISHED one
        // is simply overwritten by the new task below.
        if (getGroupInfoTask != null && getGroupInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupInfoTask.cancelTask();
            taskManager.deleteObserver(getGroupInfoTask);
        }
        getGroupInfoTask = new GetGroupInfoTask(groupId);
        // Registration and the listener are both set before asynExecute, so the task is tracked
        // and has its callbacks before any work starts.
        taskManager.addObserver(getGroupInfoTask);
        getGroupInfoTask.setTaskListener(new BaseTask.TaskListener<GroupInfoInfo>() {
            @Override
            public void onSuccess(GroupInfoInfo groupInfoInfo) {
                view.loadGroupInfoSuccess(groupInfoInfo);
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("获取协作组信息失败");
            }
        });
        getGroupInfoTask.asynExecute();
    }

    @Override
    public void getGroupMessage(String groupId, int date) {
        // groupId and date go to the task unchanged; a second call while the first is still
        // running cancels the earlier request instead of running both.
        if (getGroupMessageTask != null && getGroupMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupMessageTask.cancelTask();
            taskManager.deleteObserver(getGroupMessageTask);
        }
        getGroupMessageTask = new GetGroupMessageTask(groupId, date);
        taskManager.addObserver(getGroupMessageTask);
        getGroupMessageTask.setTaskListener(new BaseTask.TaskListener<GroupMessageInfo>() {
            @Override
            public void onSuccess(GroupMessageInfo info) {
                view.loadGroupMessageSuccess(info);
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("获取协作组消息记录失败");
            }
        });
        getGroupMessageTask.asynExecute();
    }

    @Override
    public void clearTask() {
        // The view reference is dropped first; the null checks below test only whether a task was
        // ever created, so finished tasks get cancelTask and deleteObserver too.
        view = null;
        if (getGroupInfoTask != null) {
            getGroupInfoTask.cancelTask();
            taskManager.deleteObserver(getGroupInfoTask);
        }
        if (getGroupMessageTask != null) {
            getGroupMessageTask.cancelTask();
            taskManager.deleteObserver(getGroupMessageTask);
        }
    }
}
