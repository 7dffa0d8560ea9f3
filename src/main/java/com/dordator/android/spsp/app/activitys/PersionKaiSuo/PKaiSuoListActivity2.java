/*
 * Lists locksmith companies of the same trade code as PKaiSuoCompanyActivity, reusing its constant
 * but with no area filter. putResult fills the same bundle fields as the area picker. It also
 * builds a JSON message carrying the chosen company and sends it through the RefreshSender
 * singleton.
 */
package com.dordator.android.spsp.app.activitys.PersionKaiSuo;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 开锁企业列表：列出已认证的开锁企业。PKaiSuoAddActivity 不等结果地打开本界面，
 * 选中的企业经 RefreshSender 以 type=PersonKaiSuo、authName、refId 送回；结果中另有 type=company_type、company_name、Company_Value
 */
public class PKaiSuoListActivity2 extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        // Same trade code as the area picker, but no area parameter is added, so the list is not
        // limited to one area.
        params.addBodyParameter("enterpriseType", PKaiSuoCompanyActivity.ENTERPRISE_TYPE);
        return UrlConfig.COMPANY_AREA_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "暂无开锁企业";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "company_type");
        bundle.putString("company_name", item.getString("name"));
        bundle.putString("Company_Value", item.getString("id"));
        JSONObject message = new JSONObject();
        message.put("type", MsgType.PersonKaiSuo);
        message.put("authName", item.getString("name"));
        message.put("refId", item.getString("id"));
        // The broadcast is sent while the result is built, so the bundle and the message carry the
        // same name and id.
        RefreshSender.getInstances().sendMessage(message.toJSONString());
    }
}
