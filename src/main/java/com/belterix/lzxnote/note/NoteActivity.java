/*
 * Hosts the note fragment under a toolbar with a custom title layout and wires in Weibo sharing.
 * The fragment is created once with the intent extras. Other code can call playAudio to play a
 * clip through the fragment or toPreview to open an image in GalleryViewActivity. Share results
 * return as a new intent, which onNewIntent hands to the share handler. The handler then reports
 * success, failure or cancel to the callbacks here, and each one shows a toast.
 */
package com.belterix.lzxnote.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.gallery.GalleryViewActivity;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.UIhelper;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class NoteActivity extends AppCompatActivity implements WbShareCallback{

    private WbShareHandler shareHandler;
    private NoteFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_act);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // The custom title view appears only because custom display is enabled on the next line.
        actionBar.setCustomView(R.layout.layout_title_operate);
        actionBar.setDisplayShowCustomEnabled(true);
        // Reuses a fragment that survived re-creation; only a new one receives the intent extras.
        fragment = (NoteFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null) {
            fragment = new NoteFragment();
            fragment.setArguments(getIntent().getExtras());
            UIhelper.addFragmentToActivity(getSupportFragmentManager(), fragment);
        }

        // The handler is created and registered in onCreate; onNewIntent relies on it being set.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
    }

    public void playAudio(String src) {
        // Throws NullPointerException if called before onCreate has assigned the fragment.
        fragment.startPlay(src);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void toPreview(String imageUrl){
        Intent intent = new Intent(NoteActivity.this, GalleryViewActivity.class);
        Bundle b = new Bundle();
        // Sends the URL under the IMAGE_URL key.
        b.putString("IMAGE_URL", imageUrl);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onWbShareSuccess() {
        FoxToast.showToast(R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void onWbShareFail() {
        // Failure uses showException, while success and cancel use showToast.
        FoxToast.showException(R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onWbShareCancel() {
        FoxToast.showToast(R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK reads the returned intent and reports back through onWbShareSuccess,
        // onWbShareFail or onWbShareCancel on this activity.
        shareHandler.doResultIntent(intent, this);
    }
}
