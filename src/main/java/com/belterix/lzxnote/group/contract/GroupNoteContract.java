/*
 * Presenter and View pair for a group's notes. Each presenter action has a matching view callback.
 * Only loadGroupNoteSuccess carries data (NotesInfo); share, rename and delete report success with
 * no payload, and failures arrive as a string.
 */
package com.belterix.lzxnote.group.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.note.bean.NotesInfo;

public interface GroupNoteContract {

    interface Presenter extends BasePresenter {
        void getGroupNotes(String groupId);
        void share();
        void renameNote(String noteId, String rename);
        void delete(String noteId);
        void clearTask();
    }

    interface View extends BaseView<Presenter>{

        void loadGroupNoteSuccess(NotesInfo info);

        void shareSuccess();

        void renameSuccess();

        void deleteSuccess();

        void error(String e);
    }
}
