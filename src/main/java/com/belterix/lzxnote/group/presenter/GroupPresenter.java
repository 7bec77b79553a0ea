/*
 * Fetches the list of collaboration groups and deletes a group by id for a GroupContract view,
 * each through a background task registered with TaskManager. Both requests use the same steps. If
 * the previous task of that kind is RUNNING, it is cancelled and removed from the manager, and
 * then a new task is created, added, given a listener and executed. The listener turns the task's
 * outcome into a view callback or a fixed error message. clearTask releases the view and stops
 * whatever tasks exist.
 */
package com.belterix.lzxnote.group.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.group.contract.GroupContract;
import com.belterix.lzxnote.group.task.DeleteGroupTask;
import com.belterix.lzxnote.group.task.GetGroupTask;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;

import java.util.List;

/**
 * GroupPresenter
 * Description: 协作组列表Presenter
 */
public class GroupPresenter implements GroupContract.Presenter {

    /**
     * Both task fields are replaced on each request. clearTask cancels them.
     */
    private GroupContract.View view;
    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * Built with no arguments, so the list request carries no parameters from this presenter.
     */
    GetGroupTask getGroupTask;
    DeleteGroupTask deleteGroupTask;

    public GroupPresenter(GroupContract.View view) {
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
    public void getGroupList() {
        // The status check stops two list fetches from being tracked at once. A fetch that is
        // already FINISHED is just replaced.
        if(getGroupTask != null && getGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupTask.cancelTask();
            taskManager.deleteObserver(getGroupTask);
        }
        getGroupTask = new GetGroupTask();
        taskManager.addObserver(getGroupTask);
        getGroupTask.setTaskListener(new BaseTask.TaskListener<List<GroupInfo>>() {
            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                // The list is forwarded unchanged; an empty or null list is not checked here and
                // goes to loadGroupSuccess like any other.
                view.loadGroupSuccess(groupInfos);
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("获取协作组列表失败");
            }
        });
        getGroupTask.asynExecute();
    }

    @Override
    public void deleteGroup(String groupId) {
        if(deleteGroupTask != null && deleteGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteGroupTask.cancelTask();
            taskManager.deleteObserver(deleteGroupTask);
        }
        deleteGroupTask = new DeleteGroupTask(groupId);
        taskManager.addObserver(deleteGroupTask);
        deleteGroupTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A true result calls deleteGroupSuccess, and false falls through to the same
                // message used for an exception.
                if (result) {
                    view.deleteGroupSuccess();
                }else {
                    view.error("删除失败");
                }
            }

            @Override
            public void onFailed(TaskException exception) {
                // This is the same text as the false branch above, so the view receives identical
                // errors for a false result and a TaskException.
                view.error("删除失败");
            }
        });
        deleteGroupTask.asynExecute();
    }

    @Override
    public void clearTask() {
        // Drops the view, then cancels and unregisters both tasks if they were ever created,
        // whether or not they are still running.
        view = null;
        if (getGroupTask != null) {
            getGroupTask.cancelTask();
            taskManager.deleteObserver(getGroupTask);
        }
        if (deleteGroupTask != null) {
            deleteGroupTask.cancelTask();
            taskManager.deleteObserver(deleteGroupTask);
        }
    }
}
