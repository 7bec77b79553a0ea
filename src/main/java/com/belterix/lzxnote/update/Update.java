/*
 * Read-only holder for an update's version, download url, info text and force flag, with no
 * constructor arguments or setters.
 */
package com.belterix.lzxnote.update;

public class Update {
    private String version;
    private String url;
    private String info;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    public boolean isForce() {
        return force;
    }
}
