package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.content.Intent;

/**
 * 拍照基类（Activity 与 Fragment）的共同部分，供 FileUtil 的选择对话框使用。
 */
public interface TakePhotoHost {

    /** 拍照、相册选图的请求码 */
    int REQUEST_PHOTO = 126;
    /** 选择文件的请求码，结果为 data.getData() 的 Uri */
    int REQUEST_FILE = 345;
    /** 录像的请求码，结果路径在 "fileUrl" */
    int REQUEST_VIDEO = 346;

    /** 打开相机拍照 */
    void takePic();

    /** 拿到本地图片路径 */
    void takeSuccess(String localPath);

    void startActivityForResult(Intent intent, int requestCode);
}
