/*
 * Village cadre picker built on `ListSelectActivity`. `request` adds `areaId` and `orgId` from the
 * intent extras to the post body and names the endpoint. `emptyMessage` gives the text shown for
 * an empty list, and `putResult` fills the result bundle from the tapped item.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 村干部选择：列出地区（extras areaId）的村（居）委会干部，返回 type=cun、id、name、tel
 */
public class ChildCunListActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("areaId", getIntent().getStringExtra("areaId"));
        params.addBodyParameter("orgId", getIntent().getStringExtra("orgId"));
        return UrlConfig.GET_CUN_MSG;
    }

    @Override
    protected String emptyMessage() {
        return "该地区暂无村干部";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // The `type` value `cun` marks the result as coming from this picker; the police and
        // station pickers in this document use `pcs` instead.
        bundle.putString("type", "cun");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
        bundle.putString("tel", item.getString("tel"));
    }
}
