/*
 * Exposes a method to WebView JavaScript that shows a short toast with the stored context.
 */
package com.belterix.lzxnote.note;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class NoteEditor {

    private Context context;

    public NoteEditor(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showShotCutMenu(){
        Toast.makeText(context, "哈哈哈", Toast.LENGTH_SHORT).show();
    }
}
