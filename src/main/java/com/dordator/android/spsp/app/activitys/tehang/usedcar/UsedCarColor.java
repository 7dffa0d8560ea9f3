/*
 * Picks a body colour for the used-car screens from the carColor dictionary on the shared DIC
 * endpoint.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcar;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 车身颜色选择：字典 carColor，返回 type=CarColor、colorname、id（字典值）
 */
public class UsedCarColor extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "carColor");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无颜色";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "CarColor");
        bundle.putString("colorname", item.getString("name"));
        // The key id carries the dictionary value, not a record id, so whatever reads id gets that
        // dictionary value.
        bundle.putString("id", item.getString("value"));
    }
}
