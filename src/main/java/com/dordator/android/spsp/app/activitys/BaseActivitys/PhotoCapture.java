package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dordator.android.spsp.base.utils.FileUtil;

import java.io.File;

/**
 * 两个拍照基类共用的：照片文件、相机 Intent、把返回结果变成本地路径。
 */
final class PhotoCapture {

    private PhotoCapture() {
    }

    /** 缓存目录 Pictures 下的新照片文件（相机经 FileProvider 写入） */
    static File newPhotoFile(Context context) {
        File dir = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** 相机拍照，写入 file */
    static Intent cameraIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(context, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * 126 的结果：相册返回 Uri，相机没有 Uri 时照片在 cameraFile。
     */
    static String photoPath(Context context, File cameraFile, Intent data) {
        if (data != null && data.getData() != null) {
            return FileUtil.getPath(context, data.getData());
        }
        return cameraFile == null ? null : cameraFile.getAbsolutePath();
    }

    /**
     * 录像/选视频返回的是 Uri，子类读 "fileUrl"，所以把解析出的路径放进同一个 data
     */
    static void putVideoPath(Context context, Intent data) {
        if (data == null || data.getData() == null || data.hasExtra("fileUrl")) {
            return;
        }
        Uri uri = data.getData();
        data.putExtra("fileUrl", FileUtil.getPath(context, uri));
    }
}
