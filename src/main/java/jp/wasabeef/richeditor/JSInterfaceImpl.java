/*
 * A bridge object whose methods can be called from WebView JavaScript, receiving the src of a
 * clicked element. Each call posts a task to the main looper that hands src to the NoteActivity:
 * onImageClick calls playAudio and onPicClick calls toPreview. The context is held weakly, and the
 * click is dropped if it has been collected. It must be a NoteActivity.
 */
package jp.wasabeef.richeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.belterix.lzxnote.note.NoteActivity;

import java.lang.ref.WeakReference;

public class JSInterfaceImpl {

	private Handler mHandler;
	private WeakReference<Context> context;

	public JSInterfaceImpl(Context ctx) {
		this.context = new WeakReference<Context>(ctx);
		// Bound to the main looper because JavascriptInterface methods are not called on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	@JavascriptInterface
	public void onImageClick(final String src) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					return;
				}
				NoteActivity ctx = (NoteActivity) context.get();
				// The activity may have been collected between the click and this task, so the
				// click is ignored.
				if (ctx == null) {
					return;
				}
				ctx.playAudio(src);
			}
		});
	}
	
	@JavascriptInterface
	public void onPicClick(final String src) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					return;
				}
				NoteActivity ctx = (NoteActivity) context.get();
				if (ctx == null) {
					return;
				}
				ctx.toPreview(src);
			}
		});
	}
}
