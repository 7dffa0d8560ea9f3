/*
 * Shared base for the police-side grid detail screens. init() posts the id from the launching
 * extras to the subclass's url() and passes the parsed response to showView(). Subclasses supply
 * those two methods and use showArea() and showImages() to fill their own views.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 网格登记详情（民警查看，列表或消息中心带 extras id 进入）的共同部分：按 id 取 url() 的详情交给 showView()；
 * 布局须有 tv_area（所在社区）
 */
public abstract class WangGePoliceDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.tv_area)
    private TextView tv_area;//所在社区

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        EGRequestParams para = new EGRequestParams();
        // A missing extras bundle sends id as null; the request is not skipped.
        para.addBodyParameter("id", bundle == null ? null : bundle.getString("id"));
        HttpUtil.post(this, url(), para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The whole response is parsed as one JSON object, and each subclass reads its own
                // fields from it.
                showView(JSON.parseObject(str));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /** 详情接口 */
    protected abstract String url();

    /** 显示详情 */
    protected abstract void showView(JSONObject data);

    /** 所在社区：登记记录的 gridAddressName */
    protected void showArea(JSONObject object) {
        tv_area.setText(Helper.value(object.getString("gridAddressName"), ""));
    }

    /** 照片：images 中每项的 path 显示为一张 200x200 的图片，加入 layout */
    protected void showImages(LinearLayout layout, JSONArray images) {
        // A null images array adds nothing. Each path is appended to BASE_IMAGE_URL, and the 200
        // by 200 size is in pixels.
        for (int i = 0; images != null && i < images.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
            ImageUtil.ShowIamge(iv, UrlConfig.BASE_IMAGE_URL + images.getJSONObject(i).getString("path"));
            layout.addView(iv);
        }
    }
}
