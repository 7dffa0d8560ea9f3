/*
 * Shows one patrol record read-only. init takes the record id from the launching intent and passes
 * it to getData, which posts it to the detail endpoint and fills the text views from the JSON
 * reply. The id stays in mID, which is set only in init, so the map button can open the track
 * screen for the same record.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_xun_luo_detail)
public class XunLuoDetailActivity extends BaseTackPhotoActivity{


    @ViewInject(R.id.detail_xunluo_date)
    private TextView detail_xunluo_date;
    @ViewInject(R.id.detail_xunluo_week)
    private TextView detail_xunluo_week;
    @ViewInject(R.id.detail_xunluo_start_time)
    private TextView detail_xunluo_start_time;
    @ViewInject(R.id.detail_xunluo_end_time)
    private TextView detail_xunluo_end_time;
    @ViewInject(R.id.detail_xunluo_man)
    private TextView detail_xunluo_man;
    @ViewInject(R.id.detail_xunluo_address)
    private TextView detail_xunluo_address;
    @ViewInject(R.id.detail_xunluo_explain)
    private TextView detail_xunluo_explain;


    @Override
    protected void init() {
      // Without extras mID stays null, and getData is still called with that null id.
      Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mID=bundle.getString("id");
        }
        getData(mID);
    }

    private String mID;
    /**
     * The id is the only body field. Views are filled only in success, and complete adds nothing,
     * so a request that never reaches success leaves the layout's default texts in place.
     */
    private void getData(String id){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.XUNLUO_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                // fastjson's getLongValue gives 0 for a missing startDate, so the guard below
                // leaves the date view untouched instead of formatting a zero timestamp.
                long mDate = jsonObject.getLongValue("startDate");
                if(mDate>0){
                    detail_xunluo_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd",mDate));
                }
                // Each text field goes through Helper.value with an empty-string default before
                // reaching its view.
                detail_xunluo_week.setText(Helper.value(jsonObject.getString("week"),""));
                detail_xunluo_man.setText(Helper.value(jsonObject.getString("patrolName"),""));
                detail_xunluo_address.setText(Helper.value(jsonObject.getString("address"),""));
                // startDate is read a second time: one timestamp feeds both the calendar date
                // (yyyy-MM-dd) and the start clock time (HH:mm).
                long starttime = jsonObject.getLongValue("startDate");
                if(starttime>0){
                    detail_xunluo_start_time.setText(TimerHelper.getFromatDate("HH:mm",starttime));
                }
                // A missing or zero endDate leaves the end-time view unchanged, like the start
                // fields above.
                long endtime = jsonObject.getLongValue("endDate");
                if(endtime>0){
                    detail_xunluo_end_time.setText(TimerHelper.getFromatDate("HH:mm",endtime));
                }
                detail_xunluo_explain.setText(Helper.value(jsonObject.getString("situation"),""));
            }

            @Override
            public void complete(String t) {

            }
        });
    }


    /**
     * Opens the track screen for the same record, passing mID under the key id along with a title.
     */
    @Event(R.id.detail_xunluo_map)
    private void gujitu(View view){
        Bundle bundle = new Bundle();
        bundle.putString("id",mID);
        startActivity(XunLuoGuiJiActivity.class,"巡逻轨迹",bundle);
    }

}
