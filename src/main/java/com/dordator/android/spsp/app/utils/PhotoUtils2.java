/*
 * Encodes a Bitmap as PNG bytes held in memory.
 */
package com.dordator.android.spsp.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换
 */
public class PhotoUtils2 {

    /** Bitmap 转 PNG 字节数组 */
    public static byte[] BitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bitmap itself is not
        // changed.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
