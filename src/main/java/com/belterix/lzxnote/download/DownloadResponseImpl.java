/*
 * Implements DownloadResponse by posting each call as a Runnable to a Handler on the main looper,
 * where it calls the matching CallBack method. A Downloader can therefore report from a pool
 * thread, while the CallBack always runs on the UI thread.
 */
package com.belterix.lzxnote.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Forwards a Downloader's events to its CallBack on the main thread, in order.
 */
class DownloadResponseImpl implements DownloadResponse {

    /**
     * Bound to the main looper rather than the caller's looper, so it can be used from pool
     * threads that have none.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CallBack mCallBack;

    DownloadResponseImpl(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void onStarted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onStarted();
            }
        });
    }

    @Override
    public void onDownloadProgress(final long finished, final long length, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onProgress(finished, length, progress);
            }
        });
    }

    @Override
    public void onDownloadCompleted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onCompleted();
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onDownloadCanceled();
            }
        });
    }

    @Override
    public void onDownloadFailed(final DownloadException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFailed(e);
            }
        });
    }
}
