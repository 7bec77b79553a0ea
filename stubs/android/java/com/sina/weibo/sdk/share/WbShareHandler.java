// Stand-in for the Weibo SDK's WbShareHandler (not served): keeps the last message and reads results from intents.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * No Weibo client exists here, so shareMessage only keeps the message in lastMessage. Weibo
 * answers with an intent to the sharing activity; doResultIntent reads its int extra
 * "_weibo_resp_errcode": 0 success, 1 cancel, 2 fail. An intent without it is no share result.
 */
public class WbShareHandler {
    private static final String KEY_ERRCODE = "_weibo_resp_errcode";
    public static WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
        // No progress bar is shown.
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null) {
            return;
        }
        switch (intent.getIntExtra(KEY_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
        }
    }
}
