package com.belterix.lzxnote.note.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.note.bean.NoteShareInfo;
import com.belterix.lzxnote.note.bean.NotesInfo;

/**
 * Contract for the note list. View methods are the outcome callbacks for the Presenter requests.
 */
public interface NoteContract {
	
	/**
	 * The POSITION arguments identify the list row to update once a request succeeds.
	 */
	interface Presenter extends BasePresenter {
		/**
		 * 获取笔记列表
		 * @param nbId 笔记本id
		 * @param query 搜索关键字
		 * @param pageNo 第几页
		 * @param pageSize 每页大小
		 */
		void getNotes(String nbId, String query, int pageNo, int pageSize);
		
		/**
		 * 删除笔记
		 * @param noteId 笔记id
		 * @param POSITION 注意这个是为了让列表界面进行更新
		 */
		void delete(String noteId, int POSITION);
		
		/**
		 * The matching outcome callback is View.getShareSuccess, or View.error on failure.
		 */
		void getShareUrl(String noteId);

		/**
		 * 重命名
		 * @param noteId
		 * @param name
		 */
		void rename(String noteId, String name, int POSITION);
		
		/**
		 * 移动笔记
		 * @param noteId
		 * @param newNbId
		 */
		void move(String noteId, String newNbId);
		
		/**取消获取笔记列表请求**/
		void clearTask();
	}
	
	/**
	 * error takes a message that is ready to display, so the caller does not have to format
	 * anything.
	 */
	interface View extends BaseView<Presenter> {
		/**获取笔记列表成功**/
		void loadSuccess(NotesInfo info);
		/**刷新笔记列表成功**/
		void refreshSuccess(NotesInfo info);
		
		/**
		 * 删除笔记成功
		 * @param position 注意这个是为了让列表界面进行更新
		 */
		void deleteSuccess(int position);
		
		void getShareSuccess(NoteShareInfo info);
		
		/**
		 * 重命名成功
		 * @param newName
		 */
		void renameSuccess(int position, String newName);
		
		/**移动笔记成功**/
		void moveSuccess();
		/**发生错误**/
		void error(String msg);
	}
}
