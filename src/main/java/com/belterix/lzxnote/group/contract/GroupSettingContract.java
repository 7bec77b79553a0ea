/*
 * Presenter and View pair for creating and editing a group. newGroup takes the same arguments as
 * GroupApi.newGroup, with oldGroupId in place of groupId, so an empty value there means create.
 * upLoadAvatar reports back through uploadSuccess with an UploadInfo and a logo path, and
 * getGroupMembers reports back through getGroupMemberSuccess.
 */
package com.belterix.lzxnote.group.contract;

import com.belterix.lzxnote.BasePresenter;
import com.belterix.lzxnote.BaseView;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.upload.UploadInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 讨论组管理
 */
public interface GroupSettingContract {

    interface Presenter extends BasePresenter {
        void changeGroupNotice(String groupId, String noticeContent);

        /**
         * files maps names to File objects, and filePath is passed separately from them.
         */
        void upLoadAvatar(String userId, Map<String, File> files, String filePath);
        void newGroup(String oldGroupId, String groupName, String groupNotice,
                      String userIdString, String userNameString, String portraitRmId);

        void getGroupMembers(String groupId);

        void clearTask();
    }

    interface View extends BaseView<Presenter>{

        void newGroupSuccess();

        void changeGroupNoticeSuccess();

        void uploadSuccess(UploadInfo uploadInfo, String logoPath);

        void getGroupMemberSuccess(List<GroupMemberInfo> memberList);

        void error(String e);
    }
}
