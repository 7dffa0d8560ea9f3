/*
 * End-to-end test of the police review of passenger real-name records. A trade company posts one
 * passenger record on the server. The police then go from the home menu through a city list and a
 * district list into a street hub, open the sign-info list, review the record on its detail screen
 * and finally find it in the history list. PoliceHome.drill returns the intent a clicked area row
 * launches: the first two are started as further area lists, and the third must target the hub.
 * Review runs in a dialog whose confirm button checks the choice and the opinion before
 * submitting. The test then checks the detail labels, the server state and the history row
 * summary.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 旅客实名监管：警察从首页按地区进入街道，查看登记信息（待审核）、点开一条审核，再在历史记录中看到结果
 */
@RunWith(RobolectricTestRunner.class)
public class GaPassengerAutonymTest {

    static {
        // Runs once, when the class is initialized, before the single test.
        StandIn.start();
    }

    /**
     * After each test, PoliceHome is settled and the observers on the shared RefreshSender
     * instance are dropped, so screens from this test are not notified later.
     */
    @After
    public void tearDown() {
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void policeQueriesChecksAndSeesThePassengerInHistory() throws Exception {
        JSONObject company = PoliceHome.tradeCompany("客运法人", "客运公司甲");
        // The record is posted as the trade company, so the police lists have one record to show.
        // Its id is used later to read the stored state back.
        JSONObject rec = PoliceHome.record(company, "passengerAutonym/add", "name", "乘客甲", "idCard", "340104199001011234",
                "phone", "13900000002", "carNum", "皖A12345", "startAddress", "合肥南站", "endAddress", "蜀山区政府",
                "driverName", "司机甲", "remarks", "无", "hasIdCard", "2");

        PassengerAutonymAreaListActivity city = PoliceHome.start(PoliceHome.openMenu("旅客实名监管"));
        // The drill-down clicks rows by their text: 蜀山区 in the city list, then 三里庵街道 in the
        // district list.
        PassengerAutonymAreaListActivity district = PoliceHome.start(PoliceHome.drill(city, "蜀山区"));
        Intent main = PoliceHome.drill(district, "三里庵街道");
        assertEquals(GaPassengerAutonymMainActivity.class.getName(), main.getComponent().getClassName());
        GaPassengerAutonymMainActivity hub = PoliceHome.start(main);

        // The sign-info entry must start the list with flagList 1. The history entry further down
        // starts a list of the same class from the same hub.
        hub.findViewById(R.id.ga_passenger_cha_signInfo).performClick();
        Intent query = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, query.getIntExtra("flagList", 0));
        GaPassengerAutonymListActivity list = PoliceHome.start(query);
        HomeFixture.awaitRow(list, R.id.recyclerView, "乘客甲").performClick();
        // In this flow the row click uses a plain start rather than a start for result, so the
        // detail is taken from getNextStartedActivity.
        GaPassengerAutonymDetailActivity detail = PoliceHome.start(shadowOf(list).getNextStartedActivity());
        StandIn.await(() -> "乘客甲".equals(((TextView) detail.findViewById(R.id.ga_passenger_name_detail)).getText().toString()));
        assertEquals("皖A12345", ((TextView) detail.findViewById(R.id.ga_passenger_carpai_detail)).getText().toString());
        assertEquals("客运公司甲", ((TextView) detail.findViewById(R.id.ga_passenger_caiji_danwei_detail)).getText().toString());
        // The review button is visible for this not-yet-reviewed record.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.passenger_check_modify).getVisibility());

        // 不通过须填意见
        detail.findViewById(R.id.passenger_check_modify).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing fail and confirming without an opinion is refused with a toast. The choice is
        // then switched to pass and an opinion is typed before confirming again.
        sheet.findViewById(R.id.check_no).performClick();
        sheet.findViewById(R.id.check_sure).performClick();
        assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.check_yes).performClick();
        ((EditText) sheet.findViewById(R.id.check_opinion)).setText("核实无误");
        sheet.findViewById(R.id.check_sure).performClick();
        // After the submit the detail binds again, and the result label turning to 通过 shows that
        // the review was saved.
        StandIn.await(() -> "通过".equals(((TextView) detail.findViewById(R.id.ga_passenger_check_result_detail)).getText().toString()));
        assertEquals("核实无误", ((TextView) detail.findViewById(R.id.ga_passenger_check_opinion_detail)).getText().toString());
        // Read straight from the server: after a pass, the record's state reads "2".
        assertEquals("2", HomeFixture.post("passengerAutonym/detail", "id", rec.getString("id")).getJSONObject("data").getString("state"));

        // 历史记录中有这一条
        hub.findViewById(R.id.ga_passenger_history_list).performClick();
        GaPassengerAutonymListActivity history = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        View row = HomeFixture.awaitRow(history, R.id.recyclerView, "乘客甲");
        // The history row summary shows the plate number and the result, separated by two spaces.
        assertEquals("车牌号：皖A12345  通过", ((TextView) row.findViewById(R.id.tv_summary)).getText().toString());
    }
}
