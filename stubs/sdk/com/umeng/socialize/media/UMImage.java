package com.umeng.socialize.media;

import android.content.Context;

/**
 * 替身（stand-in）：友盟分享 SDK 的分享图片（网址）。
 */
public class UMImage {

    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
