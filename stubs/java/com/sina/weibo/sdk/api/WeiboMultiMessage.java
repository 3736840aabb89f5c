// Stand-in for the Weibo SDK's WeiboMultiMessage: the parts of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
    public ImageObject imageObject;
}
