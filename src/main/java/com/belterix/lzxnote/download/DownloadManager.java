/*
 * Lazily created singleton that starts downloads by tag. init builds the thread pool, and download
 * creates a Downloader bound to that pool with the CallBack wrapped in a DownloadResponseImpl.
 * Each Downloader reports back through onDestroyed. Every method is synchronized on the manager,
 * so the tag map is only touched under that lock. init must run before download, or a Downloader
 * is given a null pool and config.
 */
package com.belterix.lzxnote.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on a thread pool, one Downloader per tag; a tag whose download is still
 * running is not started again.
 */
public class DownloadManager implements Downloader.OnDownloaderDestroyedListener {

    private static DownloadManager sInstance;

    /**
     * Maps each tag to its latest Downloader. Entries leave only through onDestroyed, so a
     * finished or canceled download stays here until its Downloader reports.
     */
    private final Map<String, Downloader> mDownloaderMap = new HashMap<>();
    private DownloadConfiguration mConfig;
    private ExecutorService mExecutorService;

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    private DownloadManager() {
    }

    /**
     * Only the first call sets up the pool.
     */
    public synchronized void init(Context context) {
        if (mConfig == null) {
            mConfig = new DownloadConfiguration();
            mExecutorService = Executors.newFixedThreadPool(mConfig.getThreadNum());
        }
    }

    public synchronized void download(DownloadRequest request, String tag, CallBack callBack) {
        Downloader downloader = mDownloaderMap.get(tag);
        // If the tag's Downloader exists but is no longer running, a new one replaces it under the
        // same tag.
        if (downloader != null && downloader.isRunning()) {
            return;
        }
        downloader = new Downloader(request, new DownloadResponseImpl(callBack), this, mExecutorService, tag, mConfig);
        mDownloaderMap.put(tag, downloader);
        downloader.start();
    }

    public synchronized void cancel(String tag) {
        Downloader downloader = mDownloaderMap.get(tag);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Cancels every tracked Downloader but leaves the map to be emptied by their onDestroyed
     * calls.
     */
    public synchronized void cancelAll() {
        for (Downloader downloader : mDownloaderMap.values()) {
            downloader.cancel();
        }
    }

    @Override
    public synchronized void onDestroyed(String key, Downloader downloader) {
        // The identity check stops a late report from an old Downloader from removing a newer one
        // that was started under the same tag.
        if (mDownloaderMap.get(key) == downloader) {
            mDownloaderMap.remove(key);
        }
    }
}
