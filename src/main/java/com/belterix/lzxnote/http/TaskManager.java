/*
 * Single shared Observable that cancels background tasks: cancelAll notifies every registered
 * observer with CANCEL_ALL and then removes them all, so each observer gets that signal once.
 */
package com.belterix.lzxnote.http;

import android.util.Log;

import java.util.Observable;

public class TaskManager extends Observable {
	static final Integer CANCEL_ALL = 1;
	private static TaskManager instance = new TaskManager();

	public static TaskManager getInstance() {
		return instance;
	}

	private TaskManager() {

	}
	
	public void cancelAll(){
		Log.d("taskdebug", "cancelAll()");
		setChanged();
		notifyObservers(CANCEL_ALL);
		deleteObservers();
	}
}
