package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;

import java.io.File;

/**
 * 需要拍照/选图/选视频的界面的基类。
 * 拍照和相册（请求码 126）的结果交给 takeSuccess(本地路径)；
 * 录像（346，或 showSelectVideoDialog 的 1）返回的 Uri 解析成路径放进 data 的 "fileUrl"，由子类读取。
 */
public abstract class BaseTackPhotoActivity extends BaseAppActivity implements TakePhotoHost {

    /** 当前照片文件 */
    protected File file;

    /**
     * 打开相机拍照，结果经 onActivityResult 到 takeSuccess
     */
    public void takePic() {
        file = PhotoCapture.newPhotoFile(this);
        try {
            startActivityForResult(PhotoCapture.cameraIntent(this, file), REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            showCustomToast("未找到相机");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("takePhotoFile", file.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String saved = savedInstanceState.getString("takePhotoFile");
        if (saved != null) {
            file = new File(saved);
        }
    }

    /**
     * 拍照或选图成功，子类重写时先调 super
     */
    public void takeSuccess(String localPath) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            String path = PhotoCapture.photoPath(this, file, data);
            if (!StringUtils.isEmpty(path)) {
                file = new File(path);
                takeSuccess(path);
            }
        } else if (requestCode == REQUEST_VIDEO || requestCode == 1) {
            PhotoCapture.putVideoPath(this, data);
        }
    }
}
