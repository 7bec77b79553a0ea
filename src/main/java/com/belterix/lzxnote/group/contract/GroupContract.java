/*
 * Presenter and View pair for the group list. The presenter asks for the list or for a deletion,
 * and the view receives the list, a deletion notice with no payload, or an error string.
 */
package com.belterix.lzxnote.group.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.group.bean.GroupInfo;

import java.util.List;

public interface GroupContract {

    interface Presenter extends BasePresenter {
        void getGroupList();
        void deleteGroup(String groupId);
        void clearTask();
    }

    interface View extends BaseView<Presenter>{

        void deleteGroupSuccess();

        void loadGroupSuccess(List<GroupInfo> data);

        void error(String e);
    }
}
