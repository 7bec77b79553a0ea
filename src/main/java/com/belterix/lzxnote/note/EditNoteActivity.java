/*
 * Hosts the note-editing fragment under a toolbar and relays between the two. Back presses from
 * either the up button or the back key go to the fragment first, and the activity falls back to
 * normal back navigation only when the fragment does not consume them. Through the
 * OnChangeListener callbacks it switches the toolbar between its normal and selection views and
 * shows the selected count. The cancel and check-all buttons call back into the fragment.
 */
package com.belterix.lzxnote.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belterix.lzxnote.EditNoteFragment;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.UIhelper;

public class EditNoteActivity extends AppCompatActivity implements OnChangeListener, View.OnClickListener {

    private EditNoteFragment fragment;
    private ViewSwitcher switcher;
    private View actionCancel, actionCheckAll;
    private TextView tv_check_number;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_note_act);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        actionCancel = findViewById(R.id.cancel);
        actionCheckAll = findViewById(R.id.checkAll);
        tv_check_number = (TextView) findViewById(R.id.tv_check_number);
        actionCheckAll.setOnClickListener(this);
        actionCancel.setOnClickListener(this);

        // Reuses a fragment already in the container when the activity is re-created, so a second
        // copy is not added; a new fragment gets the launching intent's extras as its arguments.
        fragment = (EditNoteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null) {
            fragment = new EditNoteFragment();
            fragment.setArguments(getIntent().getExtras());
            UIhelper.addFragmentToActivity(getSupportFragmentManager(), fragment);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if(!fragment.onBackPress()){
            onBackPressed();
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!fragment.onBackPress()){ // 点击后退返回，物理键和虚拟键
                onBackPressed();
            }
        } else {
            // Keys other than back keep the default handling and its result.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onCheckedChange(int num) {
        // For example, num 3 shows 已选中3项.
        tv_check_number.setText("已选中" + num + "项");
    }

    @Override
    public void onEditModeChange(boolean inEditMode) {
        // The switcher holds two children, so showNext and showPrevious toggle between them; two
        // calls with the same flag in a row would flip the view rather than keep it.
        if(inEditMode){
            switcher.showNext();
        }else {
            switcher.showPrevious();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                // Leaving edit mode goes through the fragment; the toolbar switches back only when
                // onEditModeChange is called.
                fragment.setEditModel(false);
                break;
            case R.id.checkAll:
                fragment.checkAll();
                break;
        }
    }
}
