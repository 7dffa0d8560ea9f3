/*
 * Lists one patient's guardian reports, posting the patient id from extras under patId, lower-case
 * d, unlike the visit list's patID. Title and summary both branch on whether medState is present.
 * Present means at home, with medication and hospital needs; absent means working away, with the
 * work place. A tap opens the report detail with both the patient id and the report id.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 监护人上报历史：一位患者（extras paint_id）的日常监护上报，每行为在家（服药、入院治疗情况）或外出务工（服务处所）和上报时间；
 * 点一条进入 PaintShangBaoActivity 查看
 */
public class PaintShangBaoListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.PAINT_SHANGBAO_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("patId", extras.getString("paint_id"));
    }

    @Override
    protected String emptyText() {
        return "暂无上报记录";
    }

    @Override
    protected String title(JSONObject object) {
        if (object.getString("medState") != null) {
            // Worked cases: medState "1" gives 在家，正常服药, and any other present value, such as "0",
            // gives 在家，未服药.
            return "在家，" + ("1".equals(object.getString("medState")) ? "正常服药" : "未服药");
        }
        return "外出务工";
    }

    @Override
    protected String summary(JSONObject object) {
        if (object.getString("medState") != null) {
            // Only an inHosTreatState of "1" reads as needing admission; a missing or any other
            // value reads 无需入院治疗.
            return "1".equals(object.getString("inHosTreatState")) ? "需要入院治疗" : "无需入院治疗";
        }
        return "服务处所：" + Helper.value(object.getString("workPlace"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        // The patient id is handed on with the report id so the detail screen receives both.
        bundle.putString("paint_id", extras.getString("paint_id"));
        bundle.putString("id", object.getString("id"));
        startActivity(PaintShangBaoActivity.class, "日常监护上报详情", bundle);
    }
}
