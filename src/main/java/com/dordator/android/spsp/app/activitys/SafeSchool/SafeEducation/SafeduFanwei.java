/*
 * Gives ListSelectActivity the dictionary request for audience scope, the empty-list message and
 * how a picked item is packed into the result bundle. The caller tells this picker apart from the
 * others by the fixed type value, and reads the item's dictionary value under id.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 面向范围选择：字典 safeduFanwei，返回 type=SafeduFanwei、fanweiname、id（字典值）
 */
public class SafeduFanwei extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // The type body parameter chooses which dictionary the DIC endpoint returns.
        params.addBodyParameter("type", "safeduFanwei");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无面向范围";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "SafeduFanwei");
        // The item's display name goes under fanweiname and its dictionary value under id.
        bundle.putString("fanweiname", item.getString("name"));
        bundle.putString("id", item.getString("value"));
    }
}
