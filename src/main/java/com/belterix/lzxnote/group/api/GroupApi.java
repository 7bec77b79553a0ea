/*
 * Wraps the server's discussion-group endpoints under teacher/jsbj as calls that return their
 * result directly. Read methods build a URL from Constants.BASE_URL, pass it with a parameter map
 * that always holds version=1.0 through formatUrl, fetch the body as a string with a GET, and let
 * Gson map the JSON into a bean or list. The two write methods POST a parameter map with the
 * default header and report success only by the response status. Every failure reaches the caller
 * as a TaskException.
 */
package com.belterix.lzxnote.group.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.group.bean.GroupInfo;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.group.bean.GroupMessageInfo;
import com.belterix.lzxnote.http.HttpRequestResult;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupApi {
    /**
     * One HttpUtils object is reused by every method of this instance; it is the only state the
     * class holds.
     */
    HttpUtils httpUtil = new HttpUtils();

    /**
     * 获取创建的讨论组
     * */
    public List<GroupInfo> getGroupList() throws TaskException {
        // Stays null unless the body passes StringUtils.isJson, so a non-JSON body yields a null
        // return instead of an exception, and callers must handle null.
        List<GroupInfo> result = null;
        try{
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups.do";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                // The anonymous TypeToken subclass keeps the generic type List<GroupInfo> at
                // runtime, so Gson builds GroupInfo elements rather than generic maps.
                Type type = new TypeToken<List<GroupInfo>>(){}.getType();
                result = new Gson().fromJson(jsonString, type);
            }
        }catch (Exception e){
            // Network errors, Gson parse errors and any other exception are all wrapped, so
            // callers only have to catch TaskException.
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * 获取指定的讨论组信息
     * */
    public GroupInfoInfo getGroupInfo(String groupId) throws TaskException{
        GroupInfoInfo result = null;
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/" + groupId + ".do";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                result = new Gson().fromJson(jsonString, GroupInfoInfo.class);
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * 获取讨论组的消息列表
     * */
    public GroupMessageInfo getGroupMessage(String groupId, int date) throws TaskException{
        GroupMessageInfo result = null;
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/"+ groupId +"/messages.do";
            Map<String, Object> param = new HashMap<String, Object>();
            // Only a positive date is sent: date 0 sends just version=1.0, while date 5 sends
            // date=5 and version=1.0.
            if(date > 0){
                param.put("date", date);
            }
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                result = new Gson().fromJson(jsonString, GroupMessageInfo.class);
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * 获取讨论组笔记列表
     * */
    public NotesInfo getGroupNotes(String groupId) throws TaskException{
        NotesInfo result = null;
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/"+ groupId +"/notes.do";
            Map<String, Object> param = new HashMap<String, Object>();
            // Every call asks for order=desc; callers cannot choose another order.
            param.put("order", "desc");
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                result = new Gson().fromJson(jsonString, NotesInfo.class);
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * Fetches one note by its note id alone; the path sits under groups/notes and carries no group
     * id.
     */
    public NoteItem getGroupOneNote(String noteId) throws TaskException{
        NoteItem result = null;
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/notes/"+ noteId +".do";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                result = new Gson().fromJson(jsonString, NoteItem.class);
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * 获取讨论组成员信息
     * */
    public List<GroupMemberInfo> getGroupMembers(String groupId) throws TaskException{
        List<GroupMemberInfo> result = null;
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/"+ groupId +"/members.do";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("version", "1.0");
            url = httpUtil.formatUrl(url, param);

            //解析生成实体类
            String jsonString = httpUtil.httpGetForString(url);
            if(StringUtils.isJson(jsonString)){
                // Same TypeToken use as in getGroupList, here so the elements come back as
                // GroupMemberInfo.
                Type type = new TypeToken<List<GroupMemberInfo>>(){}.getType();
                result = new Gson().fromJson(jsonString, type);
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
        return result;
    }

    /**
     * 创建新的讨论组
     * 重命名讨论组
     * 新增讨论组成员
     * */
    public Boolean newGroup(String groupId, String groupName, String groupNotice, String userIdString, String userNameString, String portraitRmId) throws TaskException{
        try {
            //创建参数
            String url;
            // An empty groupId posts to group.do with no query, and a non-empty one posts to
            // group.do?groupId=<groupId>; these are the create and update cases.
            if(StringUtils.isEmpty(groupId)){
                url = Constants.BASE_URL + "teacher/jsbj/group.do";
            }else{
                url = Constants.BASE_URL + "teacher/jsbj/group.do?groupId="+groupId;
            }
            Map<String, Object> param = new HashMap<String, Object>();
            // Each optional field is sent only when non-empty, so a call with just groupName set
            // posts groupName and version=1.0 and nothing else.
            if(StringUtils.isNotEmpty(groupName)) param.put("groupName", groupName);
            if(StringUtils.isNotEmpty(groupNotice)) param.put("groupNotice", groupNotice);
            if(StringUtils.isNotEmpty(userIdString)) param.put("userIdString", userIdString);
            if(StringUtils.isNotEmpty(userNameString)) param.put("userNameString", userNameString);
            if(StringUtils.isNotEmpty(portraitRmId)) param.put("portraitRmId", portraitRmId);//上传头像返回的id
            param.put("version", "1.0");

            HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
            // Returns true only when the status equals HttpUtils.CODE_201. A null result or any
            // other status gives false, so this Boolean is never null.
            if(httpRequestResult!=null){
                if(httpRequestResult.status == HttpUtils.CODE_201){
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }

    /**
     * 删除讨论组
     * */
    public Boolean deleteGroup(String groupId) throws TaskException{
        try {
            //创建参数
            String url = Constants.BASE_URL + "teacher/jsbj/groups/"+ groupId +"/delete.do";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("version", "1.0");
            // The parameter map is passed to the POST without formatUrl, unlike the GET methods.
            HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
            if(httpRequestResult!=null){
                // Same success rule as newGroup: only a CODE_201 status counts, and any other
                // status or a null result returns false.
                if(httpRequestResult.status == HttpUtils.CODE_201){
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }
}
