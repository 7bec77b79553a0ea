package com.belterix.lzxnote.download;

/**
 * Events for one download request; a download ends with onCompleted, onDownloadCanceled or
 * onFailed, each preceded by onStarted.
 */
public interface CallBack {
    /**
     * Called when the download request is started
     */
    void onStarted();


    /**
     * Called on download progress changed
     *
     * @param finished finished byte length
     * @param length   total byte length
     * @param progress download progress
     */
    void onProgress(long finished, long length, int progress);

    /**
     * called when the download request is completed
     */
    void onCompleted();

    /**
     * called when the download request is canceled
     */
    void onDownloadCanceled();

    /**
     * called when the download request is failed
     *
     * @param e download exception
     */
    void onFailed(DownloadException e);
}
