// Stand-in for the old WeChat SDK's WXAPIFactory (not served): an IWXAPI that keeps the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * No WeChat client exists here, so a sent request is only kept in lastReq. Its answer would come
 * to a WXEntryActivity, which the app does not have.
 */
public class WXAPIFactory {
    public static SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
