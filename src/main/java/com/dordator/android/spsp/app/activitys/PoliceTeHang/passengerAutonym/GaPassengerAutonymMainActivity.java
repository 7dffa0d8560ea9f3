/*
 * Acts as a menu between the area list and the passenger list. init copies the filter values from
 * the intent, and each of the two buttons forwards them to GaPassengerAutonymListActivity,
 * differing only in the flagList value (1 or 2).
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym;

import android.os.Bundle;
import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;

@ContentView(R.layout.activity_ga_passenger_autonym_main)
public class GaPassengerAutonymMainActivity extends BaseAppActivity {

    private String enterpriseType;
    private String areid;
    /**
     * Defaults to "1" and is reset to "1" when the intent supplies an empty value. areid, startime
     * and endtime likewise fall back to empty strings, while enterpriseType and dataorcompany are
     * copied as given and may be null.
     */
    private String flag = "1";
    private String startime;
    private String endtime;
    private String dataorcompany;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its initializer, so flag is "1" and the rest are null.
        if (bundle != null) {
            enterpriseType = bundle.getString("enterpriseType");
            flag = bundle.getString("flag");
            if (StringUtils.isEmpty(flag)) {
                flag = "1";
            }
            areid = bundle.getString("areaID");
            if (StringUtils.isEmpty(areid)) {
                areid = "";
            }
            startime = bundle.getString("startime");
            if (StringUtils.isEmpty(startime)) {
                startime = "";
            }
            endtime = bundle.getString("endtime");
            if (StringUtils.isEmpty(endtime)) {
                endtime = "";
            }
            dataorcompany = bundle.getString("dataorcompany");
        }
    }

    /**
     * 查看登记信息
     *
     * @param view
     */
    @Event(R.id.ga_passenger_cha_signInfo)
    private void chaLays(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseType", enterpriseType);
        // flagList 1 is the only difference from historyList, which sends 2; the rest of the
        // bundle is identical.
        bundle.putInt("flagList", 1);
        bundle.putString("flag", flag);
        bundle.putString("areaID", areid);
        bundle.putString("startime", startime);
        bundle.putString("endtime", endtime);
        bundle.putString("dataorcompany", dataorcompany);
        startActivity(GaPassengerAutonymListActivity.class, "乘客实名", bundle);
    }

    @Event(R.id.ga_passenger_history_list)
    private void historyList(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseType", enterpriseType);
        bundle.putInt("flagList", 2);
        bundle.putString("flag", flag);
        bundle.putString("areaID", areid);
        bundle.putString("startime", startime);
        bundle.putString("endtime", endtime);
        bundle.putString("dataorcompany", dataorcompany);
        startActivity(GaPassengerAutonymListActivity.class, "乘客实名", bundle);
    }
}
