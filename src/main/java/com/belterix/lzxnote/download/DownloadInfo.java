/*
 * Plain holder for one download's source, target location and byte counts. Every field except
 * file_size has a setter, and file_size has only a getter here.
 */
package com.belterix.lzxnote.download;

/**
 * One file to fetch: the URL, where it goes (folderPath + fileName + "." + extName) and how far
 * it has got.
 */
public class DownloadInfo {

    private String downloadUrl;
    private String extName;
    private String fileName;
    /**
     * Joined with fileName and extName as the class note says. For example, folderPath .../files/,
     * fileName a and extName pdf give .../files/a.pdf, so folderPath needs its trailing separator
     * for the join to form a path.
     */
    private String folderPath;
    private long file_size;
    private long length;
    /**
     * length and finished are stored as given; nothing here relates finished to length.
     */
    private long finished;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public long getFile_size() {
        return file_size;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }
}
