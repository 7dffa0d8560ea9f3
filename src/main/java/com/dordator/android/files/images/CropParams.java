package com.dordator.android.files.images;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 裁剪参数：裁剪结果写入的文件（缓存目录下）
 */
public class CropParams {

    public Uri uri;

    public CropParams(Context context) {
        uri = Uri.fromFile(new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
