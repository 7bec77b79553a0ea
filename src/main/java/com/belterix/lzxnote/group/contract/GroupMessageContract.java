/*
 * Presenter and View pair for one group's info and messages. getGroupMessage takes the same int
 * date as GroupApi.getGroupMessage, which sends no date parameter when the value is 0 or less.
 */
package com.belterix.lzxnote.group.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.group.bean.GroupMessageInfo;

public interface GroupMessageContract {

    interface Presenter extends BasePresenter {
        void getGroupInfo(String groupId);
        void getGroupMessage(String groupId, int date);
        void clearTask();
    }

    interface View extends BaseView<Presenter>{

        void loadGroupInfoSuccess(GroupInfoInfo info);

        void loadGroupMessageSuccess(GroupMessageInfo info);

        void error(String e);
    }
}
