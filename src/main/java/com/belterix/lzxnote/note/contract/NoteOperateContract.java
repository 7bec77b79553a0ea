/*
 * Contract between a note view and its presenter: the presenter refreshes, deletes, shares, moves
 * and saves notes, uploads images, loads a notebook's template and cancels its work. The view gets
 * one success callback per operation plus a shared error(String); uploadSuccess receives an upload
 * result together with an image id.
 */
package com.belterix.lzxnote.note.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.bean.TemplateInfo;
import com.belterix.lzxnote.upload.UploadInfo;

import java.io.File;
import java.util.Map;

public interface NoteOperateContract {

    interface Presenter extends BasePresenter {
		void refresh(String noteId, boolean isGroup);

		void delete(String noteId);

		void share();

		void move(String noteId, String newNbId);
		
		void uploadImage(String userId, Map<String,File> files,String imageId);
		
		void saveNote(String moduleId, String noteName, String noteContent, int noteType, String oldNoteId);
		
		void getTemplate(String nbId);

		void clearTask();
	}
	
	interface View extends BaseView<Presenter> {
		void refreshSuccess(NoteItem itemInfo);
		
		void deleteSuccess();
		
		void shareSuccess();
		
		void moveSuccess();
		
		void uploadSuccess(UploadInfo uploadInfo,String imageId);
		
		void saveSuccess();

		void loadTemplateSuccess(TemplateInfo templateInfo);
		
		void error(String msg);
	}
}
