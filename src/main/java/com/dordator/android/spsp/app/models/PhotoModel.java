/*
 * Bean for one accident photo slot: its label, its address once uploaded, and a guide Bitmap kept
 * in memory for as long as the model is referenced. Values pass straight through.
 */
package com.dordator.android.spsp.app.models;

import android.graphics.Bitmap;

/**
 * 事故拍照的一格：名称（如“侧前方”）、已上传地址、示意图
 */
public class PhotoModel {

    private String url;
    private String name;
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
