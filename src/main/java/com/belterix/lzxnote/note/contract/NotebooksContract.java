/*
 * Contract for notebooks: the presenter loads them with search and ordering arguments, saves one
 * by id and title, deletes one and cancels its tasks. The view receives the list, the saved
 * notebook's info, a deleted position, or an argument-less error().
 */
package com.belterix.lzxnote.note.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;

import java.util.List;

public interface NotebooksContract {

	interface Presenter extends BasePresenter {
		void getNotebooks(String search, String order, String orderBy);
		void saveNotebook(String id, String title);

		void delete(String notebookId);
		void clearTask();
	}
	
	interface View extends BaseView<Presenter> {
		void refreshSuccess(List<NotebooksInfo> infoList);
		
		void saveNotebookSuccess(SaveNotebookInfo saveNotebookInfo);
		
		void deleteSuccess(int position);
		void error();
	}
}
