// Stand-in for the QQ SDK's Tencent (not served): keeps the last QQ and QZone share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * No QQ client exists here, so a share is only kept in lastQQShare / lastQzoneShare. QQ would
 * answer through onActivityResultData, which the app does not call.
 */
public class Tencent {
    public static Bundle lastQQShare;
    public static Bundle lastQzoneShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastQQShare = params;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneShare = params;
    }
}
