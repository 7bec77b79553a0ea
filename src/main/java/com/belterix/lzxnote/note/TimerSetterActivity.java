/*
 * Hosts TimerSetterFragment under a toolbar with an up arrow; the fragment fills the result intent
 * using the extra keys declared here, and going up runs the normal back handling so that result
 * goes back to the caller.
 */
package com.belterix.lzxnote.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.UIhelper;

public class TimerSetterActivity extends AppCompatActivity {

    /**
     * Keys of the result extras: the HH:MM:SS length and the HH:mm start and end times.
     */
    public static final String EXTRA_LENGTH = "length";
    public static final String EXTRA_START = "start";
    public static final String EXTRA_END = "end";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_setter_act);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("定时器");
        TimerSetterFragment fragment = (TimerSetterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only on first creation.
        if (fragment == null) {
            fragment = new TimerSetterFragment();
            UIhelper.addFragmentToActivity(getSupportFragmentManager(), fragment);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
