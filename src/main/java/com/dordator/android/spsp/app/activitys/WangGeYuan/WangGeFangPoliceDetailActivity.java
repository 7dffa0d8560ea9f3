/*
 * Fills the rental-house detail layout from the response that the base class passes to showView().
 * Lessor fields come from the nested tfGridlessor object and the community line from showArea().
 * Each entry of the list array becomes one tenant TextView appended to ll_tenants.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 网格房屋详情（民警查看）：网格员登记的出租房屋（extras id）及其承租方
 */
@ContentView(R.layout.activity_wangge_fang_police_detail)
public class WangGeFangPoliceDetailActivity extends WangGePoliceDetailActivity {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;//出租方姓名
    @ViewInject(R.id.tv_card)
    private TextView tv_card;//身份证号
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;//手机号码
    @ViewInject(R.id.tv_address)
    private TextView tv_address;//房屋地址
    @ViewInject(R.id.tv_time)
    private TextView tv_time;//出租时间
    @ViewInject(R.id.ll_tenants)
    private LinearLayout ll_tenants;//承租方

    @Override
    protected String url() {
        return UrlConfig.tfgridlessor_query;
    }

    @Override
    protected void showView(JSONObject data) {
        // Lessor data is nested under tfGridlessor, while the tenants sit beside it at the top
        // level under list.
        JSONObject object = data.getJSONObject("tfGridlessor");
        showArea(object);
        tv_name.setText(Helper.value(object.getString("lessorName"), ""));
        tv_card.setText(Helper.value(object.getString("lessorIdNo"), ""));
        tv_tel.setText(Helper.value(object.getString("lessorMobile"), ""));
        // address holds a JSON string that is parsed again here. If it parses to null, the address
        // view keeps whatever the layout gave it.
        JSONObject address = JSON.parseObject(object.getString("address"));
        if (address != null) {
            tv_address.setText(ValueUtils.spl(Helper.value(address.getString("addressName"), "")) + Helper.value(address.getString("addressDetail"), ""));
        }
        long time = object.getLongValue("lendTime");
        // A zero or missing lendTime shows nothing instead of the epoch date.
        tv_time.setText(time > 0 ? TimerHelper.getFromatDate("yyyy-MM-dd", time) : "");
        JSONArray list = data.getJSONArray("list");
        // The null check in the loop condition skips a missing tenant list. Numbering is i + 1, so
        // the first tenant is labelled 1.
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject t = list.getJSONObject(i);
            TextView tv = new TextView(this);
            // setPadding takes raw pixels, so each tenant line gets 8 pixels above and below.
            tv.setPadding(0, 8, 0, 8);
            tv.setText("承租方" + (i + 1) + "：" + Helper.value(t.getString("tenantryName"), "") + "  "
                    + Helper.value(t.getString("tenantryIdNo"), "") + "  " + Helper.value(t.getString("tenantryMobile"), ""));
            ll_tenants.addView(tv);
        }
    }
}
