/*
 * Lists report types from the DIC dictionary with type=jubaoType. On a tap it returns the item's
 * name, and its value under juBaoValue, tagged type=jubao_type so the caller can tell which picker
 * answered.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 举报类型选择：字典 jubaoType，返回 type=jubao_type、name、juBaoValue
 */
public class JuBaoTypeSelectActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "jubaoType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无举报类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "jubao_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("juBaoValue", item.getString("value"));
    }
}
