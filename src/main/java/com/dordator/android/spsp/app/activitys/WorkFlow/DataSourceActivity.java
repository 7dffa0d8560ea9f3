/*
 * Reuses ListSelectActivity to pick one value. request() adds the workflow id, field id and org id
 * from extras and returns the endpoint, and putResult() turns the picked item into the result
 * bundle.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 工作流表单中一个选择项（wfid、fieldId）的可选值，返回 type=datasouce、data = {"VALUE":值,"DICTNAME":名称}
 */
public class DataSourceActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            params.addBodyParameter("wfid", bundle.getString("wfid"));
            params.addBodyParameter("fieldId", bundle.getString("fieldId"));
            params.addBodyParameter("orgId", bundle.getString("orgId"));
        }
        return UrlConfig.WORK_FLOW_DATA_SOURCE;
    }

    @Override
    protected String emptyMessage() {
        return "暂无可选项";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // The item's value and name are renamed to VALUE and DICTNAME. The type string is spelled
        // "datasouce", and the receiver has to match it exactly.
        JSONObject data = new JSONObject();
        data.put("VALUE", item.getString("value"));
        data.put("DICTNAME", item.getString("name"));
        bundle.putString("type", "datasouce");
        bundle.putString("data", data.toJSONString());
    }
}
