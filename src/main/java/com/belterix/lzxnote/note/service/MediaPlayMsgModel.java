package com.belterix.lzxnote.note.service;

/**
 * Playback position and total length, both as "mm:ss", carried by the PLAY_PROGRESS event.
 */
public class MediaPlayMsgModel {

    private String progress;
    private String totalLength;

    public MediaPlayMsgModel(String progress, String totalLength) {
        this.progress = progress;
        this.totalLength = totalLength;
    }

    public String getProgress() {
        return progress;
    }

    public String getTotalLength() {
        return totalLength;
    }
}
