/*
 * Read-only pair of an upload's id and source string.
 */
package com.belterix.lzxnote.upload;

public class UploadInfo {
    private String id;
    private String src;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }
}
