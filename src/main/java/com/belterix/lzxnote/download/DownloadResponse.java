package com.belterix.lzxnote.download;

/**
 * What a Downloader reports; DownloadResponseImpl hands it to a CallBack.
 */
public interface DownloadResponse {

    void onStarted();

    void onDownloadProgress(long finished, long length, int progress);

    void onDownloadCompleted();

    void onDownloadCanceled();

    void onDownloadFailed(DownloadException e);
}
