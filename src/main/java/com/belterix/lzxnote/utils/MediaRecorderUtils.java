package com.belterix.lzxnote.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records AMR into one file; pause and resume keep writing the same file.
 */
public class MediaRecorderUtils {

    private final String path;
    private MediaRecorder mRecorder;
    private boolean isPause;

    public MediaRecorderUtils(String path) {
        this.path = path;
    }

    /**
     * Starts a new recording, or resumes one that is paused.
     */
    public void start() throws IOException {
        if (isPause) {
            mRecorder.resume();
            isPause = false;
            return;
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        mRecorder.prepare();
        mRecorder.start();
    }

    public void pause() {
        if (mRecorder != null && !isPause) {
            mRecorder.pause();
            isPause = true;
        }
    }

    public boolean isInThePause() {
        return isPause;
    }

    /**
     * Drops the current recording; the next start() writes the file again from the beginning.
     */
    public void resetMediaRecord() {
        release();
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet
            }
            mRecorder.release();
            mRecorder = null;
        }
        isPause = false;
    }
}
