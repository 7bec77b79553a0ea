/*
 * Runs note operations (refresh, delete, move, save, template loading and image upload) as
 * background tasks and passes each outcome to a NoteOperateContract.View. All six operations share
 * one shape: cancel and unregister the same kind of task if it is still running, create a new one,
 * register it with the shared TaskManager, attach a listener, then start it. Each field holds only
 * the latest task of its kind, and clearTask walks these fields to cancel everything. Failures
 * reach the view as a fixed message through error(String).
 */
package com.belterix.lzxnote.note.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.bean.TemplateInfo;
import com.belterix.lzxnote.note.contract.NoteOperateContract;
import com.belterix.lzxnote.note.task.GetTemplateTask;
import com.belterix.lzxnote.note.task.NoteDeleteTask;
import com.belterix.lzxnote.note.task.NoteMoveTask;
import com.belterix.lzxnote.note.task.NoteRefreshTask;
import com.belterix.lzxnote.note.task.NoteSaveTask;
import com.belterix.lzxnote.upload.UploadInfo;
import com.belterix.lzxnote.upload.UploadTask;

import java.io.File;
import java.util.Map;

public class NoteOperatePresenter implements NoteOperateContract.Presenter {

	/**
	 * Latest task per operation; each is null until its operation is first called and is replaced
	 * on every call.
	 */
	NoteRefreshTask noteRefreshTask;
	NoteDeleteTask noteDeleteTask;
	NoteMoveTask noteMoveTask;
	NoteSaveTask noteSaveTask;
	GetTemplateTask getTemplateTask;
	UploadTask uploadTask;
	
	private NoteOperateContract.View view;
	private TaskManager taskManager;
	
	public NoteOperatePresenter(NoteOperateContract.View view) {
		taskManager = TaskManager.getInstance();
		this.view = view;
		// Registers this presenter with the view so the view can call back into these methods.
		view.setPresenter(this);
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unSubscribe() {
	}

	@Override
	public void clearTask() {
		// The view reference is dropped before cancelling, and every non-null task is cancelled
		// and unregistered whatever its status.
		view = null;
		if (noteRefreshTask != null) {
			noteRefreshTask.cancelTask();
			taskManager.deleteObserver(noteRefreshTask);
		}
		
		if (noteDeleteTask != null) {
			noteDeleteTask.cancelTask();
			taskManager.deleteObserver(noteDeleteTask);
		}
		
		if (noteMoveTask != null) {
			noteMoveTask.cancelTask();
			taskManager.deleteObserver(noteMoveTask);
		}
		
		if (noteSaveTask != null) {
			noteSaveTask.cancelTask();
			taskManager.deleteObserver(noteSaveTask);
		}
		
		if (getTemplateTask != null) {
			getTemplateTask.cancelTask();
			taskManager.deleteObserver(getTemplateTask);
		}
		
		if (uploadTask!=null) {
			uploadTask.cancelTask();
			taskManager.deleteObserver(uploadTask);
		}

	}

	@Override
	public void refresh(String noteId, boolean isGroup) {
		// Only a predecessor that is still RUNNING is cancelled and removed from the TaskManager
		// before the field is replaced.
		if (noteRefreshTask != null && noteRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteRefreshTask.cancelTask();
			taskManager.deleteObserver(noteRefreshTask);
		}
		noteRefreshTask = new NoteRefreshTask(noteId, isGroup);
		taskManager.addObserver(noteRefreshTask);
		// The listener is attached before asynExecute is called, so the callback that receives the
		// result is in place before the task starts.
		noteRefreshTask.setTaskListener(new BaseTask.TaskListener<NoteItem>() {

			@Override
			public void onSuccess(NoteItem noteItem) {
				view.refreshSuccess(noteItem);
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("刷新失败");
			}

		});
		noteRefreshTask.asynExecute();
	}

	@Override
	public void delete(String noteId) {
		if (noteDeleteTask != null && noteDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteDeleteTask.cancelTask();
			taskManager.deleteObserver(noteDeleteTask);
		}
		noteDeleteTask = new NoteDeleteTask(noteId);
		taskManager.addObserver(noteDeleteTask);
		noteDeleteTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				// The task's Boolean decides the outcome: true means deleted, and false gives a
				// plain failure message. An exception instead gives the message that notes an
				// exception.
				if (result) {
					view.deleteSuccess();
				} else {
					view.error("删除失败");
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("删除失败,出现异常");
			}

		});
		noteDeleteTask.asynExecute();
	}

	@Override
	public void share() {
	}

	@Override
	public void move(String noteId, String newNbId) {
		if (noteMoveTask != null && noteMoveTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteMoveTask.cancelTask();
			taskManager.deleteObserver(noteMoveTask);
		}
		noteMoveTask = new NoteMoveTask(noteId, newNbId);
		taskManager.addObserver(noteMoveTask);
		noteMoveTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					view.moveSuccess();
				} else {
					view.error("移动失败");
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("移动失败,出现异常");
			}

		});
		noteMoveTask.asynExecute();
	}

	@Override
	public void saveNote(String moduleId, String noteName, String noteContent, int noteType, String oldNoteId) {
		if (noteSaveTask != null && noteSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteSaveTask.cancelTask();
			taskManager.deleteObserver(noteSaveTask);
		}
		noteSaveTask = new NoteSaveTask(moduleId, noteName, noteContent, noteType, oldNoteId);
		taskManager.addObserver(noteSaveTask);
		noteSaveTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					view.saveSuccess();
				} else {
					view.error("保存失败");
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("保存失败,出现异常");
			}

		});
		noteSaveTask.asynExecute();
	}

	@Override
	public void getTemplate(String nbId) {
		if (getTemplateTask != null && getTemplateTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTemplateTask.cancelTask();
			taskManager.deleteObserver(getTemplateTask);
		}
		getTemplateTask = new GetTemplateTask(nbId);
		taskManager.addObserver(getTemplateTask);
		getTemplateTask.setTaskListener(new BaseTask.TaskListener<TemplateInfo>() {

			@Override
			public void onSuccess(TemplateInfo info) {
				// The TemplateInfo is forwarded exactly as received, with no null check here.
				view.loadTemplateSuccess(info);
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("获取笔记本模版失败");
			}

		});
		getTemplateTask.asynExecute();
	}

	@Override
	public void uploadImage(String userId, Map<String, File> files,final String imageId) {
		if (uploadTask!=null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadTask.cancelTask();
			taskManager.deleteObserver(uploadTask);
		}
		// userId and the file map go to UploadTask; imageId never reaches the task and lives only
		// in the callback.
		uploadTask = new UploadTask(userId, files);
		taskManager.addObserver(uploadTask);
		
		uploadTask.setTaskListener(new BaseTask.TaskListener<UploadInfo>() {

			@Override
			public void onSuccess(UploadInfo uploadInfo) {
				view.uploadSuccess(uploadInfo,imageId);
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("上传失败,出现异常");
			}
		});
		
		uploadTask.asynExecute();
		
	}


}
