package com.dordator.android.spsp.app.models;

import java.io.Serializable;

/**
 * 图片格子：地址；isAdd 为列表最后的“添加”格
 */
public class ImageModel implements Serializable {

    private String url;
    private boolean isAdd;
    private int isTranscoding;

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsTranscoding() {
        return isTranscoding;
    }

    public void setIsTranscoding(int isTranscoding) {
        this.isTranscoding = isTranscoding;
    }
}
