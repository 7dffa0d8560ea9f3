package com.dordator.android.spsp.app.activitys.KezhangApply;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 刻章企业选择：列出地区（extras code = 地区代码）内已认证的印章刻制企业，返回 type=company_type、id、name
 */
public class KezhangApplyCompanyActivity extends ListSelectActivity {

    /** 印章刻制行业 */
    private static final String ENTERPRISE_TYPE = "TH008";

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("enterpriseType", ENTERPRISE_TYPE);
        params.addBodyParameter("area", getIntent().getStringExtra("code"));
        return UrlConfig.COMPANY_AREA_LIST;
    }

    @Override
    protected String emptyMessage() {
        return "该地区暂无刻章企业";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "company_type");
        bundle.putString("id", item.getString("id"));
        bundle.putString("name", item.getString("name"));
    }
}
