package com.belterix.lzxnote.download;

/**
 * Settings of the DownloadManager.
 */
public class DownloadConfiguration {

    // downloads that may run at the same time
    private int threadNum = 3;

    public int getThreadNum() {
        return threadNum;
    }
}
