/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK with a
 * progress view and opens it for installation. checkUpdate runs on a worker thread and posts
 * Message codes to a VersionHandler, which calls back into the singleton on the handler's thread
 * to show dialogs, toasts and progress. The download listeners, registered when the user confirms
 * the update, update the shared counters totalFileLength and downloadFileLength and post further
 * codes. initDownloadData must run before dialogs can appear, intiDownloadView before a download
 * starts, and OnDestory tears the dialogs and the download down.
 */
package com.belterix.lzxnote.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.widget.ConfirmDialog;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * @description : 版本更新
 */
public class VersionManager {

    /**
     * Codes used as Message.what between the checking thread, the download callbacks and
     * VersionHandler; each value selects one branch of handleMessage.
     */
    public static final int VIEW_STATE_HAS_NEW_VERSION = 0;
    public static final int VIEW_STATE_ERROR = -1;
    public static final int VIEW_STATE_IS_NEW_VERSION = 3;
    public static final int VIEW_STATE_DOWNLOADING = 1;
    public static final int VIEW_STATE_DOWNLOAD_SUCCESS = 2;
    public static final int View_STATE_DOWNLOAD_FAIL = 4;

    /**
     * Created together with the singleton, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper, and every view update driven by a message
     * runs there.
     */
    private VersionHandler handler = new VersionHandler(this);
    /**
     * 当前版本名称
     */
    private String curVersionName;
    /**
     * Assigned by initDownloadData; the dialog listeners and OnDestory use it, so that call has to
     * come first.
     */
    private MediaDownloadManager mediaDownloadManager;
    // 下载文件的大小
    private long totalFileLength;
    // 下载文件已完成的大小
    private long downloadFileLength;
    //版本信息
    private String updateVersion;

    /**
     * Progress widgets supplied by intiDownloadView; the confirm, cancel, progress and result
     * handlers dereference them, so they must be set before a download starts.
     */
    private ProgressBar pbDownload;
    private TextView tvDownloadValue;
    private View vDownload;

    /**
     * Filled by checkUpdate only when a newer version is found, and read through getUpdateUrl when
     * the download entry is built.
     */
    private String downloadUrl;

    /**
     * dialogNewVersion offers an optional update with a later button, forceUpdateVersion has only
     * the update button, and dialogCancelUpdate confirms stopping a running download.
     */
    private ConfirmDialog dialogNewVersion;
    private ConfirmDialog dialogCancelUpdate;
    private ConfirmDialog forceUpdateVersion;
    /**
     * Volatile because checkUpdate writes it from its worker thread while isChecking can be called
     * from other threads.
     */
    private volatile boolean isChecking;

    /**
     * Describes the APK being downloaded; rebuilt on each confirm and read by the cancel, success
     * and failure handling.
     */
    private FoxMedia updateAPK;
    private Context context;

    /**
     * 是否显示版本检查结果提示
     */
    private boolean showVersionToast;

    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static VersionManager vm;

    public static VersionManager getInstance() {
        return vm == null ? vm = new VersionManager() : vm;
    }

    /**
     * 初始化下载的数据
     */
    public void initDownloadData(String curVersionName, Context context) {
        // 初始化下载数据
        this.curVersionName = curVersionName;
        // Kept for string lookups, dialogs and package info; OnDestory clears it.
        this.context = context;
        mediaDownloadManager = MediaDownloadManager.getInstance(context);

        // 初始化版本更新弹窗
        initVersionDialog();
        // All three dialogs are built up front so later steps only set content and show them;
        // their listeners use mediaDownloadManager, assigned just above.
        initCancelDialog();
        initForceUpdateDialog();
    }

    /**
     * Passing null makes checkUpdate read versionName from PackageManager on its first run.
     */
    public void initDownloadData(Context context) {
        // 版本名称稍后从包信息中读取
        initDownloadData(null, context);
    }

    /**
     * Stores the progress container, label and bar; the container's visibility also serves as the
     * downloading indicator checked by showCancelDialog.
     */
    public void intiDownloadView(View vDownload,
                                 TextView tvDownloadValue,
                                 ProgressBar pbDownload) {
        this.vDownload = vDownload;
        this.tvDownloadValue = tvDownloadValue;
        this.pbDownload = pbDownload;
    }

    private boolean isShowVersionToast() {
        return showVersionToast;
    }

    /**
     * Enables toasts for error and already-latest results; the new-version dialog appears
     * regardless of this flag.
     */
    public void setShowVersionToast(boolean showVersionToast) {
        this.showVersionToast = showVersionToast;
    }

    /**
     * Confirming stops the download through the manager, removes the partial file, hides the
     * progress view and resets the counter so a later download counts from zero.
     */
    private void initCancelDialog() {
        dialogCancelUpdate = new ConfirmDialog(
                context,
                context.getString(R.string.sys_cancel_update_title),
                context.getString(R.string.sys_cancel_update_content));
        dialogCancelUpdate.setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mediaDownloadManager.destroy();
                        // The path is filePath + fileName + ".tmp", for version 2.1 ending in
                        // "lzxnote2.1.tmp"; it reads updateAPK from the last confirm, which exists
                        // whenever the progress view is showing.
                        FileUtils.deleteFile(updateAPK.getFilePath() +
                                updateAPK.getFileName() + ".tmp");
                        dialogCancelUpdate.hide();
                        vDownload.setVisibility(View.GONE);
                        downloadFileLength = 0;
                    }
                }).setOnNegativeButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCancelUpdate.hide();
                    }
                }).setPositiveButtonText(R.string.sys_cancel_now)
                .setNegativeButtonText(R.string.sys_cancel_later);
    }

    /**
     * Only a positive button is configured here, so the user can start the update but has no later
     * choice.
     */
    private void initForceUpdateDialog() {
        forceUpdateVersion = new ConfirmDialog(
                context,
                context.getResources().getString(R.string.sys_version_title),
                context.getResources().getString(R.string.sys_version_content));

        // 更新的点击事件
        forceUpdateVersion.setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 下载更新的文件
                        updateAPK = new FoxMedia();
                        // Id and file name both join "lzxnote" with the server version, e.g.
                        // "lzxnote2.1"; the file goes under Constants.buildUpdateAPKPath() with
                        // suffix "apk" and the URL stored by checkUpdate.
                        updateAPK.setId("lzxnote" + updateVersion);
                        updateAPK.setDownloadState(0);
                        updateAPK.setFileName("lzxnote" + updateVersion);
                        updateAPK.setSuffix("apk");
                        updateAPK.setFilePath(Constants.buildUpdateAPKPath());
                        updateAPK.setUrl(getUpdateUrl());
                        mediaDownloadManager
                                .setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
                                    @Override
                                    public void onFileDownloading(long fileLength) {
                                        // Total length reported by the download; it becomes the
                                        // divisor in flushUpdateValue.
                                        totalFileLength = fileLength;
                                    }
                                })
                                .setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
                                    @Override
                                    public void onFileSaving(long length) {
                                        // Adds each saved chunk to the running total, then posts a
                                        // progress message so the widgets are updated on the
                                        // handler's thread instead of inside this callback.
                                        downloadFileLength += length;
                                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                                    }
                                })
                                .setOnMediaDownloadListener(
                                        new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
                                            @Override
                                            public void onMediaDownloaded(FoxMedia media) {
                                                // The counter is reset before reporting so the next
                                                // download starts at zero; an already existing file
                                                // is handled like a finished download.
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                                            }

                                            @Override
                                            public void onMediaAlreadyExist(FoxMedia media) {
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                                            }

                                            @Override
                                            public void onVoiceDownloadFailed(FoxMedia media) {
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(View_STATE_DOWNLOAD_FAIL);
                                            }
                                        });
                        // Starts the transfer, then shows the progress view, whose visibility
                        // showCancelDialog later checks.
                        mediaDownloadManager.downloadNoCache(updateAPK);
                        //显示下载视图
                        vDownload.setVisibility(View.VISIBLE);
                    }
                });

        forceUpdateVersion.setPositiveButtonText(R.string.sys_update_now);
    }

    /**
     * The positive button builds updateAPK and starts the download with the same steps as the
     * forced dialog; the negative button only hides the dialog.
     */
    private void initVersionDialog() {
        dialogNewVersion = new ConfirmDialog(
                context,
                context.getResources().getString(R.string.sys_version_title),
                context.getResources().getString(R.string.sys_version_content));

        // 更新的点击事件
        dialogNewVersion.setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 下载更新的文件
                        updateAPK = new FoxMedia();
                        // Same id, name, path and URL as in the forced dialog, so both paths
                        // produce the same file for a given version.
                        updateAPK.setId("lzxnote" + updateVersion);
                        updateAPK.setDownloadState(0);
                        updateAPK.setFileName("lzxnote" + updateVersion);
                        updateAPK.setSuffix("apk");
                        updateAPK.setFilePath(Constants.buildUpdateAPKPath());
                        updateAPK.setUrl(getUpdateUrl());
                        mediaDownloadManager
                                .setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
                                    @Override
                                    public void onFileDownloading(long fileLength) {
                                        totalFileLength = fileLength;
                                    }
                                })
                                .setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
                                    @Override
                                    public void onFileSaving(long length) {
                                        downloadFileLength += length;
                                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                                    }
                                })
                                .setOnMediaDownloadListener(
                                        new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
                                            @Override
                                            public void onMediaDownloaded(FoxMedia media) {
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                                            }

                                            @Override
                                            public void onMediaAlreadyExist(FoxMedia media) {
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(VIEW_STATE_DOWNLOAD_SUCCESS);
                                            }

                                            @Override
                                            public void onVoiceDownloadFailed(FoxMedia media) {
                                                downloadFileLength = 0;
                                                handler.sendEmptyMessage(View_STATE_DOWNLOAD_FAIL);
                                            }
                                        });
                        mediaDownloadManager.downloadNoCache(updateAPK);
                        //显示下载视图
                        vDownload.setVisibility(View.VISIBLE);
                    }
                })
                .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 隐藏弹窗
                        dialogNewVersion.hide();
                    }
                })
                .setPositiveButtonText(R.string.sys_update_now)
                .setNegativeButtonText(R.string.sys_update_later);
    }

    /**
     * Percentage from the running counters: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
     * 10,000,000 = 25, shown as "25%" and set on the bar; multiplying before dividing keeps the
     * integer result from collapsing to 0.
     */
    private void flushUpdateValue() {
        final int value = (int) ((downloadFileLength * 100) / totalFileLength);
        tvDownloadValue.setText(value + "%");
        pbDownload.setProgress(value);
    }

    /**
     * Resets and hides the progress widgets, then opens the APK through FileUtils.openFile so the
     * system can offer installation.
     */
    public void onDownloadSuccess() {
        FoxToast.showToast(context.getString(R.string.file_download_success, ""),
                Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        try {
            //下载完成后打开安装包
            FileUtils.openFile(updateAPK.getUri(), context);
        } catch (FileNotFoundException fe) {
            // A missing file is reported as a download failure, while ActivityNotFoundException
            // means no app could open it.
            FoxToast.showWarning(R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
        } catch (ActivityNotFoundException activityNotFound) {
            FoxToast.showWarning(R.string.ex_file_not_open, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reports a network error, resets the progress view and deletes the temporary file for
     * updateAPK's URI.
     */
    public void onDownloadFail() {
        FoxToast.showException(context.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        FileUtils.deleteTmpFile(updateAPK.getUri());
    }

    /**
     * True while a checkUpdate thread is between its start and a handled result, so callers can
     * avoid starting a second check.
     */
    public boolean isChecking() {
        return isChecking;
    }

    /**
     * 检查更新版本
     */
    public void checkUpdate() {
        // Network and package lookups run off the calling thread; results reach the UI only
        // through handler messages.
        new Thread() {
            @Override
            public void run() {
                isChecking = true;
                try {
                    // The version name is fetched once and cached; without a context there is
                    // nothing to look up, so the check ends without a message.
                    if (curVersionName == null) {
                        if (context == null) return;
                        // 获取当前app的版本号
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        if (packageInfo == null) return;
                        curVersionName = packageInfo.versionName;
                    }

                    UpdateApi api = new UpdateApi();
                    // Returns the latest release description, or null when the server has none.
                    Update update = api.isExistNewVersion(curVersionName);
                    if (update != null) {
                        final String newVersionName = update.getVersion();
                        // A release counts as newer only when its version is non-blank and
                        // compares greater: server "1.10" against installed "1.9" qualifies, while
                        // "1.9.0" against "1.9" gives 0 and takes the no-update branch.
                        if (StringUtils.isNotBlank(newVersionName)
                                && compareVersion(newVersionName, curVersionName) > 0) {
                            // 如果有新版本发布
                            downloadUrl = update.getUrl();
                            // The Update object travels in msg.obj so onShowUpdateView can read
                            // its version, info and force flag on the handler's thread.
                            final Message msg = new Message();
                            msg.obj = update;
                            msg.what = VIEW_STATE_HAS_NEW_VERSION;
                            handler.sendMessage(msg);
                        } else {
                            // 如果没有新版本更新
                            handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                        }
                    } else {
                        //如果版本信息为空，发送不更新的请求
                        AppContext.isUpdateExist = false;
                        // With no release info, the global flag is cleared and the result is
                        // reported as already latest.
                        handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                    }
                    isChecking = false;
                } catch (TaskException e) {
                    // Both failures clear the flag and post VIEW_STATE_ERROR with the exception
                    // message, shown only when showVersionToast is on.
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                } catch (PackageManager.NameNotFoundException e) {
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Teardown is keyed on dialogNewVersion, so nothing happens if initDownloadData never ran;
     * otherwise all three dialogs are dismissed and dropped, the download listener is cleared, the
     * download stopped and the context released, and initDownloadData must run again before
     * further use.
     */
    public void OnDestory() {
        if (dialogNewVersion != null) {
            dialogNewVersion.dismiss();
            dialogNewVersion = null;
            forceUpdateVersion.dismiss();
            forceUpdateVersion = null;
            dialogCancelUpdate.dismiss();
            dialogCancelUpdate = null;
            // 界面销毁后停止下载，其结果不再回到界面
            mediaDownloadManager.setOnMediaDownloadListener(null);
            mediaDownloadManager.destroy();
            downloadFileLength = 0;
            context = null;
        }
    }

    /**
     * 按点分隔的各段比较版本号，数字段按数值比较，缺少的段按 0 计
     */
    private static int compareVersion(String a, String b) {
        // Splits on literal dots and walks as many segments as the longer version has, padding the
        // shorter with "0": "2.1" against "2.1.0" compares 2=2, 1=1, 0=0 and returns 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // Segments of 1 to 18 digits always fit in a long, so they compare numerically ("10"
            // beats "9"); any other segment uses string order, e.g. "0a" against "0" is positive.
            int d = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            // The first differing segment decides, and its sign is the result.
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Stores the version for the download file name, then picks the forced or optional dialog by
     * the force flag, fills it with version and info text and shows it; isUpdateExist is cleared
     * only when a dialog was actually shown.
     */
    private void onShowUpdateView(Update update) {
        setUpdateVersion(update.getVersion());
        if (update.isForce()) {
            // 强制更新
            if (forceUpdateVersion != null) {
                forceUpdateVersion.setContent(context.getString(R.string.sys_version_content,
                        update.getVersion(), update.getInfo()));
                forceUpdateVersion.show();
                AppContext.isUpdateExist = false;
            }
        } else {
            // 提示更新
            if (dialogNewVersion != null) {
                dialogNewVersion.setContent(context.getString(R.string.sys_version_content,
                        update.getVersion(), update.getInfo()));
                dialogNewVersion.show();
                AppContext.isUpdateExist = false;
            }
        }
    }

    private void showErrorMsg(String str) {
        FoxToast.showException(str, Toast.LENGTH_SHORT);
    }

    private void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    /**
     * Wraps an error text as VIEW_STATE_ERROR so the worker thread can hand it to the handler.
     */
    private void sendErrorMessage(String msg) {
        final Message msgNew = new Message();
        msgNew.what = VIEW_STATE_ERROR;
        msgNew.obj = msg;
        handler.sendMessage(msgNew);
    }

    /**
     * Asks for confirmation only while the progress view is visible, which lasts from a confirm
     * until success, failure or cancel hides it.
     */
    public void showCancelDialog() {
        if (vDownload.getVisibility() == View.VISIBLE) {
            dialogCancelUpdate.show();
        }
    }

    /**
     * 获取应用的更新地址
     */
    public String getUpdateUrl() {
        // Returns the URL from the last newer-version result, or null before one arrives.
        return downloadUrl;
    }

    /**
     * Static and holding the manager only through a WeakReference, so queued messages add no
     * strong reference to it.
     */
    static class VersionHandler extends Handler {
        WeakReference<VersionManager> reference;

        public VersionHandler(VersionManager vm) {
            this.reference = new WeakReference<>(vm);

        }

        @Override
        public void handleMessage(Message msg) {
            // Each code maps to one manager method; error and already-latest results show a toast
            // only when showVersionToast is set, so background checks stay quiet.
            VersionManager vm = reference.get();
            switch (msg.what) {
                case VIEW_STATE_ERROR:
                    // 检查更新出错
                    if (vm.isShowVersionToast()) {
                        String errorMsg = (String) msg.obj;
                        vm.showErrorMsg(errorMsg);
                    }
                    break;
                case VIEW_STATE_HAS_NEW_VERSION: {
                    // 有新版本更新
                    final Update update = (Update) msg.obj;
                    vm.onShowUpdateView(update);
                    break;
                }
                case VIEW_STATE_IS_NEW_VERSION:
                    // 没有新版本更新
                    if (vm.isShowVersionToast()) {
                        FoxToast.showWarning(R.string.view_about_lastest_version, Toast.LENGTH_SHORT);
                    }
                    break;
                case VIEW_STATE_DOWNLOADING:
                    //更新下载进度
                    vm.flushUpdateValue();
                    break;
                case VIEW_STATE_DOWNLOAD_SUCCESS:
                    //显示下载成功
                    vm.onDownloadSuccess();
                    break;
                case View_STATE_DOWNLOAD_FAIL:
                    //显示下载失败
                    vm.onDownloadFail();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
