/*
 * Gives ListSelectActivity the dictionary request for activity types, the empty-list message and
 * how a picked item goes into the result bundle. The fixed type value lets the caller know this
 * picker answered, and the dictionary value comes back under id.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 活动类型选择：字典 safeduType，返回 type=SafeduType、typename、id（字典值）
 */
public class SafeduType extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // The type body parameter chooses which dictionary the DIC endpoint returns.
        params.addBodyParameter("type", "safeduType");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无活动类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "SafeduType");
        // The display name goes under typename and the dictionary value under id.
        bundle.putString("typename", item.getString("name"));
        bundle.putString("id", item.getString("value"));
    }
}
