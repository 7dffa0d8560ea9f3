package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 网格人口详情（民警查看）：网格员登记的人员（extras id）及其照片
 */
@ContentView(R.layout.activity_wangge_ren_police_detail)
public class WangGeRenPoliceDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.tv_area)
    private TextView tv_area;//所在社区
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
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", bundle == null ? null : bundle.getString("id"));
        HttpUtil.post(this, UrlConfig.tfGridPerson_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showView(JSON.parseObject(str));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void showView(JSONObject object) {
        tv_area.setText(Helper.value(object.getString("gridAddressName"), ""));
        tv_name.setText(Helper.value(object.getString("name"), ""));
        tv_card.setText(Helper.value(object.getString("idNo"), ""));
        tv_tel.setText(Helper.value(object.getString("mobile"), ""));
        tv_company.setText(Helper.value(object.getString("enterpriseName"), ""));
        long time = object.getLongValue("assumeTime");
        tv_time.setText(time > 0 ? TimerHelper.getFromatDate("yyyy-MM-dd", time) : "");
        JSONArray images = object.getJSONArray("imageList");
        for (int i = 0; images != null && i < images.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
            ImageUtil.ShowIamge(iv, UrlConfig.BASE_IMAGE_URL + images.getJSONObject(i).getString("path"));
            ll_images.addView(iv);
        }
    }
}
