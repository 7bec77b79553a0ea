/*
 * Drives a new note's NoteActivity under Robolectric to check the rich editor's media features. It
 * covers the editor page and its script calls, album and camera pictures with their uploads, time
 * stamps, voice recording, voice playback in a popup, and picture viewing in the gallery. Each
 * test first plays the page load and then clicks a toolbar button or calls the page's JavaScript
 * interface. It reads the script the editor evaluated from the shadow WebView and feeds back the
 * HTML the page would report through change(). Uploads and saves reach the server at
 * Constants.BASE_URL off the main thread, so results are awaited with waitUntil rather than only
 * idling the main looper.
 */
package com.belterix.lzxnote.note;

import static com.belterix.lzxnote.TestSupport.bindMediaService;
import static com.belterix.lzxnote.TestSupport.get;
import static com.belterix.lzxnote.TestSupport.idle;
import static com.belterix.lzxnote.TestSupport.idleFor;
import static com.belterix.lzxnote.TestSupport.intent;
import static com.belterix.lzxnote.TestSupport.popup;
import static com.belterix.lzxnote.TestSupport.text;
import static com.belterix.lzxnote.TestSupport.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.TestSupport;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.download.DownloadFileService;
import com.belterix.lzxnote.gallery.GalleryViewActivity;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.note.api.NoteApi;
import com.belterix.lzxnote.note.service.MediaService;
import com.belterix.lzxnote.share.ShareConstants;
import com.belterix.lzxnote.utils.MediaRecorderUtils;
import com.belterix.lzxnote.utils.UIhelper;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import jp.wasabeef.richeditor.JSInterfaceImpl;
import jp.wasabeef.richeditor.RichEditor;
import uk.co.senab.photoview.PhotoView;

/** Issue 6: rich editor, pictures, time stamps, voice recording and playback, gallery — in a new note. */
@RunWith(RobolectricTestRunner.class)
public class EditorMediaTest {
    /**
     * Set afresh before each test by openNewNote; edit is the note screen's RichEditor, whose
     * shadow WebView records the loaded URL, the last evaluated script and the JavaScript
     * interface.
     */
    private Application app;
    private MediaService media;
    private NoteActivity activity;
    private RichEditor edit;

    @Before
    public void openNewNote() throws Exception {
        // Signs in, binds MediaService, opens the note screen for template id "1" without an
        // existing note, and clears recorded service starts.
        TestSupport.signIn("zhaoliu");
        app = RuntimeEnvironment.getApplication();
        media = bindMediaService();
        activity = Robolectric.buildActivity(NoteActivity.class,
                intent(NoteActivity.class).putExtra("key_create_templite_id", "1")).setup().get();
        edit = activity.findViewById(R.id.edit);
        // Clearing here means runStartedDownload and the cached-playback check see only service
        // starts made during the test itself.
        shadowOf(app).clearStartedServices(); // the bind of MediaService
    }

    @Test
    public void editorLoadsItsPageKeepsHtmlAndQueuesCalls() throws Exception {
        ShadowWebView web = shadowOf(edit);
        // The editor loads a bundled asset page; the next checks read that page and its script, so
        // the Java side and the page cannot drift apart unnoticed.
        assertEquals("file:///android_asset/editor.html", web.getLastLoadedUrl());
        assertTrue(read(app.getAssets().open("editor.html")).contains("<script src=\"rich_editor.js\">"));
        String script = read(app.getAssets().open("rich_editor.js"));
        for (String fn : new String[] {"setHtml", "insertFixedImageWithId", "insertFixedAudioImage", "insertFixedTime"}) {
            assertTrue(fn, script.contains("RE." + fn + " = function"));
        }
        assertTrue(script.contains("'re-callback://'") && script.contains("JSInterface.onImageClick(t.id)")
                && script.contains("JSInterface.onPicClick(t.src)"));
        assertTrue(web.getJavascriptInterface("JSInterface") instanceof JSInterfaceImpl);
        assertNull(web.getLastEvaluatedJavascript()); // the page has not loaded: calls wait
        loadPage();
        // Once the page has loaded, the queued placeholder call is the last script evaluated.
        assertEquals("RE.setPlaceholder(\"输入内容...\")", web.getLastEvaluatedJavascript());
        // getHtml returns the decoded callback body as is, so the &amp; entity survives unchanged.
        change("<p>a &amp; b</p>");
        assertEquals("<p>a &amp; b</p>", edit.getHtml());
        edit.setHtml("<html><head></head><body><p>x</p></body></html>");
        assertEquals(Arrays.asList("<html><head></head><body><p>x</p></body></html>"), args("setHtml"));
        // Passing null leaves getHtml null rather than turning it into text.
        edit.setHtml(null);
        assertNull(edit.getHtml());
        assertFalse(edit.onCallback("http://example.org/"));
    }

    @Test
    public void albumAndCameraPicturesAreInsertedUploadedAndSaved() throws Exception {
        loadPage();
        // The album button is expected to insert this 1200x600 picture, as the path check below
        // shows.
        File photo = putPicture();
        click(R.id.album);
        List<Object> a = args("insertFixedImageWithId");
        int w = (int) (2f * UIhelper.getScreenWidth() / 5); // 1200x600 is capped at 2/5 of the screen
        assertEquals(Arrays.asList(photo.getPath(), "", w, w / 2), a.subList(1, 5));
        assertTrue(new File(((String) a.get(0)).substring("file://".length())).isFile()); // the compressed copy
        // Reporting the element the page would build starts its upload; the wait ends once the src
        // is rewritten to a server URL under /teacher/jsbj/files/.
        change(img(a));
        TestSupport.waitUntil(() -> edit.getHtml().contains("/teacher/jsbj/files/"));
        click(R.id.camera);
        List<Object> c = args("insertFixedImageWithId");
        assertTrue(((String) c.get(1)).endsWith(".jpg"));
        // Appending keeps the first, already uploaded picture; two server URLs split the HTML into
        // 3 parts, so a count of 3 means both pictures now point at the server.
        change(edit.getHtml() + img(c));
        TestSupport.waitUntil(() -> edit.getHtml().split("/teacher/jsbj/files/").length == 3);

        // nanoTime makes the title unique, so save() finds exactly this note among the listed
        // rows.
        String saved = save("图片" + System.nanoTime());
        List<String> srcs = Jsoup.parse(saved).select("img").eachAttr("src");
        assertEquals(2, srcs.size());
        assertTrue(srcs.get(0), srcs.get(0).startsWith(Constants.BASE_URL + "teacher/jsbj/files/"));
        // The original local path survives as the id attribute in the stored note.
        assertTrue(saved.contains("id=\"" + photo.getPath() + "\""));
        // The first server copy is byte-identical to the album file, not to the compressed copy;
        // the camera picture only has to be non-empty.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(srcs.get(0)));
        assertTrue(get(srcs.get(1)).length > 0);
    }

    @Test
    public void refusedUploadLeavesThePictureLocal() throws Exception {
        loadPage();
        putPicture();
        // With an expired token the server refuses the upload.
        AppContext.getInstance().getHost().setToken("expired");
        // Reading the pool's completed count before the click lets the wait below end as soon as
        // the upload task finishes, whether it succeeded or failed.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) BaseTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        click(R.id.album);
        change(img(args("insertFixedImageWithId")));
        TestSupport.waitUntil(() -> tasks.getCompletedTaskCount() > done); // the upload has ended
        // Idling runs the failure handling posted back to the main thread, which shows the toast.
        idle();
        assertTrue(ShadowToast.showedToast("上传失败,出现异常"));
        assertTrue(edit.getHtml().contains("src=\"file:///"));
        assertFalse(edit.getHtml().contains("/teacher/jsbj/files/"));
    }

    @Test
    public void timerInsertsTheCurrentTime() throws Exception {
        loadPage();
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The minute is taken both before and after the click, so crossing a minute boundary still
        // passes: with before at 10:59, a stamp of 11:00:00 matches the second format.
        String before = minute.format(new Date());
        click(R.id.timer);
        String stamp = (String) args("insertFixedTime").get(0);
        assertTrue(stamp, stamp.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(stamp, stamp.startsWith(before) || stamp.startsWith(minute.format(new Date())));
    }

    @Test
    public void recordPauseResumeStopInsertsUploadsAndSavesVoice() throws Exception {
        loadPage();
        RecordLayout layout = activity.findViewById(R.id.recorderLayout);
        WaveView wave = layout.findViewById(R.id.waveView);
        View record = layout.findViewById(R.id.record);
        // The recorder button only shows the record layout; the first record click starts
        // recording.
        click(R.id.recorder);
        assertEquals(View.VISIBLE, layout.getVisibility());
        record.performClick();
        // The layout's mRecorder wrapper holds its own mRecorder, the MediaRecorder; both are
        // reached by reflection.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(layout, "mRecorder"), "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        String path = shadow.getOutputPath();
        assertTrue(path, path.startsWith(Constants.buildFilePath()) && path.endsWith(".amr"));
        TestSupport.waitUntil(() -> wave.getLength() >= 1); // the wave counts the seconds
        // Second click pauses. The length is sampled after the first wait and must not grow over
        // the next 500 ms, so the wave stops counting while paused.
        record.performClick(); // pause
        Thread.sleep(600);
        int paused = wave.getLength();
        Thread.sleep(500);
        assertEquals(paused, wave.getLength());
        // Third click resumes; assertSame shows the same recorder carries on rather than a new one
        // being made.
        record.performClick(); // resume: the same recorder goes on
        assertSame(recorder, ReflectionHelpers.getField(ReflectionHelpers.getField(layout, "mRecorder"), "mRecorder"));
        // no microphone here: the test writes what the recorder would have written
        byte[] amr = "#!AMR\n recorded".getBytes(StandardCharsets.US_ASCII);
        // Writing to the recorder's own output path gives the upload after stop real bytes to send
        // and compare.
        Files.write(new File(path).toPath(), amr);
        // Stop hides the layout, releases the recorder, resets the wave to zero and inserts the
        // voice image.
        layout.findViewById(R.id.stop).performClick();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(0, wave.getLength());
        List<Object> a = args("insertFixedAudioImage");
        assertEquals(Arrays.asList("file:///" + ShareConstants.getDefaultAudioBitmapPath(activity), path, 240, 55), a);
        // name="audio" marks the element as voice, so its id (the recording path) is what gets
        // uploaded.
        change("<p>录音</p><img name=\"audio\" src=\"" + a.get(0) + "\" id=\"" + path + "\" width=\"240\" height=\"55\">");
        TestSupport.waitUntil(() -> edit.getHtml().contains("/teacher/jsbj/files/"));

        // The saved note stores voice as a paragraph whose src and id both hold the uploaded URL,
        // and the server returns exactly the AMR bytes written above.
        Element p = Jsoup.parse(save("录音" + System.nanoTime())).selectFirst("p[name=audio]");
        String url = p.attr("src");
        assertTrue(url, url.startsWith(Constants.BASE_URL + "teacher/jsbj/files/"));
        assertEquals(url, p.attr("id"));
        assertArrayEquals(amr, get(url));
    }

    @Test
    public void recorderThatCannotStartRecordsNothing() {
        loadPage();
        RecordLayout layout = activity.findViewById(R.id.recorderLayout);
        click(R.id.recorder);
        // no microphone here: a recorder that fails to open its file, as a device may
        ReflectionHelpers.setField(layout, "mRecorder", new MediaRecorderUtils("/none/v.amr") {
            @Override
            public void start() throws IOException {
                throw new IOException("prepare failed");
            }
        });
        layout.findViewById(R.id.record).performClick();
        // A failed start hides the layout again and leaves the wave at zero.
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, ((WaveView) layout.findViewById(R.id.waveView)).getLength());
    }

    @Test
    public void waveViewMadeInCodeDraws() {
        // Passes if a WaveView built from a context alone can be laid out at 600x100 and drawn
        // onto a bitmap of that size without an exception.
        WaveView wave = new WaveView(activity);
        wave.layout(0, 0, 600, 100);
        wave.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tapOnVoiceDownloadsItAndPlaysItInThePopup() throws Exception {
        loadPage();
        // upload stores the bytes on the server and returns their URL.
        String url = upload("#!AMR\n voice".getBytes(StandardCharsets.US_ASCII), "v.amr");
        // The cache name is the URL's last segment without ".do" plus ".mp3": a URL ending in
        // /files/ab12.do gives buildFilePath() + "ab12.mp3".
        String cache = Constants.buildFilePath() + url.substring(url.lastIndexOf('/') + 1).replace(".do", "") + ".mp3";
        // Robolectric's player needs media info for each data source; here a 3000 ms length and a
        // 100 ms preparation delay, which gives the "00:03" total below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache), new ShadowMediaPlayer.MediaInfo(3000, 100));
        JSInterfaceImpl page = (JSInterfaceImpl) shadowOf(edit).getJavascriptInterface("JSInterface");
        // The tap arrives as the page would send it; the file is not cached yet, so a download
        // service start is requested.
        page.onImageClick(url);
        runStartedDownload();
        TestSupport.waitUntil(() -> popup() != null && popup().isShowing());
        assertTrue(new File(cache).isFile());
        PopupWindow pop = popup();
        View v = pop.getContentView();
        idleFor(700); // prepared after 100 ms, then progress every 500 ms
        assertTrue(media.isPlaying());
        // A 3000 ms length shows as 00:03; at about 600 ms the current position still shows 00:00.
        assertEquals("00:03", text(v, R.id.tv_total_progress));
        assertEquals("00:00", text(v, R.id.tv_current_progress));
        // iv_voice_paly pauses playback and iv_voice_pause resumes it, and each click updates
        // tv_play_status.
        v.findViewById(R.id.iv_voice_paly).performClick();
        assertFalse(media.isPlaying());
        assertEquals("暂停播放", text(v, R.id.tv_play_status));
        v.findViewById(R.id.iv_voice_pause).performClick();
        assertTrue(media.isPlaying());
        assertEquals("正在播放", text(v, R.id.tv_play_status));
        // 3500 ms runs past the 3000 ms end, and completion dismisses the popup.
        idleFor(3500);
        assertFalse(pop.isShowing()); // the end closes it

        page.onImageClick(url); // now cached: plays at once
        idle();
        // No service start means the cached file is played without a new download.
        assertNull(shadowOf(app).getNextStartedService());
        // Each tap builds a new popup instead of reusing the closed one.
        assertTrue(popup() != pop && popup().isShowing());
        // Tapping the popup's root dismisses it and stops playback.
        popup().getContentView().findViewById(R.id.root).performClick();
        assertFalse(popup().isShowing());
        assertFalse(media.isPlaying());

        PopupWindow shown = popup();
        // No file and no media info exist for this path.
        page.onImageClick(new File(cache).getParent() + "/unplayable.amr"); // a player error closes it
        idle();
        assertTrue(popup() != shown && !popup().isShowing());

        // A file the server lacks makes the download fail; the wait allows for work that ends
        // after startCommand returns.
        page.onImageClick(Constants.BASE_URL + "teacher/jsbj/files/missing.do");
        runStartedDownload();
        TestSupport.waitUntil(() -> "语音下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapOnPictureShowsItInTheGallery() throws Exception {
        loadPage();
        String url = upload(png(40, 30), "p.png");
        ((JSInterfaceImpl) shadowOf(edit).getJavascriptInterface("JSInterface")).onPicClick(url);
        idle();
        // onPicClick opens GalleryViewActivity with the URL in the IMAGE_URL extra; follow starts
        // the activity that was launched.
        GalleryViewActivity gallery = TestSupport.follow(activity);
        assertEquals(url, gallery.getIntent().getStringExtra("IMAGE_URL"));
        PhotoView view = gallery.findViewById(R.id.imageview);
        TestSupport.waitUntil(() -> view.getDrawable() != null);
        // The drawable's width of 40 matches the uploaded 40x30 picture.
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
    }

    // ---- helpers ----

    /** Plays the page having loaded: the calls queued so far run. */
    private void loadPage() {
        // Only after onPageFinished do the script calls queued by the editor run.
        shadowOf(edit).getWebViewClient().onPageFinished(edit, shadowOf(edit).getLastLoadedUrl());
    }

    /** Plays the page's change report. */
    private void change(String html) throws Exception {
        // URL-encodes the HTML behind the callback scheme as the page would, and asserts that
        // onCallback claims the URL.
        assertTrue(edit.onCallback("re-callback://" + URLEncoder.encode(html, "UTF-8")));
    }

    /** The arguments of the last script call, which must be RE.name(...). */
    private List<Object> args(String name) throws Exception {
        // The text between the first "(" and the last ")" is parsed as a JSON array, so strings
        // must be double-quoted. Numbers come back as Integer, which is why the asserts compare
        // with int values: RE.f("a", "", 400, 200) gives ["a", "", 400, 200].
        String js = shadowOf(edit).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("RE." + name + "("));
        JSONArray array = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    /** The element the page's insertFixedImageWithId builds. */
    private static String img(List<Object> a) {
        // The attributes follow the argument order of insertFixedImageWithId: src, id, alt, width,
        // height.
        return "<img src=\"" + a.get(0) + "\" id=\"" + a.get(1) + "\" alt=\"" + a.get(2) + "\" width=\"" + a.get(3)
                + "\" height=\"" + a.get(4) + "\">";
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the main-thread work the click posted, so the evaluated script is ready to
        // read.
        idle();
    }

    /** Saves the new note under this title and returns its content as the server keeps it. */
    private String save(String title) throws Exception {
        ((EditText) activity.findViewById(R.id.title_edit)).setText(title);
        // The screen finishes once the save succeeds. Only the first 20 rows across all books are
        // searched, so the unique title must be among them, or the AssertionError below is thrown.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        for (NoteItem n : new NoteApi().getNotes(null, null, 1, 20).getRows()) {
            if (n.getName().equals(title)) {
                return n.getContent();
            }
        }
        throw new AssertionError("not saved: " + title);
    }

    private File putPicture() throws Exception {
        // The directory may not exist yet, so it is created; the nanoTime suffix keeps each
        // picture's name distinct.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "t6_" + System.nanoTime() + ".png");
        Files.write(photo.toPath(), png(1200, 600));
        return photo;
    }

    private static byte[] png(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid fill compressed as lossless PNG decodes back to the same pixels.
        bmp.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the download the fragment has asked for, as the system would start the service. */
    private void runStartedDownload() {
        // Idling first lets the fragment post its start request. Robolectric records started
        // services without running them, so the service is built and started here by hand.
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadFileService.class, start).create().startCommand(0, 1);
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources on an existing variable closes the stream after reading.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
