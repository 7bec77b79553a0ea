package com.belterix.lzxnote.download;

/**
 * A download that ended without its file: 107 canceled, 108 failed.
 */
public class DownloadException extends Exception {

    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
