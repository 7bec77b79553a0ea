/*
 * Drives one DownloadTask for a tagged request: start reports onStarted on the caller's thread and
 * then runs the task on the given executor, and the listener created in the constructor turns task
 * events into DownloadResponse calls. Progress is converted to a percentage, and each terminal
 * event updates mStatus, forwards the outcome and calls onDestroy, so the owner registered as
 * OnDownloaderDestroyedListener can drop this downloader by its tag.
 */
package com.belterix.lzxnote.download;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class Downloader {

    private OnDownloaderDestroyedListener onDestroyedListener;

    private DownloadRequest mRequest;

    private DownloadResponse mResponse;

    private DownloadConfiguration mConfig;

    private Executor mExecutor;

    private DownloadTask mDownloadTask;

    private OnDownloadListener downloadListener;

    private String mTag;

    private DownloadInfo mDownloadInfo;

    // 101: started, 104: downloading, 105: complete, 107: canceled, 108: failed
    private int mStatus;

    public Downloader(DownloadRequest request,
                      DownloadResponse response,
                      OnDownloaderDestroyedListener onDestroyedListener,
                      Executor executor,
                      String tag,
                      DownloadConfiguration config) {
        this.mRequest = request;
        this.mResponse = response;
        this.mExecutor = executor;
        this.mTag = tag;
        this.mConfig = config;
        this.onDestroyedListener = onDestroyedListener;
        this.mDownloadInfo = request.getDownloadInfo();
        downloadListener = new OnDownloadListener() {

            @Override
            public void onDownloadProgress(long finished, long length) {
                // Integer percentage, e.g. 5120 of 10240 bytes gives 50; length is always positive
                // because DownloadTask sets it from a positive Content-Length, 10240 or a positive
                // file_size.
                int progress = (int) (finished * 100 / length);
                mResponse.onDownloadProgress(finished, length, progress);
            }

            @Override
            public void onDownloadCompleted() {
                // The task sets its own status inside the same lock before calling, so this check
                // passes on the task's completion path.
                if (mDownloadTask.isComplete()) {
                    mStatus = 105;
                    mResponse.onDownloadCompleted();
                    onDestroy();
                }
            }

            @Override
            public void onDownloadCanceled() {
                if (mDownloadTask.isCanceled()) {
                    // Only a cancel removes the partial .tmp file; completed and failed downloads
                    // leave their files as they are.
                    deleteTmpFile();
                    mStatus = 107;
                    mResponse.onDownloadCanceled();
                    onDestroy();
                }
            }

            @Override
            public void onDownloadFailed(DownloadException de) {
                if (mDownloadTask.isFailed()) {
                    mStatus = 108;
                    mResponse.onDownloadFailed(de);
                    onDestroy();
                }
            }
        };
        mDownloadTask = new DownloadTask(mDownloadInfo, downloadListener);
    }

    public boolean isRunning() {
        return mStatus == 101 || mStatus == 104;
    }

    /**
     * mStatus is 101 only while onStarted runs, then 104 before the task is queued.
     */
    public void start() {
        mStatus = 101;
        mResponse.onStarted();
        mStatus = 104;
        mExecutor.execute(mDownloadTask);
    }
    

    public void cancel() {
        mDownloadTask.cancel();
    }

    public void onDestroy() {
        onDestroyedListener.onDestroyed(mTag, this);
    }

    /**
     * Applies the same canonical path check as DownloadTask and does nothing if the tmp path falls
     * outside the folder or can't be resolved.
     */
    private void deleteTmpFile() {
        File folder = new File(mDownloadInfo.getFolderPath());
        File tmpFile = new File(folder, mDownloadInfo.getFileName() + ".tmp");
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!tmpFile.getCanonicalPath().startsWith(base)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        if (tmpFile.exists() && tmpFile.isFile()){
            tmpFile.delete();
        }
    }

    interface OnDownloaderDestroyedListener {
        void onDestroyed(String key, Downloader downloader);
    }

}
