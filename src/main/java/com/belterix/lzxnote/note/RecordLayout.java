/*
 * Shows a recording panel that runs a MediaRecorderUtils recorder and a WaveView timer in step and
 * reports the finished clip. openRecord picks or reuses the output file, shows the panel and arms
 * the record button, which then swaps its own listener between a start state and a pause state.
 * The stop button reads the elapsed seconds from the wave, tears both down and hides the panel.
 * When at least one second passed, it hands the file path and an HH:MM:SS length to the Callback.
 */
package com.belterix.lzxnote.note;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.MediaRecorderUtils;

import java.io.IOException;

/**
 * 语音记录Layout
 */
public class RecordLayout extends FrameLayout {

    private WaveView waveView;

    private ImageView stop;

    private ImageView record;

    private MediaRecorderUtils mRecorder;

    /**
     * Output file of the current recorder; it is kept across openRecord calls until stop clears
     * the recorder.
     */
    private String path;

    private Callback callback;

    /**
     * hour, minute and second hold the split duration only while stop builds the length string;
     * they are zeroed right after.
     */
    private int hour;

    private int minute;

    private int second;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public RecordLayout(Context context) {
        super(context);
        init();
    }

    public RecordLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecordLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.record_layout, this);
        waveView = (WaveView) findViewById(R.id.waveView);
        record = (ImageView) findViewById(R.id.record);
        stop = (ImageView) findViewById(R.id.stop);
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be read before stopRecord, which resets the wave's text to "00" and would
                // make this 0.
                int duration = waveView.getLength();
                mRecorder.onDestroy();
                waveView.stopRecord();
                record.setImageResource(R.drawable.ic_white_record);
                RecordLayout.this.setVisibility(GONE);
                // E.g. 3725 seconds gives hour 1, minute 2 and second 5.
                hour = duration / 3600;
                minute = (duration - hour * 3600) / 60;
                second = duration - hour * 3600 - minute * 60;
                if (duration > 0) {
                    if (callback != null)
                        callback.onFinish(path, len());
                }
                // 复位
                hour = minute = second = 0;
                // Dropping the recorder makes the next openRecord choose a new file path instead
                // of resetting this one.
                mRecorder = null;
            }
        });
    }

    /**
     * Pads each field to two digits, so 1, 2 and 5 become "01:02:05"; an hour above 99 just gets
     * more digits.
     */
    private String len() {
        StringBuilder builder = new StringBuilder();
        if(hour > 9){
            builder.append(hour);
        }else {
            builder.append("0").append(hour);
        }
        builder.append(":");
        if(minute > 9){
            builder.append(minute);
        }else{
            builder.append("0").append(minute);
        }
        builder.append(":");
        if(second > 9){
            builder.append(second);
        }else{
            builder.append("0").append(second);
        }
        return builder.toString();
    }

    public void openRecord() {
        // A recorder left from an earlier open is reset and path stays as it was; otherwise a new
        // timestamped .amr file under the FileUtils base path is chosen.
        if (mRecorder != null) {
            mRecorder.resetMediaRecord();
        } else {
            path = FileUtils.buildFilePath() + System.currentTimeMillis() + ".amr";
            mRecorder = new MediaRecorderUtils(path);
        }
        setVisibility(VISIBLE);
        // Every open starts in the start state, whatever state the button was left in.
        record.setOnClickListener(new StartStatus());
    }

    private class PauseStatus implements OnClickListener {
        @Override
        public void onClick(View v) {
            record.setImageResource(R.drawable.ic_white_record);
            // Each click installs the other state's listener, so the button alternates between
            // starting and pausing.
            record.setOnClickListener(new StartStatus());
            mRecorder.pause();
            waveView.pauseRecord();
        }
    }

    private class StartStatus implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A paused recorder resumes the wave's count where it stopped; otherwise the count
            // restarts from zero.
            if (mRecorder.isInThePause())
                waveView.continueStart();
            else
                waveView.startRecording();
            //状态转变
            record.setImageResource(R.drawable.ic_white_pause);
            record.setOnClickListener(new PauseStatus());
            try {
                mRecorder.start();
            } catch (IOException e) {
                // Nothing is being recorded: the stop path resets the wave and the button, hides the
                // layout and, with a length of 0, reports nothing.
                stop.performClick();
            }
        }
    }

    public interface Callback {
        void onFinish(String path, String len);
    }
}
