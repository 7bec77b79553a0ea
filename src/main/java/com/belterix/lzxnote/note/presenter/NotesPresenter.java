/*
 * Runs the note requests (page fetch, delete, rename, move and share link) as tasks registered
 * with the shared TaskManager, and reports each outcome to the NoteContract.View. Every request
 * method follows the same order. If the previous task of that kind is still running, it is
 * cancelled and unregistered. A new task is then created, registered as an observer, given a
 * listener and started. The listeners call view directly. clearTask sets view to null and cancels
 * every stored task, so the presenter must not be used after it.
 */
package com.belterix.lzxnote.note.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.note.bean.NoteShareInfo;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.note.contract.NoteContract;
import com.belterix.lzxnote.note.task.GetNoteShareUrlTask;
import com.belterix.lzxnote.note.task.GetNotesTask;
import com.belterix.lzxnote.note.task.NoteDeleteTask;
import com.belterix.lzxnote.note.task.NoteMoveTask;
import com.belterix.lzxnote.note.task.NoteRenameTask;

/**
 * One task per request kind. A new request cancels a RUNNING task of its own kind; clearTask
 * cancels only this presenter's tasks.
 */
public class NotesPresenter implements NoteContract.Presenter {

	/**
	 * Holds the last task of each kind; it is kept after finishing so clearTask can still cancel
	 * and unregister it.
	 */
	GetNotesTask getNotesTask;
	NoteDeleteTask noteDeleteTask;
	NoteRenameTask noteRenameTask;
	NoteMoveTask noteMoveTask;
	GetNoteShareUrlTask getNoteShareUrlTask;

	private TaskManager taskManager;
	private NoteContract.View view;

	/**
	 * Registers itself with the view at construction, so the view has its presenter before any
	 * request is made.
	 */
	public NotesPresenter(NoteContract.View view) {
		taskManager = TaskManager.getInstance();
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unSubscribe() {
	}

	@Override
	public void getNotes(String nbId, String query, final int pageNo, int pageSize) {
		// A task is cancelled and removed from TaskManager only while its status is RUNNING;
		// otherwise the field is simply replaced.
		if (getNotesTask != null && getNotesTask.getStatus() == AsyncTask.Status.RUNNING) {
			getNotesTask.cancelTask();
			taskManager.deleteObserver(getNotesTask);
		}
		// pageNo is final so the listener can read it when the answer arrives.
		getNotesTask = new GetNotesTask(nbId, query, pageNo, pageSize);
		taskManager.addObserver(getNotesTask);
		getNotesTask.setTaskListener(new BaseTask.TaskListener<NotesInfo>() {

			@Override
			public void onSuccess(NotesInfo info) {
				// The first page replaces the list; later pages are appended.
				if (pageNo == 1) {
					view.refreshSuccess(info);
				} else {
					view.loadSuccess(info);
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("获取笔记列表失败");
			}
		});
		getNotesTask.asynExecute();
	}

	@Override
	public void delete(String noteId, final int POSITION) {
		if (noteDeleteTask != null && noteDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteDeleteTask.cancelTask();
			taskManager.deleteObserver(noteDeleteTask);
		}
		noteDeleteTask = new NoteDeleteTask(noteId);
		taskManager.addObserver(noteDeleteTask);
		noteDeleteTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				// false is the server's refusal; an exception instead reaches onFailed with a
				// different message.
				if (result) {
					// POSITION is the row index the caller passed in, so the view can update that
					// row without reloading.
					view.deleteSuccess(POSITION);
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
	public void getShareUrl(String noteId) {
		if (getNoteShareUrlTask != null && getNoteShareUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
			getNoteShareUrlTask.cancelTask();
			taskManager.deleteObserver(getNoteShareUrlTask);
		}
		getNoteShareUrlTask = new GetNoteShareUrlTask(noteId);
		taskManager.addObserver(getNoteShareUrlTask);
		getNoteShareUrlTask.setTaskListener(new BaseTask.TaskListener<NoteShareInfo>() {

			@Override
			public void onSuccess(NoteShareInfo info) {
				view.getShareSuccess(info);
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error("获取分享链接失败");
			}
		});
		getNoteShareUrlTask.asynExecute();
	}

	@Override
	public void rename(String noteId, final String name, final int POSITION) {
		if (noteRenameTask != null && noteRenameTask.getStatus() == AsyncTask.Status.RUNNING) {
			noteRenameTask.cancelTask();
			taskManager.deleteObserver(noteRenameTask);
		}
		noteRenameTask = new NoteRenameTask(noteId, name);
		taskManager.addObserver(noteRenameTask);
		noteRenameTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					// The name passed back is the one the caller asked for; the answer carries
					// only success or failure.
					view.renameSuccess(POSITION, name);
				} else {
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
					// moveSuccess carries neither the note nor its position.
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
	public void clearTask() {
		// Once view is dropped, this presenter cannot take further requests.
		view = null;
		// Unlike the request methods, this cancels every stored task whatever its status.
		if (getNotesTask != null) {
			getNotesTask.cancelTask();
			taskManager.deleteObserver(getNotesTask);
		}
		if (noteDeleteTask != null) {
			noteDeleteTask.cancelTask();
			taskManager.deleteObserver(noteDeleteTask);
		}
		if (noteRenameTask != null) {
			noteRenameTask.cancelTask();
			taskManager.deleteObserver(noteRenameTask);
		}
		if (noteMoveTask != null) {
			noteMoveTask.cancelTask();
			taskManager.deleteObserver(noteMoveTask);
		}
		if (getNoteShareUrlTask != null) {
			getNoteShareUrlTask.cancelTask();
			taskManager.deleteObserver(getNoteShareUrlTask);
		}
	}
}
