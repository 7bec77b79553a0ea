/*
 * Drives a collaboration group's note list: fetching the group's notes, deleting a note and
 * renaming a note, each as a background task tracked by TaskManager. Every operation follows the
 * same sequence. It cancels and unregisters the previous task of that kind if it is still running,
 * then creates a new task, registers it, attaches a listener and starts it. Delete and rename
 * tasks yield a Boolean: true calls the matching success method, false shows a plain failure
 * message, and a TaskException shows a message that mentions an exception. clearTask detaches the
 * view and cancels all three tasks.
 */
package com.belterix.lzxnote.group.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.group.contract.GroupNoteContract;
import com.belterix.lzxnote.group.task.GetGroupNotesTask;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.note.task.NoteDeleteTask;
import com.belterix.lzxnote.note.task.NoteRenameTask;

/**
 * GroupNotesPresenter
 * Description: 协作组笔记列表Presenter
 */
public class GroupNotesPresenter implements GroupNoteContract.Presenter {

    private GroupNoteContract.View view;
    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * One field per operation, so a fetch, a delete and a rename can run side by side, while only
     * the latest task of each kind is tracked.
     */
    GetGroupNotesTask getGroupNotesTask;
    NoteDeleteTask noteDeleteTask;
    NoteRenameTask noteRenameTask;

    public GroupNotesPresenter(GroupNoteContract.View view) {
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
    public void delete(String noteId) {
        // Deleting a second note while the first delete is still RUNNING cancels the earlier
        // request before the new noteId is sent.
        if (noteDeleteTask != null && noteDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            noteDeleteTask.cancelTask();
            taskManager.deleteObserver(noteDeleteTask);
        }
        noteDeleteTask = new NoteDeleteTask(noteId);
        taskManager.addObserver(noteDeleteTask);
        noteDeleteTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The Boolean is unboxed here. A false result reaches view.error without any
                // exception having been raised.
                if (result) {
                    view.deleteSuccess();
                }else {
                    view.error("删除失败");
                }
            }

            @Override
            public void onFailed(TaskException exception) {
                // This text differs from the one for a false result, so the view shows a different
                // message for a thrown TaskException than for a plain failure.
                view.error("删除失败,出现异常");
            }
        });
        noteDeleteTask.asynExecute();
    }

    @Override
    public void renameNote(String noteId, String noteName) {
        if (noteRenameTask != null && noteRenameTask.getStatus() == AsyncTask.Status.RUNNING) {
            noteRenameTask.cancelTask();
            taskManager.deleteObserver(noteRenameTask);
        }
        // The note id and the new name are both fixed in the task when it is built. A later rename
        // with another name replaces a still-running one rather than queuing after it.
        noteRenameTask = new NoteRenameTask(noteId, noteName);
        taskManager.addObserver(noteRenameTask);
        noteRenameTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    view.renameSuccess();
                }else {
                    view.error("重命名失败");
                }
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("重命名失败,出现异常");
            }
        });
        noteRenameTask.asynExecute();
    }

    @Override
    public void share() {

    }

    @Override
    public void getGroupNotes(String groupId) {
        // This follows the same replace-if-running rule as delete and rename, so a PENDING or
        // FINISHED fetch task is overwritten without a cancelTask call.
        if (getGroupNotesTask != null && getGroupNotesTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupNotesTask.cancelTask();
            taskManager.deleteObserver(getGroupNotesTask);
        }
        getGroupNotesTask = new GetGroupNotesTask(groupId);
        taskManager.addObserver(getGroupNotesTask);
        getGroupNotesTask.setTaskListener(new BaseTask.TaskListener<NotesInfo>() {
            @Override
            public void onSuccess(NotesInfo notesInfo) {
                // The NotesInfo reaches the view exactly as the task returned it, with no null
                // check at this level.
                view.loadGroupNoteSuccess(notesInfo);
            }

            @Override
            public void onFailed(TaskException exception) {
                view.error("获取笔记列表失败");
            }
        });
        getGroupNotesTask.asynExecute();
    }

    @Override
    public void clearTask() {
        // Every task created so far is cancelled and unregistered regardless of its status, and
        // the view reference is released before that.
        view = null;
        if (getGroupNotesTask != null) {
            getGroupNotesTask.cancelTask();
            taskManager.deleteObserver(getGroupNotesTask);
        }
        if (noteDeleteTask != null) {
            noteDeleteTask.cancelTask();
            taskManager.deleteObserver(noteDeleteTask);
        }
        if (noteRenameTask != null) {
            noteRenameTask.cancelTask();
            taskManager.deleteObserver(noteRenameTask);
        }
    }
}
