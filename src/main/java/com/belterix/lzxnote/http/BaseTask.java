/*
 * Base for the app's background requests, built on Android's AsyncTask: a subclass does the work
 * in doInBackground, and its result, or an error published as progress, reaches an optional
 * FeedListener for the progress display and a TaskListener for the outcome. Tasks run on a shared
 * cached thread pool through asynExecute and act as observers of TaskManager, whose cancel signal
 * stops the task and drops both listeners.
 */
package com.belterix.lzxnote.http;

import android.content.Context;
import android.os.AsyncTask;

import com.belterix.lzxnote.AppContext;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseTask<Input,Result> extends AsyncTask<Input, Object, Result> implements Observer{
	/**
	 * A cached pool adds a thread for each concurrent task, so tasks started through asynExecute
	 * run in parallel instead of one after another.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
	private FeedListener feedListener;
	private TaskListener<Result> taskListener;
	protected Context mContext;
	private boolean isCancelable = true;
	public static final String RESULT_OK = "-1";
	private int status;
	public FeedListener getFeedListener() {
		return feedListener;
	}
	public void setFeedListener(FeedListener feedListener) {
		this.feedListener = feedListener;
	}
	
	public TaskListener<Result> getTaskListener() {
		return taskListener;
	}
	public void setTaskListener(TaskListener<Result> listener) {
		this.taskListener = listener;
	} 
	


	
	public BaseTask() {
		super();
		this.mContext = AppContext.getInstance();
	}
	@Deprecated
	public BaseTask(Context mContext) {
		super();
		this.mContext = mContext;
	}



	@Override
	protected void onPreExecute() {
		if (feedListener!=null) {
			feedListener.showProgress();
		}
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if (feedListener!=null) {
			feedListener.close();
		}
		if (taskListener!=null) {
			if (result!=null) {
				if (taskListener!=null) {
					taskListener.onSuccess(result);
				}
			}else{
				// status stays 0 unless a progress update set it, and "0" differs from RESULT_OK,
				// so a null result fails with a fixed message; a status of -1 makes a null result
				// end without any callback.
				if (taskListener!=null && !RESULT_OK.equals(String.valueOf(status))){
					taskListener.onFailed(new TaskException("服务端正忙,请稍后重试"));
				}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the null result
		// that follows a published error is not reported again.
		cancel(true);
		if (feedListener!=null) {
			feedListener.close();
		}
		if (taskListener!=null) {
			if (values[0] instanceof TaskException){
				TaskException e = (TaskException)values[0];
				if (e.getCause()==null) {
					// Wrapping runs TaskException's cause mapping; the subclasses publish
					// exceptions without a cause, so their message gains the unknown-error prefix.
					TaskException wrappedException = new TaskException(e.getMessage(), e);
					taskListener.onFailed(wrappedException);
				}else {
					taskListener.onFailed(e);
				}
			}else{
				if (values.length>1) {
					try {
						// A result paired with a status string is delivered early; a non-numeric
						// status or a wrong result type is ignored silently.
						status = Integer.parseInt((String)values[1]);
						onPostExecute((Result)values[0]);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	public final AsyncTask<Input, Object, Result> asynExecute(Input... params){
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The reference comparison matches only the CANCEL_ALL object that TaskManager sends.
		if (isCancelable && TaskManager.CANCEL_ALL==data) {
			cancelTask();
			
		}
	}
	
	public void cancelTask(){
		this.cancel(true);
		setFeedListener(null);
		setTaskListener(null);
	}
	
	
	@Override
	protected abstract Result doInBackground(Input... params);
	
	
	public interface TaskListener<T> {
		void onSuccess(T result);
		void onFailed(TaskException te);
	}
}
