/*
 * Lists venues from the police venue endpoint. To the shared area and date query it adds the
 * enterprise type handed in by the caller and a fixed authState 3. Each row shows the name, the
 * legal person and the legal person's phone.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.entertainment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内已通过认证的娱乐场所（该行业的单位）
 */
public class EntertainmentList extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_VENUE_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        // enterpriseType is forwarded exactly as given in the extras, so the caller decides which
        // trade's venues are requested.
        params.addBodyParameter("enterpriseType", extras.getString("enterpriseType"));
        params.addBodyParameter("authState", "3");
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("name");
    }

    @Override
    protected String summary(JSONObject object) {
        return "法人：" + Helper.value(object.getString("legalPerson"), "") + "  电话：" + Helper.value(object.getString("legalPersonPhone"), "");
    }
}
