/*
 * Tests of the police review of tenants registered by a hotel. tenant() creates a trade company
 * and posts a tenant record with an uploaded 8×8 image. openDetail follows the police path from
 * the home menu through the index screen into the pending list, and then into the tenant's detail.
 * That detail is built from the intent the list launched for result. A pass or fail choice is
 * submitted with commit and no opinion text, after which each test reads both the result intent
 * and the server record.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant;

import android.content.Intent;
import android.view.View;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * 出租房屋（旅馆租客）审核：警察从首页“出租房屋审核”打开待审核列表，点开一位租客，通过或不通过
 */
@RunWith(RobolectricTestRunner.class)
public class GaTenantTest {

    static {
        // Runs once, when the class is initialized, before any test.
        StandIn.start();
    }

    /**
     * After each test, PoliceHome is settled and the RefreshSender observers are removed, so later
     * tests see no leftover listeners.
     */
    @After
    public void tearDown() {
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    /** 旅馆登记一位无身份证、待公安审核的租客 */
    private static JSONObject tenant(String hotel, String name) throws Exception {
        // The company is named after the hotel, with the hotel name plus 法人 as the owner name. The
        // detail screen later shows this hotel name in detail_company.
        JSONObject company = PoliceHome.tradeCompany(hotel + "法人", hotel);
        // A small generated PNG is uploaded first, and the value returned by the upload is sent as
        // the record's images field.
        String photo = TestScreens.upload(TestScreens.png(8, 8, 0x336699));
        // The suspicious remark posted here is what the detail shows in beizhu, and the record's
        // id is returned for reading the server state back.
        return PoliceHome.record(company, "tenant/add", "hasId", "2", "name", name, "idNo", "340104199001011234",
                "checkInTime", "2026-12-17 10:00:00", "isSuspicious", "1", "suspiciousRemarks", "未带身份证",
                "images", photo);
    }

    /** 以警察账号打开待审核列表，点开租客 name */
    private static GaTenantDetailActivity openDetail(String name) {
        TenantPoliceListActivity index = PoliceHome.start(PoliceHome.openMenu("出租房屋审核"));
        // hsth1 is the index entry for the pending list, and the started intent must carry rizuke
        // set to "0".
        index.findViewById(R.id.hsth1).performClick();
        Intent pending = shadowOf(index).getNextStartedActivity();
        assertEquals(GaTenantListActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("0", pending.getStringExtra("rizuke"));
        GaTenantListActivity list = PoliceHome.start(pending);
        HomeFixture.awaitRow(list, R.id.recyclerView, name).performClick();
        // The list starts the detail for a result, so the recorded intent is used to build the
        // detail activity by hand.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        GaTenantDetailActivity detail = Robolectric.buildActivity(GaTenantDetailActivity.class, started.intent).setup().get();
        // The tenant name appearing in rzk shows that the detail has bound the server record.
        StandIn.await(() -> name.equals(((TextView) detail.findViewById(R.id.rzk)).getText().toString()));
        return detail;
    }

    @Test
    public void policePassesAPendingTenant() throws Exception {
        JSONObject rec = tenant("审核旅馆甲", "租客甲");
        GaTenantDetailActivity detail = openDetail("租客甲");
        assertEquals("审核旅馆甲", ((TextView) detail.findViewById(R.id.detail_company)).getText().toString());
        assertEquals("未带身份证", ((TextView) detail.findViewById(R.id.beizhu)).getText().toString());
        // ll_pass holds the pass and fail choices and is visible for a pending tenant.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pass).getVisibility());

        detail.findViewById(R.id.pass).performClick();
        detail.findViewById(R.id.commit).performClick();
        StandIn.await(detail::isFinishing);
        // A pass returns state 5 to the list. The server then stores "5" with the reviewing
        // officer's name as optUser.
        assertEquals(5, shadowOf(detail).getResultIntent().getIntExtra("state", 0));
        JSONObject server = HomeFixture.post("tenant/detail", "id", rec.getString("id")).getJSONObject("data");
        assertEquals("5", server.getString("state"));
        assertEquals("赵警官", server.getString("optUser"));
    }

    @Test
    public void policeRejectsAPendingTenant() throws Exception {
        JSONObject rec = tenant("审核旅馆乙", "租客乙");
        GaTenantDetailActivity detail = openDetail("租客乙");
        detail.findViewById(R.id.nopass).performClick();
        detail.findViewById(R.id.commit).performClick();
        StandIn.await(detail::isFinishing);
        // A rejection returns state 4 to the list, and the server record reads "4".
        assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("state", 0));
        assertEquals("4", HomeFixture.post("tenant/detail", "id", rec.getString("id")).getJSONObject("data").getString("state"));
    }
}
