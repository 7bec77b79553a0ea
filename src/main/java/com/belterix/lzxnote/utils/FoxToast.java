/*
 * showToast, showException and showWarning all show the same plain Toast, given either text or a
 * string resource resolved through the app context. Each call posts to a main-looper Handler, so
 * worker threads may call them and the toasts are shown in posting order. Resource ids are
 * resolved on the calling thread before posting.
 */
package com.belterix.lzxnote.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belterix.lzxnote.AppContext;

/**
 * Toasts with the app context, posted to the main thread so that any thread may call them.
 */
public class FoxToast {
    /**
     * Bound to the main looper when the class loads, whichever thread first uses it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(String msg, int duration) {
        show(msg, duration);
    }

    public static void showToast(int resId, int duration) {
        show(AppContext.getInstance().getString(resId), duration);
    }

    public static void showException(String msg, int duration) {
        show(msg, duration);
    }

    public static void showException(int resId, int duration) {
        show(AppContext.getInstance().getString(resId), duration);
    }

    public static void showWarning(String msg, int duration) {
        show(msg, duration);
    }

    public static void showWarning(int resId, int duration) {
        show(AppContext.getInstance().getString(resId), duration);
    }

    private static void show(final String msg, final int duration) {
        // duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getInstance(), msg, duration).show();
            }
        });
    }
}
