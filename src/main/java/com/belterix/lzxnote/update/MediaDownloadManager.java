/*
 * Downloads media files to local storage on a pool of five threads and skips files already on disk
 * unless asked not to. download and downloadNoCache first resolve the target through
 * getDownloadFile, which writes the file name and full path back into the FoxMedia. Each Task then
 * runs a synchronous GET, streams the body to disk through FileUtils.persistFileToSdCard, and
 * reports success to onMediaDownloadListener. Failure callbacks go only to a listener that is also
 * an OnVoiceDownloadListener. The pool is created on first use, and destroy shuts it down and
 * cancels every request in the shared list.
 */
package com.belterix.lzxnote.update;

import android.content.Context;

import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.OkHttpUtils;
import com.belterix.lzxnote.http.request.OkRequest;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class MediaDownloadManager{


	private static final String TAG = "MediaDownloadManager";

	/**
	 * Each getInstance call replaces this with a new manager, so the pool, requests and listeners
	 * belong to each instance.
	 */
	private static MediaDownloadManager mediaDownloadManager = null;
	private ExecutorService pool;
	/**
	 * Copy-on-write, so Task threads can add requests while destroy iterates over them and cancels
	 * them.
	 */
	private final List<OkRequest> requests = new CopyOnWriteArrayList<>();
	private FileUtils.OnFileDownloadListener onFileDownloadListener;
	private FileUtils.OnFileSaveListener onFileSaveListener;

	private OnMediaDownloadListener onMediaDownloadListener;

	private MediaDownloadManager(Context context){
	}

	public static MediaDownloadManager getInstance(Context context){
		mediaDownloadManager = new MediaDownloadManager(context);
		return mediaDownloadManager;
	}

	public void download(FoxMedia foxMedia) {
		// Resolving the file also sets the media's fileName and uri, which the Task constructor
		// reads, so this must run before the Task is built.
		File file = getDownloadFile(foxMedia);
		if (file.exists()) {
			if (null != onMediaDownloadListener) {
				// Nothing is downloaded; the listener is told the file already exists.
				onMediaDownloadListener.onMediaAlreadyExist(foxMedia);
			}
		}else {
			if (pool == null) {
				// Created lazily, so after destroy sets it to null the next call builds a new
				// pool. After stop it is shut down but not null, so submit throws
				// RejectedExecutionException until destroy clears it.
				pool = Executors.newFixedThreadPool(5);
			}
			pool.submit(new Task(foxMedia));
		}
	}
	public void downloadNoCache(FoxMedia foxMedia) {
		File file = getDownloadFile(foxMedia);
		if (file.exists()) {
			// Removes the old copy so that the new download replaces it.
			file.delete();
		}
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.submit(new Task(foxMedia));
	}

	private File getDownloadFile(FoxMedia foxMedia) {
		String currentFileSavePath = foxMedia.getFilePath();
		String currentFileSaveName = foxMedia.getFileName();
		// Uses the media id when no name is set.
		if(StringUtils.isEmpty(currentFileSaveName))
			currentFileSaveName = foxMedia.getId();
		// The suffix is added only if the name doesn't already contain it anywhere: "a" with "mp3"
		// becomes "a.mp3", but "mp3_intro" stays the same.
		if (!currentFileSaveName.contains(foxMedia.suffix)) {
			currentFileSaveName = currentFileSaveName + "." + foxMedia.suffix;
		}
		foxMedia.setFileName(currentFileSaveName);
		// Path and name are joined with no separator, so filePath must end with one: "/x/" +
		// "a.mp3" gives "/x/a.mp3".
		foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
		return new File(foxMedia.getUri());
	}

	public void cancelDownload(int index) {
		destroy();
	}
	public void start() {

	}
	public boolean isStop() {
		// True before the first download, after stop, and after destroy.
		return pool == null || pool.isShutdown();
	}

	/**
	 * Queued tasks still finish but no new ones are accepted; destroy instead interrupts running
	 * tasks and cancels their requests.
	 */
	public void stop() {
		if (pool != null)
			pool.shutdown();
	}
	public void destroy() {
		if(pool != null){
			pool.shutdownNow();
			pool = null;
		}
		for (OkRequest request : requests) {
			request.cancel();
		}
		requests.clear();
	}

	public void setOnMediaDownloadListener(OnMediaDownloadListener onMediaDownloadListener) {
		this.onMediaDownloadListener = onMediaDownloadListener;
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public MediaDownloadManager setOnFileDownloadListener(FileUtils.OnFileDownloadListener onFileDownloadListener) {
		this.onFileDownloadListener = onFileDownloadListener;
		return this;
	}

	public MediaDownloadManager setOnFileSaveListener(FileUtils.OnFileSaveListener onFileSaveListener) {
		this.onFileSaveListener = onFileSaveListener;
		return this;
	}

	class Task implements Runnable{

		private String url;
		private String savePath;
		private String saveName;
		private FoxMedia foxMedia;
		private long totalLength;

		public Task(FoxMedia foxMedia) {
			// These are the values getDownloadFile has just written into the media.
			this(foxMedia.getUrl(), foxMedia.getFilePath(), foxMedia.getFileName());
			this.foxMedia = foxMedia;
		}
		public Task(String url, String savePath, String saveName) {
			this.url = url;
			this.savePath = savePath;
			this.saveName = saveName;
			// Creates the save folder first so the file has somewhere to be written.
			File dir = new File(savePath);
			if (null != dir && !dir.exists()) {
				dir.mkdirs();
			}
		}
		@Override
		public void run() {
			OkRequest request = OkHttpUtils.get(Constants.addDefaultHeaders()).url(url).build();
			// Recorded so destroy can cancel it; only destroy removes entries.
			requests.add(request);
			Response response = null;
			try {
				response = request.synExecute();
			} catch (Exception e) {
				if (onMediaDownloadListener instanceof MediaDownloadManager.OnVoiceDownloadListener) {
					MediaDownloadManager.OnVoiceDownloadListener onVoiceDownloadListener = (MediaDownloadManager.OnVoiceDownloadListener) onMediaDownloadListener;
					onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
				}
				return;
			}

			// A non-200 response is closed without saving anything.
			if (response.code() != HttpUtils.CODE_200) {
				response.body().close();
				if (onMediaDownloadListener instanceof MediaDownloadManager.OnVoiceDownloadListener) {
					MediaDownloadManager.OnVoiceDownloadListener onVoiceDownloadListener = (MediaDownloadManager.OnVoiceDownloadListener) onMediaDownloadListener;
					onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
				}
				return;
			}

			totalLength = response.body().contentLength();
			// contentLength is -1 when the length is unknown; that stops the task only for a voice
			// listener, and otherwise -1 is passed on as the total.
			if (totalLength == -1 && onMediaDownloadListener instanceof MediaDownloadManager.OnVoiceDownloadListener) {
				response.body().close();
				MediaDownloadManager.OnVoiceDownloadListener onVoiceDownloadListener = (MediaDownloadManager.OnVoiceDownloadListener) onMediaDownloadListener;
				onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
				return;
			}
			if (onFileDownloadListener != null) {
				// Reports the expected size before any bytes are written.
				onFileDownloadListener.onFileDownloading(totalLength);
			}
			try {
				InputStream in = response.body().byteStream();
				if (in == null && onMediaDownloadListener instanceof MediaDownloadManager.OnVoiceDownloadListener) {
					response.body().close();
					MediaDownloadManager.OnVoiceDownloadListener onVoiceDownloadListener = (MediaDownloadManager.OnVoiceDownloadListener) onMediaDownloadListener;
					onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
					return ;
				}
				// Writes to savePath/saveName and passes onFileSaveListener through to FileUtils.
				FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, onFileSaveListener);
			} catch (Exception e) {
				response.body().close();
				if (onMediaDownloadListener instanceof MediaDownloadManager.OnVoiceDownloadListener) {
					MediaDownloadManager.OnVoiceDownloadListener onVoiceDownloadListener = (MediaDownloadManager.OnVoiceDownloadListener) onMediaDownloadListener;
					onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
				}
				return;
			}
			// Success is signalled only after the body has been closed.
			response.body().close();
			if (null != onMediaDownloadListener) {
				onMediaDownloadListener.onMediaDownloaded(foxMedia);
			}
		}
	}

	/**
	 * Generic in T; Task calls it with FoxMedia values.
	 */
	public  interface OnMediaDownloadListener<T> {

		public void onMediaDownloaded(T foxMedia);
		public void onMediaAlreadyExist(T foxMedia);
	}

	/**
	 * Implementing this subtype makes Task send failure callbacks to the listener.
	 */
	public interface OnVoiceDownloadListener<T> extends OnMediaDownloadListener<T> {

		public void onVoiceDownloadFailed(T foxMedia);

	}
}
