package com.umeng.socialize.bean;

/**
 * 替身（stand-in）：友盟分享 SDK 的分享平台。
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
