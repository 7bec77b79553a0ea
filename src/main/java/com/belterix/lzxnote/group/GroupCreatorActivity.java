/*
 * Hosts GroupCreatorFragment for either creating a group or managing an existing one. onCreate
 * reads the group info, group id and creator flag from the intent extras. It titles the toolbar
 * "manage group" when a group id is present and "new group" otherwise. It then forwards the three
 * values to the fragment as arguments under the same keys.
 */
package com.belterix.lzxnote.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.group.bean.GroupInfoInfo;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.utils.UIhelper;

public class GroupCreatorActivity extends AppCompatActivity {

    private GroupInfoInfo groupInfoInfo;
    private String groupId;
    private boolean isCreator;

    private TextView tvTitle;

    public GroupCreatorActivity() {
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_creater_act);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupInfoInfo = (GroupInfoInfo) bundle.getSerializable("key_group_info");
            groupId = bundle.getString("key_group_id");
            isCreator = bundle.getBoolean("key_is_group_creator");
        }

        tvTitle = (TextView) findViewById(R.id.tv_title);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // A non-empty group id means an existing group. Without one the user is creating the group
        // and so counts as its creator, which keeps the fragment's confirm item and fields
        // enabled.
        if(StringUtils.isNotEmpty(groupId)){
            tvTitle.setText("管理群");
        }else {
            tvTitle.setText("新建群");
            isCreator = true;
        }

        // After a configuration change the fragment manager restores the earlier fragment. A new
        // one is therefore added only when the container is empty, so no second copy stacks on
        // top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null){
            fragment = new GroupCreatorFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("key_group_info",groupInfoInfo);
            arguments.putString("key_group_id",groupId);
            arguments.putBoolean("key_is_group_creator",isCreator);
            fragment.setArguments(arguments);
            UIhelper.addFragmentToActivity(getSupportFragmentManager(),fragment);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
