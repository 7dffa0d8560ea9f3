/*
 * Bean for one cell of an image or video grid. It is Serializable, so it can travel in an Intent
 * or Bundle. A new instance has isAdd false and isTranscoding 0, which is none of the codes listed
 * on its getter.
 */
package com.dordator.android.spsp.app.models;

import java.io.Serializable;

/**
 * 图片/视频网格中的一格；isAdd 为 true 的是末尾的“添加”格
 */
public class ImageModel implements Serializable {

    private String url;
    private boolean isAdd;
    private int isTranscoding;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    /**
     * 视频转码状态：1、3 转码中，2 可播放
     */
    public int getIsTranscoding() {
        return isTranscoding;
    }

    public void setIsTranscoding(int isTranscoding) {
        this.isTranscoding = isTranscoding;
    }
}
