/*
 * Lists real-name verification requests for police review through the shared record list.
 * addTradeParams adds the authState filter, and each row shows the real name and the ID number.
 * Tapping a row opens the review screen for a result, passing the id, the row index and the
 * current authState.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PersonAuthPend;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安：待审核的实名认证（实名认证界面提交的，authState 2），点一条进入详情通过或不通过
 */
public class PersonAuthPendListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.PERSONAUTH_LIST;
    }

    @Override
    protected void addTradeParams(EGRequestParams params) {
        // Sent as the string "2", the pending state, so the server is asked for requests awaiting
        // review only.
        params.addBodyParameter("authState", "2");
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("realName");
    }

    @Override
    protected String summary(JSONObject object) {
        return "身份证号：" + Helper.value(object.getString("idCard"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putInt("index", index);
        bundle.putInt("state", object.getIntValue("authState"));
        startActivityForResult(PersonAuthDetail.class, "实名认证审核", bundle);
    }
}
