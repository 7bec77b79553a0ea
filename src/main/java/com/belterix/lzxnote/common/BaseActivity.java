/*
 * Base activity that gives subclasses one lazily created loading dialog, which a touch outside it
 * cannot cancel. Show and hide reuse that dialog, and onDestroy hides it before the activity goes
 * away.
 */
package com.belterix.lzxnote.common;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;

    public void showLoadingDialog() {
        // Created once and then reused, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so a showing dialog is not left on the window of a destroyed activity.
        hideLoadingDialog();
        super.onDestroy();
    }
}
