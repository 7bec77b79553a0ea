/*
 * Carries the DownloadInfo that DownloadManager.download passes to a Downloader, and holds nothing
 * else.
 */
package com.belterix.lzxnote.download;

public class DownloadRequest {

    private DownloadInfo downloadInfo;

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
