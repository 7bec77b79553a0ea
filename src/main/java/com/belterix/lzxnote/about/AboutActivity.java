/*
 * Shows the logged-in user's name and the installed version name, and lets the user start an
 * update check. The check button sets up the shared VersionManager with this activity, turns on
 * its version toast, then calls checkUpdate.
 */
package com.belterix.lzxnote.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.update.VersionManager;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_act);
        ((TextView) findViewById(R.id.tv_user_name)).setText(AppContext.getInstance().getHost().getName());
        // If the package lookup fails this stays empty, so the label shows only its prefix.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText("版本：" + version);
        findViewById(R.id.btn_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionManager vm = VersionManager.getInstance();
                // initDownloadData and setShowVersionToast run before checkUpdate so that the
                // check works with this activity and the toast setting already in place.
                vm.initDownloadData(AboutActivity.this);
                vm.setShowVersionToast(true);
                vm.checkUpdate();
            }
        });
    }
}
