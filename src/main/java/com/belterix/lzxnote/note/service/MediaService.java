/*
 * Bound service that holds at most one MediaPlayer, which clients reach through
 * MediaBinder.getService. playAsync always releases the previous player first. The prepared flag
 * keeps continuePlay from starting a player that is still preparing. While a player exists, a
 * main-thread Runnable checks every 500 ms and posts PLAY_PROGRESS when it is playing. Completion,
 * playback errors and setup failures all go through stop before PLAY_END or PLAY_ERROR is posted.
 */
package com.belterix.lzxnote.note.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Bound service that plays one audio file or URL at a time and reports progress, end and error
 * on EventBus.
 */
public class MediaService extends Service {

    private final MediaBinder binder = new MediaBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;

    /**
     * Reschedules itself every 500 ms even while paused, posting only while playing; only stop
     * removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                EventBus.getDefault().post(new BaseEvent(EventConfig.PLAY_PROGRESS,
                        new MediaPlayMsgModel(format(player.getCurrentPosition()), format(player.getDuration()))));
            }
            handler.postDelayed(this, 500);
        }
    };

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Prepares asynchronously, then starts. Events are posted later on the main thread, never
     * from inside this call.
     */
    public void playAsync(String path) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set only here and cleared in stop together with the release, so a true flag
                // implies player is non-null.
                prepared = true;
                mp.start();
                // stop removed any earlier progressTask, so it is posted fresh for this player.
                handler.post(progressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases the player before posting, so PLAY_END listeners see isPlaying() as
                // false.
                stop();
                EventBus.getDefault().post(new BaseEvent(EventConfig.PLAY_END));
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                EventBus.getDefault().post(new BaseEvent(EventConfig.PLAY_ERROR));
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            stop();
            // Posted to the handler rather than sent directly, so even a setup failure reports
            // after playAsync returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BaseEvent(EventConfig.PLAY_ERROR));
                }
            });
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void continuePlay() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Safe when nothing plays.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Truncates to whole seconds and does not cap minutes at 59: 125900 ms gives 125 s, shown as
     * 02:05.
     */
    private static String format(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
