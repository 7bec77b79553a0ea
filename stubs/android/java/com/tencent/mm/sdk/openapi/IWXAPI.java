// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served): register and send requests.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
