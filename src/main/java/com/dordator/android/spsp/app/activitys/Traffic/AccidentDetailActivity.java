/*
 * Shows an accident record and holds the claim form. init reads id and hide from the extras, sends
 * the detail request and places a LiPeiFragment with the same id and hide in fl_lipei. The reply's
 * record object fills the place, time, weather, type and description. Its dataList becomes one
 * line per party with driver, plate and responsibility. The fragment's change callback closes this
 * screen.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Interface.IsChange;
import com.dordator.android.spsp.app.fragments.LiPeiFragment;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 事故详情：事故的地点、时间、天气、类型、补充说明和双方当事人，下方为理赔信息（LiPeiFragment，参数 id、hide）
 */
@ContentView(R.layout.activity_accident_detail)
public class AccidentDetailActivity extends BaseAppActivity {

    /** 事故责任 responsibilityType 1-3，与责任认定相同 */
    private static final String[] ZEREN = {"", "全责", "无责", "同责"};

    @ViewInject(R.id.tv_place)
    private TextView tv_place;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_weather)
    private TextView tv_weather;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_describe)
    private TextView tv_describe;
    @ViewInject(R.id.tv_parties)
    private TextView tv_parties;

    /**
     * Accident id from the extras, used by both the detail request and the fragment arguments. It
     * is null without extras.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Starts as false, which is also what getBoolean returns when the key is missing.
        boolean hide = false;
        if (bundle != null) {
            id = bundle.getString("id");
            hide = bundle.getBoolean("hide");
        }
        // The detail request goes out before the fragment is attached, and the two proceed
        // independently.
        getData();
        //理赔信息
        LiPeiFragment fragment = new LiPeiFragment();
        // Values set through setArguments survive fragment recreation; the change callback does
        // not.
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("hide", hide);
        fragment.setArguments(args);
        fragment.change(new IsChange() {
            @Override
            public void change() {
                // 理赔提交成功后关闭
                finish();
            }
        });
        // 重建界面时替换掉恢复的旧 Fragment（它没有回调）
        getFragmentManager().beginTransaction().replace(R.id.fl_lipei, fragment).commit();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // The accident fields sit under record, while the parties come from the sibling
                // dataList.
                JSONObject record = object.getJSONObject("record");
                tv_place.setText(Helper.value(record.getString("accidentPlace"), ""));
                // createTime is read as a long (0 when absent) and formatted at minute precision.
                tv_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", record.getLongValue("createTime")));
                tv_weather.setText(Helper.value(record.getString("accidentWeatherName"), ""));
                tv_type.setText(Helper.value(record.getString("accidentTypeName"), ""));
                tv_describe.setText(Helper.value(record.getString("additionalDescription"), ""));
                JSONArray parties = object.getJSONArray("dataList");
                String s = "";
                // Checking for null in the loop condition skips the parties when dataList is
                // absent, which leaves the label empty.
                for (int i = 0; parties != null && i < parties.size(); i++) {
                    JSONObject p = parties.getJSONObject(i);
                    int zeren = p.getIntValue("responsibilityType");
                    // The first party is labelled 本方 and each later one 对方 on a new line. For
                    // example, responsibilityType 3 adds 同责, while 0, a missing value or anything
                    // outside 1 to 3 adds nothing.
                    s += (i == 0 ? "本方：" : "\n对方：") + Helper.value(p.getString("driverName"), "") + " "
                            + Helper.value(p.getString("licensePlateNumber"), "") + " "
                            + (zeren > 0 && zeren < ZEREN.length ? ZEREN[zeren] : "");
                }
                tv_parties.setText(s);
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
