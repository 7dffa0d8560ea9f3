package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * 替身（stand-in）：友盟分享 SDK 的入口。没有分享平台的页面会返回结果，onActivityResult 无事可做。
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Umeng passes this result to the platform's callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
