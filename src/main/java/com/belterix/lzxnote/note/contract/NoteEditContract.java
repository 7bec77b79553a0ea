/*
 * Pairs the presenter and view for a note's edit status: the presenter reads or changes the status
 * by note id, and the view receives the status, a change confirmation, error text and its
 * presenter.
 */
package com.belterix.lzxnote.note.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.note.bean.NoteEditStatusInfo;

public interface NoteEditContract {

	interface Presenter extends BasePresenter {
		void getEditStatus(String noteId);
		
		void chageEditStatus(String noteId, int op);
		
		void clearTask();
	}
	
	public interface View{
		/**获取编辑状态成功*/
		void getEditStatusSuccess(NoteEditStatusInfo info);
		
		/**修改编辑状态成功*/
		void chageEditStatusSuccess();
		
		void editError(String msg);
		/**设置presenter*/
		void setEditPresenter(Presenter presenter);
	}
}
