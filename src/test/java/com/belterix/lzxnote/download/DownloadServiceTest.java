/*
 * Exercises the download code against a file uploaded to the local server. Two downloads go
 * through DownloadFileService, and a broadcast receiver records the latest status per file name: 6
 * for a file that exists and 5 for a URL that does not. A direct DownloadTask run then checks that
 * its finished and length counters equal the file's size.
 */
package com.belterix.lzxnote.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Issue 6: DownloadFileService fetches a recording into Constants.buildFilePath() and broadcasts its status. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void goodFileEndsInStatus6AndMissingFileIn5() throws Exception {
        TestSupport.signIn("wangwu");
        Application app = RuntimeEnvironment.getApplication();
        // Keeps only the latest status for each name, because every broadcast overwrites the one
        // before.
        Map<String, Integer> last = new HashMap<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadAttachBean info = (DownloadAttachBean) intent.getSerializableExtra(DownloadFileService.EXTRA_APP_INFO);
                last.put(info.getName(), info.getStatus());
            }
        }, new IntentFilter(DownloadFileService.ACTION_DOWNLOAD_BROAD_CAST));

        // The values i * 31 wrap when cast to byte, so the content varies along the file. For
        // example, i = 9 gives 279, which stores 23. A shifted or truncated copy would therefore
        // fail the array comparison.
        byte[] data = new byte[20000]; // longer than 10 KB
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        String url = TestSupport.upload(data, "voice.amr");
        // The nanoTime suffixes keep these names and their files apart from files left in
        // buildFilePath() by earlier runs.
        String good = "good" + System.nanoTime(), missing = "missing" + System.nanoTime();

        download(app, good, url);
        // This name under BASE_URL was never uploaded, so this download fails.
        download(app, missing, Constants.BASE_URL + "teacher/jsbj/files/nothing" + System.nanoTime() + ".do");
        // Waits until the good file's latest status is something other than 3 and the missing file
        // has reported any status.
        TestSupport.waitUntil(() -> last.containsKey(good) && last.get(good) != 3 && last.containsKey(missing));
        assertEquals(6, (int) last.get(good));
        // The service writes to buildFilePath() plus the name plus the extension, and the bytes
        // must match the upload exactly.
        assertArrayEquals(data, Files.readAllBytes(new File(Constants.buildFilePath() + good + ".mp3").toPath()));
        assertEquals(5, (int) last.get(missing));
        // No file is left behind for the failed download.
        assertFalse(new File(Constants.buildFilePath() + missing + ".mp3").exists());
    }

    @Test
    public void lengthIsTheResponseSize() throws Exception {
        TestSupport.signIn("wangwu");
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(TestSupport.upload(new byte[20000], "long.amr"));
        info.setExtName("mp3");
        info.setFileName("long" + System.nanoTime());
        info.setFolderPath(Constants.buildFilePath());
        // run() executes on the test thread, so the counters are final when it returns. The
        // listener does nothing.
        new DownloadTask(info, new OnDownloadListener() {
            public void onDownloadProgress(long finished, long length) {}
            public void onDownloadCompleted() {}
            public void onDownloadCanceled() {}
            public void onDownloadFailed(DownloadException de) {}
        }).run();
        assertEquals(20000, info.getFinished());
        assertEquals(20000, info.getLength());
    }

    private static void download(Application app, String name, String url) {
        DownloadAttachBean info = new DownloadAttachBean();
        info.setName(name);
        info.setExt_name("mp3");
        info.setDownload_url(url);
        Intent intent = new Intent(app, DownloadFileService.class).setAction(DownloadFileService.ACTION_DOWNLOAD)
                .putExtra(DownloadFileService.EXTRA_TAG, name).putExtra(DownloadFileService.EXTRA_APP_INFO, info);
        // The service is created and given one start command directly (flags 0, start id 1), and
        // its broadcasts reach the receiver registered above.
        Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
    }
}
