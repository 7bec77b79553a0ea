/*
 * Runs as a started, unbound Android service that turns intents into download commands:
 * ACTION_DOWNLOAD builds a DownloadInfo from the serialized DownloadAttachBean and hands it to the
 * DownloadManager with a tag, while ACTION_CANCEL and ACTION_CANCEL_ALL cancel by that tag or
 * cancel everything. Each download gets its own DownloadCallBack, which writes status and progress
 * back into the same attach object and sends it as a local broadcast on
 * ACTION_DOWNLOAD_BROAD_CAST, so UI code listens for that action instead of binding. The manager
 * is obtained and initialized in onCreate, which the system calls before the first onStartCommand.
 */
package com.belterix.lzxnote.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.belterix.lzxnote.common.Constants;

public class DownloadFileService extends Service {
    public static final String ACTION_DOWNLOAD = "com.aspsine.multithreaddownload.demo:action_download";
    public static final String ACTION_CANCEL = "com.aspsine.multithreaddownload.demo:action_cancel";
    public static final String ACTION_CANCEL_ALL = "com.aspsine.multithreaddownload.demo:action_cancel_all";

    public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.aspsine.multithreaddownload.demo:action_download_broad_cast";

    public static final String EXTRA_APP_INFO = "extra_app_info";
    public static final String EXTRA_TAG = "extra_tag";

    private DownloadManager mDownloadManager;

    /**
     * Stops the service; onDestroy here only calls super, so it does not itself cancel downloads
     * already handed to the manager.
     */
    public static void destory(Context context) {
        Intent intent = new Intent(context, DownloadFileService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients talk to the service only through start intents and the
        // local broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, so a restart delivered without an intent runs no command.
        if (null != intent) {
            String action = intent.getAction();
            // Both extras are read for every action; only ACTION_DOWNLOAD uses the attach, and the
            // tag read here is what a later ACTION_CANCEL must carry to reach the same download.
            DownloadAttachBean attach = (DownloadAttachBean) intent.getSerializableExtra(EXTRA_APP_INFO);
            String tag = intent.getStringExtra(EXTRA_TAG);
            switch (action) {
                case ACTION_DOWNLOAD:
                    download(attach, tag);
                    break;

                case ACTION_CANCEL:
                    cancel(tag);
                    break;

                case ACTION_CANCEL_ALL:
                    cancelAll();
                    break;
            }
        }
        // Returns the base Service restart mode instead of choosing one explicitly.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * attach must not be null. The same attach object is updated by the callback and sent in
     * every broadcast.
     */
    private void download(DownloadAttachBean attach, String tag){
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(attach.getDownload_url());
        downloadInfo.setExtName(attach.getExt_name());
        downloadInfo.setFileName(attach.getName());
        // The file lands in the folder from Constants.buildFilePath(), named from the attach name
        // plus its extension.
        downloadInfo.setFolderPath(Constants.buildFilePath());
        DownloadRequest request = new DownloadRequest();
        request.setDownloadInfo(downloadInfo);
        mDownloadManager.download(request,
                tag,
                new DownloadCallBack(attach, getApplicationContext()));
    }

    private void cancel(String tag){
        mDownloadManager.cancel(tag);
    }

    private void cancelAll(){
        mDownloadManager.cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = DownloadManager.getInstance();
        mDownloadManager.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps download events onto attach's status codes (0, 3, 5, 6) and progress, then broadcasts
     * attach under EXTRA_APP_INFO.
     */
    public static class DownloadCallBack implements com.belterix.lzxnote.download.CallBack {
        private DownloadAttachBean mAttach;
        private long mLastTime;

        private LocalBroadcastManager mLocalBroadcastManager;

        public DownloadCallBack(DownloadAttachBean attach, Context context) {
            this.mAttach = attach;
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(long finished, long length, int progress) {
            // The first progress call only records the reference time, so its difference is zero
            // and nothing is sent; e.g. calls at 0, 300 and 600 ms after it broadcast only at 600,
            // which then becomes the new reference.
            if (mLastTime == 0) {
                mLastTime = System.currentTimeMillis();
            }
            // 3: downloading
            mAttach.setStatus(3);
            mAttach.setProgress(progress);

            // broadcast progress at most every 500 ms
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastTime > 500) {
                sendBroadCast(mAttach);
                mLastTime = currentTime;
            }
        }

        @Override
        public void onCompleted() {
            // 6: download complete
            mAttach.setStatus(6);
            mAttach.setProgress(100);
            sendBroadCast(mAttach);
        }

        @Override
        public void onDownloadCanceled() {
            // 0: not downloaded
            mAttach.setStatus(0);
            mAttach.setProgress(0);
            sendBroadCast(mAttach);
        }

        /**
         * Progress is left at its last reported value; only the status changes.
         */
        @Override
        public void onFailed(DownloadException e) {
            // 5: download error
            mAttach.setStatus(5);
            sendBroadCast(mAttach);
        }

        private void sendBroadCast(DownloadAttachBean attach) {
            Intent intent = new Intent();
            intent.setAction(DownloadFileService.ACTION_DOWNLOAD_BROAD_CAST);
            // Receivers read the attach back with getSerializableExtra under EXTRA_APP_INFO.
            intent.putExtra(EXTRA_APP_INFO, attach);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }
}
