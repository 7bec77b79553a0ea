/*
 * Fetches contact-tree data from the platform server in the background: the school's
 * group-and-teacher tree, the current user's platform info, the district's school list, and a
 * district teacher tree for one school. Each public method first cancels its own earlier task if
 * it is still running. It then builds a BaseTask that POSTs to baseUrl plus a fixed path, parses
 * the JSON reply with Gson, starts the task on BaseTask.THREAD_POOL_EXECUTOR and returns it. On
 * any exception, a TaskException is published as progress and the task's result is null.
 */
package com.belterix.lzxnote.platcontacts;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.platcontacts.bean.PlatUserInfo;
import com.belterix.lzxnote.platcontacts.bean.SchoolTeacherTree;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取平台的分组老师树状图
 */
public class PlatGroupAndTeacherGetter {

    /**
     * This is set once from Constants.BASE_URL. Every request URL is this value with a fixed path
     * appended.
     */
    private String baseUrl;
    private String token;
    private HttpUtils httpUtils;
    /**
     * Each task field holds only the latest task of its kind, which lets the next call of the same
     * method cancel it.
     */
    private BaseTask<String, SchoolTeacherTree> getSchoolTreeTask;
    private BaseTask<String, PlatUserInfo> getPlatUserInfoTask;
    private BaseTask<String, TreeNodeDTO> getDistrictSchoolListTask;
    private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;
    public PlatGroupAndTeacherGetter(){
        this.baseUrl = Constants.BASE_URL;
        httpUtils = new HttpUtils();
    }

    /**
     * httpUtils is recreated if it is null. params may be null, and only the district teacher
     * request passes a map. Any TaskException goes to the calling task's catch block.
     */
    private String postForString(String url,Map<String,Object> params) throws TaskException {
        if(httpUtils==null){
            httpUtils = new HttpUtils();
        }
        return httpUtils.httpPostForString(url,params,null,buildHeaders(),null);
    }

    /**
     * The headers are rebuilt for each request, so the Authorization value is the token of
     * AppContext's host at that moment.
     */
    private Map<String,String> buildHeaders(){
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", AppContext.getInstance().getUserAgent());
        header.put("Authorization",AppContext.getInstance().getHost().getToken());
        return header;
    }


    /**
     * Only a task whose AsyncTask status is RUNNING is cancelled, with interruption allowed. Null,
     * pending and finished tasks are left unchanged.
     */
    public void cancelTask(BaseTask baseTask){
        if (baseTask != null
                && baseTask.getStatus() == AsyncTask.Status.RUNNING)
            baseTask.cancel(true);
    }

    /**
     * 获取教师和分组树状图
     * @param taskListener taskListener
     * @return 加载任务
     */
    public BaseTask<String, SchoolTeacherTree> getSchoolTeacherTree(BaseTask.TaskListener<SchoolTeacherTree> taskListener) {
        // Only the earlier tree task is cancelled; requests of other kinds keep running.
        cancelTask(getSchoolTreeTask);
        getSchoolTreeTask = new BaseTask<String, SchoolTeacherTree>() {
            @Override
            protected SchoolTeacherTree doInBackground(String... params) {
                String url = baseUrl + "lexueserver/lexue/common/getGroupAndTeacherTree.do";
                SchoolTeacherTree object = null;
                try {
                    Gson gson = new Gson();
                    String json = postForString(url,null);
                    Type type = new TypeToken<SchoolTeacherTree>() {}.getType();
                    // Gson returns null for a null or empty JSON string. In that case the listener
                    // gets null with no error published.
                    object = gson.fromJson(json, type);
                } catch (Exception e) {
                    // e.getMessage() may be null, giving a TaskException with no message. The
                    // method still returns the null object.
                    publishProgress(new TaskException(e.getMessage()));
                }
                return object;
            }
        };
        getSchoolTreeTask.setTaskListener(taskListener);
        // Running on the shared pool lets these requests proceed alongside other tasks rather than
        // queuing one after another.
        getSchoolTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        // Callers can keep the returned task and pass it to cancelTask.
        return getSchoolTreeTask;
    }

    /**
     * 获取个人在平台的信息
     */
    public BaseTask<String, PlatUserInfo> getPlatUserInfo(BaseTask.TaskListener<PlatUserInfo> taskListener) {
        cancelTask(getPlatUserInfoTask);
        getPlatUserInfoTask = new BaseTask<String, PlatUserInfo>() {
            @Override
            protected PlatUserInfo doInBackground(String... params) {
                String url = baseUrl + "/authentication/who.do";
                PlatUserInfo object = null;
                try {
                    Gson gson = new Gson();
                    String json = postForString(url,null);
                    // The reply is parsed straight into PlatUserInfo, and fields missing from the
                    // JSON keep their Java defaults.
                    object = gson.fromJson(json, PlatUserInfo.class);
                } catch (Exception e) {
                    publishProgress(new TaskException(e.getMessage()));
                }
                return object;
            }
        };
        getPlatUserInfoTask.setTaskListener(taskListener);
        getPlatUserInfoTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getPlatUserInfoTask;
    }

    /**
     * 教育局-获取学校列表
     */
    public BaseTask<String, TreeNodeDTO> getDistrictSchool(BaseTask.TaskListener<TreeNodeDTO> taskListener){
        cancelTask(getDistrictSchoolListTask);
        getDistrictSchoolListTask = new BaseTask<String, TreeNodeDTO>() {
            @Override
            protected TreeNodeDTO doInBackground(String... params) {
                String url = baseUrl + "/department/school.do";
                TreeNodeDTO object = null;
                try {
                    Gson gson = new Gson();
                    String json = postForString(url,null);
                    object = gson.fromJson(json, TreeNodeDTO.class);
                } catch (Exception e) {
                    publishProgress(new TaskException(e.getMessage()));
                }
                return object;
            }
        };
        getDistrictSchoolListTask.setTaskListener(taskListener);
        getDistrictSchoolListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getDistrictSchoolListTask;
    }

    /**
     * 教育局-获取老师分组树状图
     * @param schoolId 学校id
     */
    public BaseTask<String, TreeNodeDTO> getDistrictTeacherTree(final String schoolId, BaseTask.TaskListener<TreeNodeDTO> taskListener) {
        cancelTask(getDistrictTeacherTreeTask);
        getDistrictTeacherTreeTask = new BaseTask<String, TreeNodeDTO>() {
            @Override
            protected TreeNodeDTO doInBackground(String... params) {
                String url = baseUrl + "/department/list.do";
                Map<String, Object> param = new HashMap<>();
                // schoolId is sent only when it is non-empty. A null or "" value posts an empty
                // parameter map.
                if(!TextUtils.isEmpty(schoolId)){
                    param.put("schoolId", schoolId);
                }
                TreeNodeDTO object = null;
                try {
                    Gson gson = new Gson();
                    String json = postForString(url, param);
                    object = gson.fromJson(json, TreeNodeDTO.class);
                } catch (Exception e) {
                    // Unlike the other three requests, this error drops the cause's message and
                    // uses a fixed text instead.
                    publishProgress(new TaskException("\u670d\u52a1\u5668\u6ca1\u6709\u6b63\u786e\u54cd\u5e94\u8be5\u8bf7\u6c42\uff0c\u5bfc\u81f4\u7684\u539f\u56e0\u53ef\u80fd\u662f\uff1a\u670d\u52a1\u5668\u6b63\u5728\u66f4\u65b0\u6216\u8005\u7ef4\u62a4\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                }
                return object;
            }
        };
        getDistrictTeacherTreeTask.setTaskListener(taskListener);
        getDistrictTeacherTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getDistrictTeacherTreeTask;
    }
}
