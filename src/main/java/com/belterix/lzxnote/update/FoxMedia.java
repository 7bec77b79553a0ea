/*
 * Mutable record for a downloadable media file: its remote url, local directory and name, and an
 * int download state. Every accessor sets or returns a field without checks. uri is stored, not
 * computed, so whoever changes filePath or fileName must also set uri to keep the documented
 * relation.
 */
package com.belterix.lzxnote.update;

public class FoxMedia {
    private String id;
    private String fileName;
    /**
     * Directory ending with a separator; uri = filePath + fileName.
     */
    private String filePath;
    private String uri;
    private String url;
    String suffix;
    private int downloadState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
