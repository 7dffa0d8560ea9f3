/*
 * Plugs three hooks into ListSelectActivity: the request goes to the leader endpoint with no extra
 * params, an empty list shows its own message, and the picked item's fields are copied into the
 * result bundle.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 分管领导选择：列出分管领导，返回 type=leader、id、name、tel
 */
public class LeaderListActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        return UrlConfig.PAINT_LEADER_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无分管领导";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // The type value marks which picker produced the bundle, so the receiver can tell this
        // result apart from others.
        bundle.putString("type", "leader");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
        bundle.putString("tel", item.getString("tel"));
    }
}
