/*
 * Points the shared police record list at the unlock endpoint, titling each row with the house
 * owner's name and summarising it with the unlocker's name and the house owner's phone.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.unlock;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceRecordListActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 公安特行监管：地区（areaID）内、起止日期内的开锁登记
 */
public class UnlockListActivity extends PoliceRecordListActivity {

    @Override
    protected String url() {
        return UrlConfig.POLICE_UNLOCK_LIST;
    }

    @Override
    protected String title(JSONObject object) {
        return object.getString("houseOwnerName");
    }

    @Override
    protected String summary(JSONObject object) {
        // The phone shown comes from houseOwnerTel, not from the unlocker, even though it follows
        // the unlocker's name.
        return "开锁人：" + Helper.value(object.getString("unlockName"), "") + "  电话：" + Helper.value(object.getString("houseOwnerTel"), "");
    }
}
