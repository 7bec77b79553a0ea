/*
 * Performs one file download as a Runnable: it issues a single GET with user-agent and
 * authorization headers through OkHttp, streams a 200 response body into "<name>.tmp" inside the
 * target folder, and renames it to "<name>.<ext>" once the stream ends. Progress is added to the
 * DownloadInfo and reported chunk by chunk, and every listener call, the final one included,
 * happens while holding the listener's monitor. Cancellation is cooperative through a volatile
 * flag checked before each read, and cancel and failure both arrive as a DownloadException that
 * handleDownloadException maps to a status, set before the listener is called so its status
 * getters already show the outcome.
 */
package com.belterix.lzxnote.download;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.OkHttpUtils;
import com.belterix.lzxnote.http.request.OkRequest;
import com.belterix.lzxnote.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class DownloadTask implements Runnable {

    // 0: no command, 107: cancel
    private volatile int mCommend = 0;

    // 104: downloading, 105: complete, 107: canceled, 108: failed
    private volatile int mStatus;

    private final DownloadInfo mDownloadInfo;

    private final OnDownloadListener mOnDownloadListener;

    private Map<String, String> defaultHeader;


    private OkRequest request;

    public DownloadTask(DownloadInfo downloadInfo, OnDownloadListener downloadListener) {
        this.mDownloadInfo = downloadInfo;
        this.mOnDownloadListener = downloadListener;
    }

    /**
     * Does not interrupt a blocked read or the HTTP request; the flag is first checked just before
     * the first body read, so a cancel issued before run still lets the request and response
     * checks happen.
     */
    public void cancel() {
        mCommend = 107;
    }

    public boolean isDownloading() {
        return mStatus == 104;
    }

    public boolean isComplete() {
        return mStatus == 105;
    }

    public boolean isCanceled() {
        return mStatus == 107;
    }

    public boolean isFailed() {
        return mStatus == 108;
    }


    @Override
    public void run() {
        try {
            mStatus = 104;
            executeDownload();
            synchronized (mOnDownloadListener) {
                mStatus = 105;
                mOnDownloadListener.onDownloadCompleted();
            }
        } catch (DownloadException e) {
            // Only DownloadException is caught here; other unchecked exceptions leave run with
            // mStatus still at 104.
            handleDownloadException(e);
        }
    }

    private void handleDownloadException(DownloadException e) {
        final int code = e.getErrorCode();
        switch (code) {
            case 107:
                synchronized (mOnDownloadListener) {
                    mStatus = 107;
                    mOnDownloadListener.onDownloadCanceled();
                }
                break;
            case 108:
                synchronized (mOnDownloadListener) {
                    mStatus = 108;
                    mOnDownloadListener.onDownloadFailed(e);
                }
                break;
            // This class only throws 107 and 108, so any other code ends in
            // IllegalArgumentException on the executor thread.
            default:
                throw new IllegalArgumentException("Unknown state");
        }
    }

    /**
     * Built lazily once per task, so the user agent and token are those current at the first call.
     */
    public Map<String, String> getDefaultHeader() {
        if (defaultHeader == null){
            defaultHeader = new HashMap<>();
            defaultHeader.put("User-Agent", AppContext.getInstance().getUserAgent());
            defaultHeader.put("Authorization", AppContext.getInstance().getHost().getToken());
        }
        return defaultHeader;
    }

    private void executeDownload() throws DownloadException {
        request = OkHttpUtils.get(getDefaultHeader()).url(mDownloadInfo.getDownloadUrl()).build();
        Response httpResponse;
        try {
            httpResponse = request.synExecute();
        } catch (Exception e) {
            // Any failure to execute the request, such as a network error, becomes a 108 failure.
            throw new DownloadException(108, "request fail:");
        }
        int responseCode = httpResponse.code();
        if (responseCode != HttpUtils.CODE_200) {
            // Only status 200 is accepted; the body is closed before throwing so the response is
            // released.
            httpResponse.body().close();
            throw new DownloadException(108, "UnSupported response code:" + responseCode);
        }
        // Non-PNG files use the response's Content-Length, or 10240 bytes when the server sends
        // none; PNG requires a positive file_size or the download fails.
        long length = httpResponse.body().contentLength() > 0 ? httpResponse.body().contentLength() : 10 * 1024;
        if (FileUtils.isPng(mDownloadInfo.getExtName())){
            if (mDownloadInfo.getFile_size() > 0){
                length = mDownloadInfo.getFile_size();
            }else {
                throw new DownloadException(108, "request fail:");
            }
        }

        if (length == -1){
            throw new DownloadException(108, "request fail:");
        }
        mDownloadInfo.setLength(length);
        InputStream inputStream = null;
        if (httpResponse.body().byteStream() == null){
            throw new DownloadException(108, "request fail:");
        }else {
            try {
                inputStream = httpResponse.body().byteStream();
                if (inputStream == null) {
                    throw new DownloadException(108, "request fail:");
                }
                // If the folder can't be created, opening the output stream below throws and the
                // outer catch turns it into a 108 failure.
                File folder = new File(mDownloadInfo.getFolderPath());
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String fileName = mDownloadInfo.getFileName();
                // Both names pass through fileInFolder, so a file name that resolves outside the
                // folder fails with 108 before anything is written.
                File tmpFile = fileInFolder(folder, fileName + "." + "tmp");
                File downFile = fileInFolder(folder, mDownloadInfo.getFileName() + "." + mDownloadInfo.getExtName());
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[1024 * 4];
                    int len;
                    while (true) {
                        // Checked before every 4 KiB read, so a cancel takes effect after at most
                        // the read already in progress.
                        checkPausedOrCanceled();
                        len = inputStream.read(buffer);
                        if (len == -1) {
                            outputStream.flush();
                            // The final name appears only after end of stream, so an interrupted
                            // download leaves just the .tmp file.
                            tmpFile.renameTo(downFile);
                            break;
                        } else {
                            outputStream.write(buffer, 0, len);
                            synchronized (mOnDownloadListener) {
                                // finished is accumulated on the DownloadInfo under the listener
                                // lock, the same lock the terminal callbacks take.
                                mDownloadInfo.setFinished(mDownloadInfo.getFinished() + len);
                                mOnDownloadListener.onDownloadProgress(mDownloadInfo.getFinished(), mDownloadInfo.getLength());
                            }
                        }
                    }
                } finally {
                    // The output stream is closed on every exit, but the .tmp file stays on disk;
                    // Downloader deletes it only after a cancel.
                    if (outputStream != null){
                        outputStream.close();
                    }

                }
            } catch (DownloadException e) {
                // Rethrown unchanged so a 107 cancel is not turned into a failure by the next
                // catch.
                throw e;
            } catch (Exception e) {
                throw new DownloadException(108, "request fail:");
            } finally {
                httpResponse.body().close();
            }
        }
    }


    /**
     * Compares canonical paths against the folder path plus a trailing separator: with folder
     * /data/f and name ../x.tmp the file resolves to /data/x.tmp, which does not start with
     * /data/f/, so 108 is thrown; the separator also keeps /data/fx from matching /data/f.
     */
    private static File fileInFolder(File folder, String name) throws IOException, DownloadException {
        File file = new File(folder, name);
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new DownloadException(108, "Invalid file name:" + name);
        }
        return file;
    }

    private void checkPausedOrCanceled() throws DownloadException {
        if (mCommend == 107) {
            throw new DownloadException(107, "Download canceled!");
        }
    }
}
