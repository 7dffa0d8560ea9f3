package com.dordator.android.spsp.app.activitys.BaseActivitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.dordator.android.core.base.BaseFragment;
import com.dordator.android.core.utils.StringUtils;

import java.io.File;

/**
 * BaseTackPhotoActivity 的 Fragment 版本：拍照和相册（请求码 126）的结果交给 takeSuccess(本地路径)。
 */
public abstract class BaseTackPhotoFragment extends BaseFragment implements TakePhotoHost {

    /** 当前照片文件 */
    protected File file;

    /**
     * 打开相机拍照，结果经 onActivityResult 到 takeSuccess
     */
    public void takePic() {
        file = PhotoCapture.newPhotoFile(getActivity());
        try {
            startActivityForResult(PhotoCapture.cameraIntent(getActivity(), file), REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            showCustomToast("未找到相机");
        }
    }

    /**
     * 拍照或选图成功，子类重写时先调 super
     */
    public void takeSuccess(String localPath) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && file == null) {
            String saved = savedInstanceState.getString("photo_file");
            if (saved != null) {
                file = new File(saved);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("photo_file", file.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_PHOTO) {
            return;
        }
        String path = PhotoCapture.photoPath(getActivity(), file, data);
        if (!StringUtils.isEmpty(path)) {
            file = new File(path);
            takeSuccess(path);
        }
    }
}
