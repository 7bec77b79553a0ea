/*
 * Installs itself as the default handler for uncaught exceptions; start must be called first so
 * that logFile and the previous handler are set. Each crash is written to the log, then appended
 * with a timestamp and the thread name to crash.log in the app's files directory. Finally it is
 * passed on to the handler that was installed before.
 */
package com.belterix.lzxnote.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private File logFile;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        // The earlier handler is saved before it is replaced, so a crash still reaches it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
        PrintWriter pw = null;
        try {
            // true opens the file in append mode, so earlier crashes stay in it.
            pw = new PrintWriter(new FileWriter(logFile, true));
            pw.println(new Date() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // Handing the crash on keeps the handling that was in place before start. If no earlier
        // handler was set, nothing more happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
