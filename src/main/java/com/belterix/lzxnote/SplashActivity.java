/*
 * Splash screen that shows a remote image and then opens the login screen exactly once, either
 * after a 2-second timer or when the skip view is tapped. Both paths go through toLoginActivity,
 * whose isIn flag lets only the first one navigate, and onDestroy drops the pending timer.
 */
package com.belterix.lzxnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belterix.lzxnote.login.LoginActivity;
import com.belterix.lzxnote.widget.PerfectClickListener;

public class SplashActivity extends Activity {

    ImageView splashImg;
    /**
     * Set on the first navigation so a later timer or tap does nothing.
     */
    private boolean isIn;//是否跳转
    /**
     * Posts to the main thread; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);
        this.splashImg = (ImageView) findViewById(R.id.iv_pic);
        splashImg.setImageResource(R.drawable.img_transition_default);

        // Placeholder and error use the same local drawable already set above, so the screen shows
        // that image until the remote one loads, or for good if the load fails.
        Glide.with(this).load("http://images.example/b_1.jpg")
                .placeholder(R.drawable.img_transition_default)
                .error(R.drawable.img_transition_default)
                .into(splashImg);
        // 2秒后自动跳转
        handler.postDelayed(new Runnable() {
            public void run() {
                toLoginActivity();
            }
        }, 2000);
        // The skip tap shares the timer's path, so whichever fires first wins.
        findViewById(R.id.tv_jump).setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toLoginActivity();
            }
        });
    }

    //跳转到登录页面
    private void toLoginActivity() {
        if (!isIn) {
            isIn = true;
            // 跳转到登陆页面
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            SplashActivity.this.startActivity(intent);
            // Uses the zoom animations for the switch, and finish removes the splash from the back
            // stack.
            SplashActivity.this.overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
            SplashActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left early (back) must not open the login screen when the 2 s are up.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
