/*
 * Internal events a DownloadTask reports to its Downloader.
 */
package com.belterix.lzxnote.download;

interface OnDownloadListener {
    void onDownloadProgress(long finished, long length);

    void onDownloadCompleted();

    void onDownloadCanceled();

    void onDownloadFailed(DownloadException de);
}
