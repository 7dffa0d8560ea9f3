/*
 * Picks an ethnic group from the nation dictionary through the ListSelectActivity base and returns
 * it tagged nation_type.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 民族选择：字典 nation，返回 type=nation_type、value（整数）、name
 */
public class ElctronicresidenceNationtype extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "nation");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无民族";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "nation_type");
        // value is stored as an int, so a caller must read it with getInt; a missing value becomes
        // 0 through getIntValue.
        bundle.putInt("value", item.getIntValue("value"));
        bundle.putString("name", item.getString("name"));
    }
}
