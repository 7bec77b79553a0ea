/*
 * Main screen after login. It holds two pages in a ViewPager, a note list and a folder view, under
 * two tab headers with an underline that slides between them. A floating action menu opens the
 * note editor with a template id, and the avatar shows the cached URL first and is then refreshed
 * by a background user-info task. onWindowFocusChanged measures the tab width into maxOffset,
 * which both page scrolling and tab clicks use to place the underline. Logout clears the stored
 * credentials, opens the login screen and finishes every activity registered with ActivityManager.
 */
package com.belterix.lzxnote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.clans.fab.FloatingActionMenu;
import com.belterix.lzxnote.about.AboutActivity;
import com.belterix.lzxnote.common.BaseActivity;
import com.belterix.lzxnote.group.GroupMainActivity;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.OkHttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.http.TaskManager;
import com.belterix.lzxnote.login.GetUserWhoTask;
import com.belterix.lzxnote.login.LoginActivity;
import com.belterix.lzxnote.login.UserWhoInfo;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteFolderFragment;
import com.belterix.lzxnote.note.NoteListFragment;
import com.belterix.lzxnote.update.VersionManager;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.LogUtils;
import com.belterix.lzxnote.utils.SharedPreferenceUtils;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.utils.UIhelper;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Holds this activity; it is used as the context for Glide loads, the update manager and the
     * logout dialog.
     */
    private Activity activity;
    /**
     * Stays null unless onCreate finds an update flagged in AppContext; onKeyDown and onDestroy
     * both test for null before using it.
     */
    private VersionManager vm;
    private SharedPreferenceUtils sharedPreferenceUtils;

    // 微博分享
    private WbShareHandler shareHandler;
    private FloatingActionMenu menu;
    private AppContext appContext;
    private ImageView ivAvatar;
    private View bottomLine;
    private View leftTab;
    private View rightTab;

    /**
     * Left margin of the underline when the second tab is selected, equal to the tab width plus
     * 30dp. It stays 0 until onWindowFocusChanged runs. For example, a 150px tab at density 2
     * gives 150 + 60 = 210.
     */
    private int maxOffset;

    /**
     * Page position equals list index, so the adapter serves pages straight from this list and its
     * count follows the list size.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private ViewPager viewPager;
    private PagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that finishAllActivity at logout also closes this screen.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
        // The share handler is set up here; onNewIntent passes share results back to it, and it
        // reports them through the onWbShare callbacks below.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);

        appContext = AppContext.getInstance();
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        menu = (FloatingActionMenu) findViewById(R.id.fab);

        // Each of the three menu items opens the editor with its own template id string.
        findViewById(R.id.fab_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToCreateNote("2");
            }
        });
        findViewById(R.id.fab_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToCreateNote("3");
            }
        });
        findViewById(R.id.fab_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToCreateNote("1");
            }
        });
        menu.setClosedOnTouchOutside(true);

        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        bottomLine = findViewById(R.id.bottom_line);
        leftTab = findViewById(R.id.laterTab);
        rightTab = findViewById(R.id.allTab);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        // Order matters: index 0 is the list page and index 1 the folder page, matching laterTab
        // and allTab in onClick.
        fragments.add(NoteListFragment.newInstance(null));
        fragments.add(new NoteFolderFragment());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.d("positionOffset:" + positionOffset + "; positionOffsetPixels:" + positionOffsetPixels);
                // position is the page at the left edge and positionOffset runs from 0 to 1. On
                // page 1, the last page, the underline is pinned at maxOffset. Otherwise it moves
                // in proportion: with maxOffset 210, an offset of 0.5 gives 105.
                if (position == 1) {
                    offsetBottomLine(maxOffset);
                } else {
                    offsetBottomLine((int) (maxOffset * positionOffset));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.groupAction).setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        checkUpdate();
        getUserWho();
        // Shows the avatar saved by an earlier getUserWho success right away; the task started
        // above may replace it once it returns.
        String userAvatar = sharedPreferenceUtils.getString("key_avatar");
        if (!StringUtils.isEmpty(userAvatar)) {
            Glide.with(activity).load(userAvatar)
                .asBitmap().centerCrop()
                .placeholder(R.drawable.ic_default_account)
                .into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }
    }

    // 定义退出下载的页面组件
    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * Download-progress views handed to VersionManager, which shows them while an update
     * downloads; onKeyDown checks whether vDownload is visible.
     */
    View vDownload;
    TextView tvDownloadValue;
    ProgressBar pbDownload;
    /**
     * Kept in a field so a still-running fetch can be cancelled before a new one starts.
     */
    GetUserWhoTask getUserWhoTask;

    private void checkUpdate() {
        // 初始化退出下载的页面组件
        vDownload = findViewById(R.id.widget_download);
        tvDownloadValue = (TextView) findViewById(R.id.widget_download_value);
        pbDownload = (ProgressBar) findViewById(R.id.widget_download_pb);
        // The update check runs only when AppContext flags an update. vm is created lazily, so it
        // stays null otherwise.
        if (AppContext.isUpdateExist) {
            if (vm == null)
                vm = VersionManager.getInstance();

            // The views and data are set up before checkUpdate, and the version toast is turned
            // off for this automatic check.
            vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
            vm.initDownloadData(activity);
            vm.setShowVersionToast(false);
            vm.checkUpdate();
        }
    }

    /**
     * Passes the template id under key_create_templite_id for NoteActivity to read.
     */
    private void ToCreateNote(String templateId) {
        Intent intent = new Intent(appContext, NoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_create_templite_id", templateId);
        intent.putExtras(bundle);


        startActivity(intent);
        // Closes the floating menu without animation so it is folded when the user returns.
        menu.close(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only logout is handled here; any other item falls through to the superclass, and its
        // result is returned.
        boolean result = true;

        switch (id) {
            case R.id.action_logout:
                showLogoutTips();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // 显示退出登录提示对话框
    private void showLogoutTips() {
        // The negative button has no listener, so cancel only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.logout_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the host, then overwrites each stored user field with an empty
                        // string, so the next launch finds no saved login.
                        appContext.setHost(null);
                        sharedPreferenceUtils.put("key_username", "");
                        sharedPreferenceUtils.put("key_name", "");
                        sharedPreferenceUtils.put("key_user_id", "");
                        sharedPreferenceUtils.put("key_password", "");
                        sharedPreferenceUtils.put("key_token", "");
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Closes every registered activity and this one, leaving only the login
                        // screen just started.
                        ActivityManager.getInstance().finishAllActivity();
                        finish();
                        // Tears down the shared HTTP client after logout.
                        OkHttpUtils.INSTANCE.get().destory();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Focus is the first point where leftTab has a measured width, so the underline width and
     * maxOffset are computed here rather than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        params.width = leftTab.getMeasuredWidth();
        maxOffset = params.width + UIhelper.dp2px(30);
    }

    /**
     * Moves the underline by changing its left margin and re-applying the params, which requests a
     * new layout.
     */
    private void offsetBottomLine(int offset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        params.leftMargin = offset;
        bottomLine.setLayoutParams(params);
    }

    private void getUserWho() {
        // Only a task in RUNNING state is cancelled and unregistered; a finished or pending one is
        // just replaced.
        if (getUserWhoTask != null
            && getUserWhoTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUserWhoTask.cancelTask();
            taskManager.deleteObserver(getUserWhoTask);
        }
        getUserWhoTask = new GetUserWhoTask();
        // Registered with TaskManager so that cancelAll in onDestroy reaches it.
        taskManager.addObserver(getUserWhoTask);
        getUserWhoTask.setTaskListener(new BaseTask.TaskListener<UserWhoInfo>() {
            @Override
            public void onSuccess(UserWhoInfo userWhoInfo) {
                // A null result or an empty avatar leaves the current image alone. Otherwise the
                // URL is saved for the next launch and loaded as a circle.
                if (userWhoInfo != null
                    && StringUtils.isNotEmpty(userWhoInfo.getAvatar())) {
                    sharedPreferenceUtils.put("key_avatar", userWhoInfo.getAvatar());
                    Glide.with(activity).load(userWhoInfo.getAvatar())
                        .asBitmap().centerCrop()
                        .placeholder(R.drawable.ic_default_account)
                        .into(new BitmapImageViewTarget(ivAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {

                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                }
            }

            @Override
            public void onFailed(TaskException exception) {
            }
        });
        getUserWhoTask.asynExecute();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks set the underline directly and then switch the page, while onPageScrolled
        // moves it during swipes.
        switch (v.getId()) {
            case R.id.groupAction:
                showGroupView();
                break;
            case R.id.laterTab:
                offsetBottomLine(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.iv_avatar:
                showAboutView();
                break;
            case R.id.allTab:
                offsetBottomLine(maxOffset);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void showGroupView() {
        Intent intent = new Intent(activity, GroupMainActivity.class);
        startActivity(intent);
        // Passing 0 for both animations switches screens with no transition.
        overridePendingTransition(0, 0);
    }

    private void showAboutView() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onWbShareSuccess() {
        // Share result callbacks from the handler only show a short toast for success, failure or
        // cancel.
        FoxToast.showToast(R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void onWbShareFail() {
        FoxToast.showException(R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onWbShareCancel() {
        FoxToast.showToast(R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the returning share intent to the handler, which calls back into this activity.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the download view is showing, back asks whether to cancel the download instead of
        // leaving. This only applies when an update check ran and vm exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vm != null) {
                if (vDownload.isShown()) {
                    vm.showCancelDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all tasks in TaskManager, including the user-info fetch, and releases the update
        // manager.
        taskManager.cancelAll();
        if (vm != null)
            vm.OnDestory();
        fragments.clear();
    }
}
