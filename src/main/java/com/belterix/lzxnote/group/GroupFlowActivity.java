/*
 * Hosts GroupFlowFragment in the note_act layout, with a toolbar that shows an up arrow. The
 * activity's intent extras are handed to the fragment unchanged as its arguments.
 */
package com.belterix.lzxnote.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.UIhelper;

public class GroupFlowActivity extends AppCompatActivity {


    public GroupFlowActivity() {
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_act);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        GroupFlowFragment flowFrag = (GroupFlowFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment is created only when the container holds none, so a restored instance keeps
        // its state and no duplicate is added.
        if(flowFrag==null){
            flowFrag = new GroupFlowFragment();
            flowFrag.setArguments(getIntent().getExtras());
            UIhelper.addFragmentToActivity(getSupportFragmentManager(),flowFrag);
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
