/*
 * Shows one image in a zoomable PhotoView under a toolbar with no title and an up arrow. The image
 * URL arrives as the IMAGE_URL intent extra. onCreate shows the loading dialog before the Glide
 * bitmap load starts, and the custom target hides it when the bitmap arrives. onDestroy also hides
 * it, so leaving before the load completes does not leave the dialog open.
 */
package com.belterix.lzxnote.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class GalleryViewActivity extends BaseActivity {

    PhotoView photoView;
    ProgressBar progressBar;
    private Activity activity;
    private String imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);

        activity = this;

        Bundle extras = getIntent().getExtras();
        // Without extras, imageUrl stays null and is still handed to Glide below.
        if(extras != null){
            imageUrl = extras.getString("IMAGE_URL");
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        progressBar = (ProgressBar)findViewById(R.id.image_progressBar);
        photoView = (PhotoView)findViewById(R.id.imageview);

        showLoadingDialog();

        // Glide.with on the activity ties the load to this activity's lifecycle.
        Glide.with(activity).load(imageUrl).
                asBitmap().into(new BitmapImageViewTarget(photoView) {
            @Override
            protected void setResource(Bitmap resource) {
                hideLoadingDialog();
                photoView.setImageBitmap(resource);
            }


        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back and closes this screen before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
    }
}
