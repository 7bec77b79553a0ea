// Stand-in for the Weibo SDK's WeiboMultiMessage (not served): the message to share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
