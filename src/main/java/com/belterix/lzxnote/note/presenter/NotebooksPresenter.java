/*
 * Loads, saves and deletes notebooks through background tasks and reports the results to a
 * NotebooksContract.View, using a cancel, register, listen, start sequence for each operation. A
 * successful load also scans the returned list for default notebooks and stores their ids in
 * AppContext as a SaveNotebooks. Every failure reaches the view as the argument-less error().
 */
package com.belterix.lzxnote.note.presenter;

import android.os.AsyncTask;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;
import com.belterix.lzxnote.note.bean.SaveNotebooks;
import com.belterix.lzxnote.note.contract.NotebooksContract;
import com.belterix.lzxnote.note.task.GetNotebooksTask;
import com.belterix.lzxnote.note.task.NotebookDeleteTask;
import com.belterix.lzxnote.note.task.NotebookSaveTask;

import java.util.List;

/**
 * Follows the same one-task-per-kind pattern.
 */
public class NotebooksPresenter implements NotebooksContract.Presenter {
	/**
	 * Latest task of each kind, kept so that a new call can cancel a running one and clearTask can
	 * cancel all three.
	 */
	GetNotebooksTask getNotebooksTask;
	NotebookDeleteTask notebookDeleteTask;
	NotebookSaveTask notebookSaveTask;
	private TaskManager taskManager;
	private NotebooksContract.View view;
	
	public NotebooksPresenter(NotebooksContract.View view) {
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
	public void getNotebooks(String search, String order, String orderBy) {
		if (getNotebooksTask != null && getNotebooksTask.getStatus() == AsyncTask.Status.RUNNING) {
			getNotebooksTask.cancelTask();
			taskManager.deleteObserver(getNotebooksTask);
		}
		getNotebooksTask = new GetNotebooksTask(search, order, orderBy);
		taskManager.addObserver(getNotebooksTask);
		getNotebooksTask.setTaskListener(new BaseTask.TaskListener<List<NotebooksInfo>>() {
			
			@Override
			public void onSuccess(List<NotebooksInfo> info) {
				// A null list counts as failure. A non-null list, even an empty one, is reported
				// as success and a new SaveNotebooks is stored for it.
				if (info != null) {
					SaveNotebooks saveNotebooks = new SaveNotebooks();
					for (NotebooksInfo bean : info) {
						// Only entries with isDefault 1 are considered, and each is matched by id:
						// "1" sets the default book id, "2" the meeting book id and "3" the class
						// book id, while any other id is ignored. For example, a default entry
						// with id "2" fills only the meeting id.
						if (bean.getIsDefault() == 1) {
							if (bean.getId().equals("1")) {
								saveNotebooks.setDefaultBookId(bean.getId());
							}
							if (bean.getId().equals("2")) {
								saveNotebooks.setMeetingBookId(bean.getId());
							}
							if (bean.getId().equals("3")) {
								saveNotebooks.setClassBookId(bean.getId());
							}
						}
					}
					// A new SaveNotebooks is built on every successful load and handed to
					// AppContext before the view is notified.
					AppContext.getInstance().setSaveNotebooks(saveNotebooks);
					view.refreshSuccess(info);
				} else {
					view.error();
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error();
			}
		});
		getNotebooksTask.execute();
	}

	@Override
	public void saveNotebook(String id, String title) {
		if (notebookSaveTask != null && notebookSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
			notebookSaveTask.cancelTask();
			taskManager.deleteObserver(notebookSaveTask);
		}
		notebookSaveTask = new NotebookSaveTask(id, title);
		taskManager.addObserver(notebookSaveTask);
		notebookSaveTask.setTaskListener(new BaseTask.TaskListener<SaveNotebookInfo>() {

			@Override
			public void onSuccess(SaveNotebookInfo saveNotebookInfo) {
				// Success needs both a non-null result and a non-null book id; otherwise error()
				// is called.
				if (saveNotebookInfo != null && saveNotebookInfo.getBookId() != null) {
					view.saveNotebookSuccess(saveNotebookInfo);
				} else {
					view.error();
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error();
			}
		});
		notebookSaveTask.asynExecute();
	}

	@Override
	public void delete(String notebookId) {
		if (notebookDeleteTask != null && notebookDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			notebookDeleteTask.cancelTask();
			taskManager.deleteObserver(notebookDeleteTask);
		}
		notebookDeleteTask = new NotebookDeleteTask(notebookId);
		taskManager.addObserver(notebookDeleteTask);
		notebookDeleteTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					// Position 0 is passed because this method receives only the notebook id and
					// has no list position to report.
					view.deleteSuccess(0);
				} else {
					view.error();
				}
			}

			@Override
			public void onFailed(TaskException exception) {
				view.error();
			}
		});
		notebookDeleteTask.asynExecute();
	}

	@Override
	public void clearTask() {
		// Drops the view, then cancels and unregisters every task that has been created, whether
		// or not it is still running.
		view = null;
		if (getNotebooksTask != null) {
			getNotebooksTask.cancelTask();
			taskManager.deleteObserver(getNotebooksTask);
		}
		if (notebookDeleteTask != null) {
			notebookDeleteTask.cancelTask();
			taskManager.deleteObserver(notebookDeleteTask);
		}
		if (notebookSaveTask != null) {
			notebookSaveTask.cancelTask();
			taskManager.deleteObserver(notebookSaveTask);
		}
	}
}
