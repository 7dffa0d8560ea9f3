/*
 * Shows one passenger real-name record, read-only. init takes the record id from the launching
 * extras and calls getData, which posts that id to the detail endpoint. When the response arrives,
 * success parses it and fills every TextView in one pass, so nothing is shown until that call
 * succeeds. The views are bound by the injection annotations to ids in the layout named in
 * @ContentView.
 */
package com.dordator.android.spsp.app.activitys.tehang.passengerAutonym;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 乘客实名详情（单位）：按 extras id 取一条乘客记录，显示登记的各项和查验结果
 */
@ContentView(R.layout.activity_passenger_autonym_detail)
public class PassengerAutonymDetailActivity extends BaseAppActivity {

    /** 查验状态 state 1-3 */
    private static final String[] STATES = {"", "待查验", "查验通过", "查验不通过"};

    @ViewInject(R.id.passenger_name_detail)
    private TextView passenger_name_detail;
    @ViewInject(R.id.passenger_ID_detail)
    private TextView passenger_ID_detail;
    @ViewInject(R.id.passenger_phone_detail)
    private TextView passenger_phone_detail;
    @ViewInject(R.id.passenger_hasid_detail)
    private TextView passenger_hasid_detail;
    @ViewInject(R.id.passenger_carpai_detail)
    private TextView passenger_carpai_detail;
    @ViewInject(R.id.passenger_shangche_address_detail)
    private TextView passenger_shangche_address_detail;
    @ViewInject(R.id.passenger_shangche_time_detail)
    private TextView passenger_shangche_time_detail;
    @ViewInject(R.id.passenger_xiache_address_detail)
    private TextView passenger_xiache_address_detail;
    @ViewInject(R.id.passenger_driver_detail)
    private TextView passenger_driver_detail;
    @ViewInject(R.id.passenger_remark_detail)
    private TextView passenger_remark_detail;
    @ViewInject(R.id.passenger_state_detail)
    private TextView passenger_state_detail;
    @ViewInject(R.id.passenger_opinion_detail)
    private TextView passenger_opinion_detail;
    @ViewInject(R.id.passenger_time_detail)
    private TextView passenger_time_detail;

    /**
     * This is null when the activity was started without extras; getData still runs and sends it
     * unchanged.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        // The id is the only body parameter, and no enterprise value is sent.
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.GA_PASSENGER_AUTONYM_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The whole response body is treated as the record object, and each text field
                // goes through Helper.value with "" as the fallback. For hasIdCard, any value
                // other than "2", including a missing field, displays 有证.
                JSONObject object = JSON.parseObject(response);
                passenger_name_detail.setText(Helper.value(object.getString("name"), ""));
                passenger_ID_detail.setText(Helper.value(object.getString("idCard"), ""));
                passenger_phone_detail.setText(Helper.value(object.getString("phone"), ""));
                // hasIdCard：1 有证，2 无证
                passenger_hasid_detail.setText("2".equals(object.getString("hasIdCard")) ? "无证" : "有证");
                passenger_carpai_detail.setText(Helper.value(object.getString("carNum"), ""));
                passenger_shangche_address_detail.setText(Helper.value(object.getString("startAddress"), ""));
                passenger_shangche_time_detail.setText(Helper.value(object.getString("date"), ""));
                passenger_xiache_address_detail.setText(Helper.value(object.getString("endAddress"), ""));
                passenger_driver_detail.setText(Helper.value(object.getString("driverName"), ""));
                passenger_remark_detail.setText(Helper.value(object.getString("remarks"), ""));
                // getIntValue yields 0 for a missing state. A state of 0, or of 4 and up, shows a
                // blank label; 3, for example, shows 查验不通过.
                int state = object.getIntValue("state");
                passenger_state_detail.setText(state > 0 && state < STATES.length ? STATES[state] : "");
                passenger_opinion_detail.setText(Helper.value(object.getString("opinion"), ""));
                // getLongValue yields 0 when createTime is missing, and that 0 is still passed to
                // the formatter with the yyyy-MM-dd HH:mm pattern.
                passenger_time_detail.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime")));
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
