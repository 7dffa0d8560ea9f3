/*
 * Walks a police account through engraving supervision, where counts by area lead from the city to
 * a district, then to a street and its engraving records. Each drill starts an intent whose area
 * extras the test checks before it starts the next screen. The first test posts one suspicious
 * record for a company and follows it to the detail screen. There it rejects the record and checks
 * that state 3 comes back both in the result intent and on the server. The second test shows the
 * empty-list text for a street with no records.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.KeZhang;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 印章业监管：警察从首页打开按地区的统计，逐级进入街道，看该街道的刻章记录，点开一条审核
 */
@RunWith(RobolectricTestRunner.class)
public class KezhangPoliceTest {

    static {
        // Static initializer, run once per class load before any test.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Settles pending work, then removes every observer from the shared RefreshSender instance
        // so that screens from this test do not get refreshes from the next one.
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    @Test
    public void policeDrillsIntoAStreetAndReviewsAnEngravingRecord() throws Exception {
        JSONObject company = PoliceHome.tradeCompany("刻章法人", "刻章社甲");
        // isSuspicious "1" shows as "是" on the detail screen, and the remarks show under kysm.
        JSONObject rec = PoliceHome.record(company, "kezhang/add", "handingName", "刻章人甲", "handingTel", "13900000001",
                "handingId", "340104199001011234", "licenseNo", "91340100MA2N000001", "content", "公章一枚",
                "isSuspicious", "1", "suspiciousRemarks", "委托书存疑");

        KezhangAreaListActivity city = PoliceHome.start(PoliceHome.openMenu("印章业监管"));
        // The count is checked as at least 1 because other tests may leave records in the same
        // district.
        assertTrue(Integer.parseInt(PoliceHome.count(city, "蜀山区")) >= 1);
        Intent district = PoliceHome.drill(city, "蜀山区");
        assertEquals(KezhangAreaListActivity.class.getName(), district.getComponent().getClassName());
        // The district level reopens the same list activity and passes the area code under
        // "areid".
        assertEquals("340104", district.getStringExtra("areid"));

        KezhangAreaListActivity streets = PoliceHome.start(district);
        Intent records = PoliceHome.drill(streets, "三里庵街道");
        assertEquals(KezhangPoliceList.class.getName(), records.getComponent().getClassName());
        // The street level opens the record list instead, with the code under "areaID".
        assertEquals("340104001", records.getStringExtra("areaID"));

        KezhangPoliceList list = PoliceHome.start(records);
        HomeFixture.awaitRow(list, R.id.recyclerView, "刻章人甲").performClick();
        // The row starts the detail screen for a result, so the detail is built by hand from that
        // intent.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(rec.getString("id"), started.intent.getStringExtra("id"));
        KeZhang_Police_Deatil detail = Robolectric.buildActivity(KeZhang_Police_Deatil.class, started.intent).setup().get();
        StandIn.await(() -> "刻章人甲".equals(((TextView) detail.findViewById(R.id.username)).getText().toString()));
        assertEquals("是", ((TextView) detail.findViewById(R.id.tixing)).getText().toString());
        assertEquals("委托书存疑", ((TextView) detail.findViewById(R.id.kysm)).getText().toString());
        assertEquals("刻章社甲", ((TextView) detail.findViewById(R.id.detail_company)).getText().toString());

        detail.findViewById(R.id.nopass).performClick();
        detail.findViewById(R.id.kezhang_detail_commit).performClick();
        StandIn.await(detail::isFinishing);
        // The result intent reads 0 when "state" is absent, so 3 confirms the rejection was passed
        // back.
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("state", 0));
        assertEquals("3", HomeFixture.post("kezhang/detail", "id", rec.getString("id")).getJSONObject("data").getString("state"));
    }

    @Test
    public void aStreetWithoutRecordsShowsAnEmptyList() {
        KezhangAreaListActivity city = PoliceHome.start(PoliceHome.openMenu("印章业监管"));
        KezhangAreaListActivity county = PoliceHome.start(PoliceHome.drill(city, "长丰县"));
        assertEquals("0", PoliceHome.count(county, "庄墓镇"));
        KezhangPoliceList list = PoliceHome.start(PoliceHome.drill(county, "庄墓镇"));
        StandIn.await(() -> {
            // Lays out the list on each poll so that the empty-state text can be found once it is
            // shown.
            HomeFixture.layout(list);
            return TestScreens.withText(list.getWindow().getDecorView(), "暂无印章刻字信息") != null;
        });
        assertNotNull(TestScreens.withText(list.getWindow().getDecorView(), "暂无印章刻字信息"));
    }
}
