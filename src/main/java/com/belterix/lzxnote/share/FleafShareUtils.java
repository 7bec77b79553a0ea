/*
 * Opens a ShareWindow titled with the share title. When the user taps a target, it closes the
 * window and sends the same url, title, text and image path. WeChat friends, timeline or
 * favourites go through IWXAPI, QQ and Qzone through Tencent, and Weibo goes to the listener.
 * WeChat gets a thumbnail decoded and scaled from the image path, while QQ and Qzone receive the
 * path itself. QQ and Qzone report back to qqListener, which shows a toast for success, error or
 * cancel.
 */
package com.belterix.lzxnote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import android.widget.Toast;
import com.belterix.lzxnote.utils.FoxToast;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shows the share window and sends the link through the chosen target. Weibo is left to the
 * caller's weiboShareListener, set after doShare and read when the target is tapped.
 */
public class FleafShareUtils {
    /**
     * Thumbnail edge in pixels; images are scaled to 150 x 150 whatever their aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private Activity activity;
    private IWXAPI api;
    private Tencent tencent;
    private weiboShareListener listener;

    public interface weiboShareListener {
        void weiboShare();
    }

    public FleafShareUtils(Activity activity, IWXAPI api, Tencent tencent) {
        this.activity = activity;
        this.api = api;
        this.tencent = tencent;
    }

    public void setListener(weiboShareListener listener) {
        this.listener = listener;
    }

    public void doShare(Context context, View anchor, final String url, final String title,
                        final String content, final String imgPath) {
        // A new window is built for each call; the listener captures the final arguments, so a tap
        // sends exactly what doShare received.
        final ShareWindow window = new ShareWindow(activity, title);
        window.setListener(new ShareWindow.Listener() {
            @Override
            public void share(int tag) {
                // Dismissed before sending, so the window is gone whatever the chosen target then
                // does.
                window.dismissWindow();
                switch (tag) {
                    case ShareWindow.WX_FRIENDS:
                        shareToWeixin(SendMessageToWX.Req.WXSceneSession, url, title, content, imgPath);
                        break;
                    case ShareWindow.WX_TIMELINE:
                        shareToWeixin(SendMessageToWX.Req.WXSceneTimeline, url, title, content, imgPath);
                        break;
                    case ShareWindow.WX_FAVORITE:
                        shareToWeixin(SendMessageToWX.Req.WXSceneFavorite, url, title, content, imgPath);
                        break;
                    case ShareWindow.QQ_FRIENDS:
                        shareToQQ(url, title, content, imgPath);
                        break;
                    case ShareWindow.QQ_ZONE:
                        shareToQzone(url, title, content, imgPath);
                        break;
                    // With no listener set, nothing is shared here; the tap only closes the
                    // window.
                    case ShareWindow.WEIBO:
                        if (listener != null) {
                            listener.weiboShare();
                        }
                        break;
                }
            }
        });
        window.showWindow(anchor);
    }

    private void shareToWeixin(int scene, String url, String title, String content, String imgPath) {
        // The url is wrapped as a web page; title and content become the card's title and
        // description.
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = content;
        // decodeFile returns null for a null, missing or undecodable path; the message is then
        // sent without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp != null) {
            // Filtered scaling to a square, so a 600 x 300 image is squeezed to 150 x 150.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private void shareToQQ(String url, String title, String content, String imgPath) {
        Bundle params = new Bundle();
        // The default type is a link card with title, summary, target url and a local image.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
        tencent.shareToQQ(activity, params, qqListener);
    }

    private void shareToQzone(String url, String title, String content, String imgPath) {
        Bundle params = new Bundle();
        // Qzone's image-text type takes its images as a list, so the single path is wrapped in a
        // one-element list.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> images = new ArrayList<>();
        images.add(imgPath);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.shareToQzone(activity, params, qqListener);
    }

    /**
     * Shared by both QQ targets; as a field initializer, it exists from construction, before any
     * share runs.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            FoxToast.showToast("分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError error) {
            FoxToast.showException("分享失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            FoxToast.showToast("取消分享", Toast.LENGTH_SHORT);
        }
    };
}
