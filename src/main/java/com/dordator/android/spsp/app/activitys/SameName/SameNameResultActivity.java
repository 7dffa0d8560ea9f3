/*
 * Shows how many people in a city share a given name. init reads name and city from the extras,
 * shows the name at once and posts both values to the server. The total, male and female counts
 * from the JSON reply then fill the three labels, each followed by 人.
 */
package com.dordator.android.spsp.app.activitys.SameName;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 重名查询结果：城市 city 中姓名 name 的同名人数（共计、男、女）
 */
@ContentView(R.layout.activity_same_name_result)
public class SameNameResultActivity extends BaseAppActivity {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_total)
    private TextView tv_total;
    @ViewInject(R.id.tv_male)
    private TextView tv_male;
    @ViewInject(R.id.tv_female)
    private TextView tv_female;

    @Override
    protected void init() {
        // These start as empty strings so the label and the request have a value when no extras
        // are passed. If the bundle exists but lacks a key, getString still gives null.
        String name = "";
        String city = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("name");
            city = bundle.getString("city");
        }
        tv_name.setText(name);
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("city", city);
        HttpUtil.post(this, UrlConfig.SAME_NAME_RESULT, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // getIntValue gives 0 for a missing field, so an absent count shows as "0人".
                tv_total.setText(object.getIntValue("total") + "人");
                tv_male.setText(object.getIntValue("male") + "人");
                tv_female.setText(object.getIntValue("female") + "人");
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
