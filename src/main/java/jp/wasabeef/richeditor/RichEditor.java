/*
 * Bridges Java and the editor page in both directions. Calls from Java become JavaScript strings
 * that exec evaluates, or queues until onPageFinished. Edits in the page arrive as loads of
 * re-callback URLs, which shouldOverrideUrlLoading catches and onCallback decodes into mContents.
 * setHtml also sets mContents directly, so getHtml reflects it before the page reports back.
 * Strings are passed as JSON-quoted literals, and most pixel sizes are converted to CSS pixels.
 */
package jp.wasabeef.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The note editor: a WebView showing assets/editor.html. The current HTML is kept here, and the
 * page reports every change as a "re-callback://" URL with the encoded HTML.
 */
public class RichEditor extends WebView {

    public static final String CALLBACK_SCHEME = "re-callback://";

    private String mContents;
    private boolean isReady;
    // Scripts asked for before the page has loaded run in onPageFinished.
    private final List<String> mPending = new ArrayList<String>();

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        // The bridge object is reachable from page scripts as window.JSInterface.
        addJavascriptInterface(new JSInterfaceImpl(getContext()), "JSInterface");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // isReady is set first, and the queue is drained in call order, so later calls go
                // straight to the page without passing queued scripts.
                isReady = true;
                for (String js : mPending) {
                    evaluateJavascript(js, null);
                }
                mPending.clear();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a callback URL stops the WebView from navigating away from
                // the editor. Any other URL gets the default handling.
                return onCallback(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        loadUrl("file:///android_asset/editor.html");
    }

    /**
     * Receives the page's change callback, e.g. "re-callback://%3Cp%3Ea%3C%2Fp%3E"; afterwards
     * getHtml() returns the decoded HTML. Returns false for any other URL.
     */
    public boolean onCallback(String url) {
        if (url == null || !url.startsWith(CALLBACK_SCHEME)) {
            return false;
        }
        try {
            // Decodes %XX sequences as UTF-8 and also turns '+' into a space, so the page must
            // send a literal plus as %2B.
            mContents = URLDecoder.decode(url.substring(CALLBACK_SCHEME.length()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not occur
            // in practice.
            throw new IllegalStateException(e);
        }
        return true;
    }

    public String getHtml() {
        return mContents;
    }

    /**
     * Accepts null and a whole document; the page shows the body content.
     */
    public void setHtml(String html) {
        mContents = html;
        // The HTML is embedded as a quoted, escaped string literal, so quotes and newlines in it
        // cannot break the script.
        exec("RE.setHtml(" + quote(html) + ")");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + quote(placeholder) + ")");
    }

    public void setInputEnabled(boolean inputEnabled) {
        exec("RE.setInputEnabled(" + inputEnabled + ")");
    }

    public void clearFocusEditor() {
        exec("RE.blurFocus()");
        clearFocus();
    }

    public void setEditorHeight(int px) {
        // Example: 600 px at density 3.0 is sent as 200.0.
        exec("RE.setHeight(" + cssPx(px) + ")");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setFontSize(" + px + ")");
    }

    public void setEditorFontColor(int color) {
        // The mask drops alpha, so 0xFF336699 becomes "#336699".
        exec("RE.setTextColor('" + String.format("#%06X", 0xFFFFFF & color) + "')");
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Alpha is scaled to the 0 to 1 range CSS uses: 255 gives 1.0 and 128 gives about 0.502.
        exec("RE.setBackgroundColor('rgba(" + Color.red(color) + "," + Color.green(color) + ","
                + Color.blue(color) + "," + Color.alpha(color) / 255f + ")')");
    }

    /**
     * Pads the editing area inside the page, not the view.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Each side is converted to CSS pixels: 48 px at density 2.0 is sent as 24.0.
        exec("RE.setPadding(" + cssPx(left) + "," + cssPx(top) + "," + cssPx(right) + "," + cssPx(bottom) + ")");
    }

    public void insertFixedImageWithId(String src, String id, String alt, int width, int height) {
        // Unlike the height and padding setters, width and height are passed as raw numbers with
        // no conversion.
        exec("RE.insertFixedImageWithId(" + quote(src) + "," + quote(id) + "," + quote(alt) + "," + width + "," + height + ")");
    }

    public void insertFixedAudioImage(String src, String id, int width, int height) {
        exec("RE.insertFixedAudioImage(" + quote(src) + "," + quote(id) + "," + width + "," + height + ")");
    }

    public void insertFixedTime(String text) {
        exec("RE.insertFixedTime(" + quote(text) + ")");
    }

    private void exec(String js) {
        // evaluateJavascript must run on the UI thread and mPending is an unsynchronized list, so
        // exec should only be called from the main thread.
        if (isReady) {
            evaluateJavascript(js, null);
        } else {
            mPending.add(js);
        }
    }

    private static String quote(String s) {
        // JSONObject.quote produces a double-quoted string with quotes, backslashes and control
        // characters escaped. null is sent as an empty string.
        return JSONObject.quote(s == null ? "" : s);
    }

    // Device pixels to CSS pixels.
    private float cssPx(int px) {
        // Float division keeps fractions: 45 px at density 2.0 gives 22.5.
        return px / getResources().getDisplayMetrics().density;
    }
}
