/*
 * Reads and changes a note's edit status through background tasks and reports the results to a
 * NoteEditContract.View. Each operation keeps its latest task in a field. A new request cancels a
 * still-running predecessor, registers the new task with the shared TaskManager, attaches a
 * listener that forwards to the view, and then starts the task. clearTask detaches the view and
 * cancels both tasks, after which the presenter no longer holds a view.
 */
package com.belterix.lzxnote.note.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.note.bean.NoteEditStatusInfo;
import com.belterix.lzxnote.note.contract.NoteEditContract;
import com.belterix.lzxnote.note.task.GetNoteEditStatusTask;
import com.belterix.lzxnote.note.task.NoteStatusChangeTask;

public class NoteEditPresenter implements NoteEditContract.Presenter {

	GetNoteEditStatusTask getNoteEditStatusTask;
	NoteStatusChangeTask noteStatusChangeTask;
	
	private TaskManager taskManager;
	private NoteEditContract.View view;
	
	public NoteEditPresenter(NoteEditContract.View view) {
		taskManager = TaskManager.getInstance();
		this.view = view;
		// Hands itself to the view here, so the view obtains its presenter simply by constructing
		// this object.
		view.setEditPresenter(this);
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unSubscribe() {
	}

	@Override
	public void getEditStatus(String noteId) {
		// Only a task that is still RUNNING is cancelled and removed from the TaskManager; a
		// finished one is just overwritten below.
		if (getNoteEditStatusTask != null && getNoteEditStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			getNoteEditStatusTask.cancelTask();
			taskManager.deleteObserver(getNoteEditStatusTask);
		}
		getNoteEditStatusTask = new GetNoteEditStatusTask(noteId);
		taskManager.addObserver(getNoteEditStatusTask);
		getNoteEditStatusTask.setTaskListener(new BaseTask.TaskListener<NoteEditStatusInfo>() {

			@Override
			public void onSuccess(NoteEditStatusInfo info) {
				view.getEditStatusSuccess(info);
			}

			@Override
			public void onFailed(TaskException exception) {
				view.editError("获取笔记状态失败");
			}

		});
		getNoteEditStatusTask.asynExecute();
	}

	@Override
	public void chageEditStatus(String noteId, int type) {
		if (noteStatusChangeTask != null && noteStatusChangeTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteStatusChangeTask.cancelTask();
			taskManager.deleteObserver(noteStatusChangeTask);
		}
		noteStatusChangeTask = new NoteStatusChangeTask(noteId, type);
		taskManager.addObserver(noteStatusChangeTask);
		noteStatusChangeTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				// A false result counts as failure. The view is null-checked because clearTask may
				// have cleared it before the task returned.
				if (result && view != null) {
					view.chageEditStatusSuccess();
				} else {
					if (view != null) {
						view.editError("修改作业状态失败");
					}
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.editError("修改作业状态失败");
			}

		});
		noteStatusChangeTask.asynExecute();
	}

	@Override
	public void clearTask() {
		view = null;
		if (getNoteEditStatusTask != null) {
			getNoteEditStatusTask.cancelTask();
			taskManager.deleteObserver(getNoteEditStatusTask);
		}
		
		if (noteStatusChangeTask != null) {
			noteStatusChangeTask.cancelTask();
			taskManager.deleteObserver(noteStatusChangeTask);
		}
	}

}
