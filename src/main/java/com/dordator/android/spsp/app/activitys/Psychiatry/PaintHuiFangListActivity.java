/*
 * Lists one patient's return visits by posting the patient id from extras as patID. Each visit is
 * rendered as at home or working away, plus whether an incident was reported. A tap opens the
 * visit's detail screen with both the patient id and the visit id, without waiting for a result.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 肇事及回访历史：一位患者（extras paint_id）的回访登记，每行为在家或外出务工、有无肇事和登记时间；
 * 点一条进入 PaintHuiFangActivity 查看
 */
public class PaintHuiFangListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.PAINT_HUIFANG_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("patID", extras.getString("paint_id"));
    }

    @Override
    protected String emptyText() {
        return "暂无回访记录";
    }

    // 在家（有服药情况）或外出务工
    @Override
    protected String title(JSONObject object) {
        // Any non-null medState, whatever its value, counts as at home; only a missing medState
        // shows the work place.
        return object.getString("medState") != null ? "在家" : "外出务工：" + Helper.value(object.getString("workPlace"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // Only an accidentPush of exactly "1" shows the case nature; anything else, a missing
        // value included, reads 无肇事.
        return "1".equals(object.getString("accidentPush")) ? "有肇事：" + Helper.value(object.getString("caseNature"), "") : "无肇事";
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("paint_id", extras.getString("paint_id"));
        bundle.putString("id", object.getString("id"));
        startActivity(PaintHuiFangActivity.class, "回访登记详情", bundle);
    }
}
