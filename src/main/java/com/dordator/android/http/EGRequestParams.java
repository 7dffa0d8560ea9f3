package com.dordator.android.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：表单字段与上传文件，按加入的顺序保存。
 */
public class EGRequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    /** 表单字段，每项为 {name, value} */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** 上传文件，每项为 {name, File} */
    public List<Object[]> getFileParams() {
        return fileParams;
    }
}
