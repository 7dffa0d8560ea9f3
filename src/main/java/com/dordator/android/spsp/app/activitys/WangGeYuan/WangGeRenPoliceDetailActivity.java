/*
 * Fills the person detail layout from the object passed to showView(). The community comes through
 * showArea(), and identity, phone and employer show as text, blank when missing. The start date
 * shows as a year-month-day date, and the photos come from imageList through showImages().
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 网格人口详情（民警查看）：网格员登记的人员（extras id）及其照片
 */
@ContentView(R.layout.activity_wangge_ren_police_detail)
public class WangGeRenPoliceDetailActivity extends WangGePoliceDetailActivity {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;//姓名
    @ViewInject(R.id.tv_card)
    private TextView tv_card;//身份证号
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;//手机号码
    @ViewInject(R.id.tv_company)
    private TextView tv_company;//就职企业
    @ViewInject(R.id.tv_time)
    private TextView tv_time;//就职时间
    @ViewInject(R.id.ll_images)
    private LinearLayout ll_images;//照片

    @Override
    protected String url() {
        return UrlConfig.tfGridPerson_query;
    }

    @Override
    protected void showView(JSONObject object) {
        // Person fields sit at the top level of the response, unlike the rental-house screen where
        // they are nested.
        showArea(object);
        tv_name.setText(Helper.value(object.getString("name"), ""));
        tv_card.setText(Helper.value(object.getString("idNo"), ""));
        tv_tel.setText(Helper.value(object.getString("mobile"), ""));
        tv_company.setText(Helper.value(object.getString("enterpriseName"), ""));
        long time = object.getLongValue("assumeTime");
        // A zero or missing assumeTime shows nothing instead of the epoch date.
        tv_time.setText(time > 0 ? TimerHelper.getFromatDate("yyyy-MM-dd", time) : "");
        showImages(ll_images, object.getJSONArray("imageList"));
    }
}
