/*
 * Lists unlock requests addressed to one locksmith enterprise that are still at executeState 1.
 * Rows are titled by house owner name and phone and summarised by the address. A tap opens
 * DetailNoKaiSuoActivity with the request id and the enterpriseRefId this screen received.
 */
package com.dordator.android.spsp.app.activitys.tehang.unlockCompany;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 开锁申请：个人向本开锁企业（extras enterpriseRefId）提交、尚未开锁（executeState 1）的申请，
 * 点一条带 id、enterpriseRefId 进入 DetailNoKaiSuoActivity 开锁登记
 */
public class NoKaiSuoListActivity extends RecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.UNLOCK_LIST;
    }

    @Override
    protected void addParams(EGRequestParams params) {
        params.addBodyParameter("enterpriseRefId", extras.getString("enterpriseRefId"));
        params.addBodyParameter("executeState", "1");
    }

    @Override
    protected String emptyText() {
        return "暂无开锁申请";
    }

    @Override
    protected String title(JSONObject object) {
        return Helper.value(object.getString("houseOwnerName"), "") + "  " + Helper.value(object.getString("houseOwnerTel"), "");
    }

    @Override
    protected String summary(JSONObject object) {
        // The address field holds a JSON string that is parsed into AddressModel. fastjson returns
        // null for a null or empty string, and in that case the summary is empty.
        AddressModel am = JSON.parseObject(object.getString("address"), AddressModel.class);
        // The area name passes through ValueUtils.spl, and the detail text is then appended with
        // no separator.
        return am == null ? "" : ValueUtils.spl(Helper.value(am.getAddressName(), "")) + Helper.value(am.getAddressDetail(), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("id", object.getString("id"));
        bundle.putString("enterpriseRefId", extras.getString("enterpriseRefId"));
        startActivity(DetailNoKaiSuoActivity.class, "开锁申请详情", bundle);
    }
}
