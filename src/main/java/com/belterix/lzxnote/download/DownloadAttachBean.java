/*
 * Serializable data for one attachment: name, extension, URL, status code and progress. Getters
 * and setters move the values without any checks.
 */
package com.belterix.lzxnote.download;

import java.io.Serializable;

/**
 * The attachment a download is for, sent with the start intent and in every status broadcast.
 * status: 0 not downloaded, 3 downloading, 5 error, 6 complete.
 */
public class DownloadAttachBean implements Serializable {

    private String name;
    private String ext_name;
    private String download_url;
    /**
     * Defaults to 0, which by the codes above means not downloaded. setStatus takes any int.
     */
    private int status;
    private int progress;

    /**
     * The no-argument constructor leaves every field at its default value, null or 0.
     */
    public DownloadAttachBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt_name() {
        return ext_name;
    }

    public void setExt_name(String ext_name) {
        this.ext_name = ext_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
