/*
 * Checks the police trade-statistics screens. Each one is opened from a home menu and lists
 * districts with counts; street() drills from the district to the street and reaches that street's
 * record list. Records are seeded before the screens open, through PoliceHome.tradeCompany and
 * PoliceHome.record, so the counts and rows come from server state created in the same test. The
 * tests cover e-bike sales and purchases kept apart, the end-date filter on the city screen, a
 * table-driven pass over the other trades, and entertainment venues that are counted only once
 * approved.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice.BatterycarBuyList_PoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice.BatterycarMainPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice.BatterycarSaleList_policeActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PaiMai.PaimaiListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.UsedCar.GaUsedCarListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.conduits.ConduitsLeaseListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.consignmentPolice.ConsignmentListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.enterprisemployment.GaEnterpriseList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.entertainment.EntertainmentAreaListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.entertainment.EntertainmentList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.gasstations.GasstationsListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.jewelry.JewelryList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.junks.JunksListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.motorvehiclerents.MotorCarRentListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant.GaTenantListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.unlock.UnlockListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.usedPhonePolice.usedphonepoliceList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.usedcomputer.PoliceErShouComputerListActivity;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import com.dordator.android.spsp.app.activitys.HomeFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 特行统计：警察从首页打开各行业按地区的统计（合肥市的各区县），进入区县、街道，看该街道该行业的记录；
 * 电瓶车分出售、收购；按起止日期统计；娱乐场所按已认证的场所计数
 */
@RunWith(RobolectricTestRunner.class)
public class PoliceAreaListTest {

    static {
        // Runs once when the class loads, before any test in the class runs.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Waits for the last request to be answered, then removes observers from the home screens
        // opened in this test, so nothing carries into the next test.
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    /** 从统计界面 top 进入蜀山区、三里庵街道，回答打开的记录列表 */
    private static <T extends android.app.Activity> T street(android.app.Activity top) {
        // Read from the inside out: tap 蜀山区 on top and start that screen, then tap 三里庵街道 on it and
        // start the record list. The generic return lets callers assign the concrete list class
        // directly; a wrong screen then fails with a ClassCastException at the call.
        return PoliceHome.start(PoliceHome.drill(PoliceHome.start(PoliceHome.drill(top, "蜀山区")), "三里庵街道"));
    }

    @Test
    public void eBikeSalesAndPurchasesAreCountedApartAndListedByStreet() throws Exception {
        JSONObject company = PoliceHome.tradeCompany("车行法人", "电动车行甲");
        // Brand codes "1" and "2" show up in the rows below as 雅迪 and 爱玛, joined after the frame
        // number as "车架号：FS0001  品牌：雅迪".
        PoliceHome.record(company, "batterycarSale/add", "buyerName", "买车人甲", "frameNum", "FS0001", "brand", "1");
        PoliceHome.record(company, "batterycarBuy/add", "sellerName", "卖车人甲", "frameNum", "FB0001", "brand", "2");

        BatterycarMainPoliceActivity hub = PoliceHome.start(PoliceHome.openMenu("电瓶车监管"));
        // The sale button's intent carries the title and batterytype "1". The buy button's intent,
        // further down, is started without checking its extras.
        hub.findViewById(R.id.sal).performClick();
        Intent sales = shadowOf(hub).getNextStartedActivity();
        assertEquals("出售电瓶车", sales.getStringExtra("activityTitle"));
        assertEquals("1", sales.getStringExtra("batterytype"));
        PoliceAreaListActivity saleCity = PoliceHome.start(sales);
        // The check is ">= 1" instead of an exact number, so earlier records in the district do
        // not break it; it only proves the new sale is counted.
        assertTrue(Integer.parseInt(PoliceHome.count(saleCity, "蜀山区")) >= 1);
        BatterycarSaleList_policeActivity saleList = street(saleCity);
        HomeFixture.awaitRow(saleList, R.id.recyclerView, "买车人甲");
        HomeFixture.awaitRow(saleList, R.id.recyclerView, "车架号：FS0001  品牌：雅迪");
        // A null from withText shows the purchase record is absent from the sale list; the buy
        // list below is checked the same way the other way round.
        assertNull(TestScreens.withText(saleList.getWindow().getDecorView(), "卖车人甲"));

        // The same hub is reused, and its next started activity is the purchase statistics screen.
        hub.findViewById(R.id.buy).performClick();
        PoliceAreaListActivity buyCity = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        BatterycarBuyList_PoliceActivity buyList = street(buyCity);
        HomeFixture.awaitRow(buyList, R.id.recyclerView, "卖车人甲");
        HomeFixture.awaitRow(buyList, R.id.recyclerView, "车架号：FB0001  品牌：爱玛");
        assertNull(TestScreens.withText(buyList.getWindow().getDecorView(), "买车人甲"));
    }

    /** 点 viewId 打开日期选择，选 day 并确定 */
    private static void pickDate(android.app.Activity screen, int viewId, Calendar day) {
        // The fields are passed exactly as Calendar gives them, so the month is zero-based.
        TestScreens.pickDate(screen, viewId, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aRangeEndingBeforeTodayCountsNothingAndAnEndBeforeTheStartIsRefused() throws Exception {
        JSONObject company = PoliceHome.tradeCompany("车行法人乙", "电动车行乙");
        PoliceHome.record(company, "batterycarSale/add", "buyerName", "买车人乙", "frameNum", "FS0002");
        BatterycarMainPoliceActivity hub = PoliceHome.start(PoliceHome.openMenu("电瓶车监管"));
        hub.findViewById(R.id.sal).performClick();
        PoliceAreaListActivity city = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        assertTrue(Integer.parseInt(PoliceHome.count(city, "蜀山区")) >= 1);

        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        // An end date two years back is earlier than the start the screen begins with, so it is
        // refused with a toast and the count stays as it was.
        pickDate(city, R.id.ll_endtime, twoYearsAgo);
        assertEquals("结束时间应该大于开始时间", ShadowToast.getTextOfLatestToast());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is accepted as the end date, and the sale added today then falls outside the
        // range. The count is awaited because it is refetched from the server before it drops to
        // "0".
        pickDate(city, R.id.ll_endtime, yesterday);
        StandIn.await(() -> "0".equals(PoliceHome.count(city, "蜀山区")));
    }

    @Test
    public void everyTradeStatisticLeadsToTheStreetsRecords() throws Exception {
        JSONObject c = PoliceHome.tradeCompany("综合法人", "综合商行");
        // Each row holds: menu name, expected list class, a text expected in a row, add path, then
        // name/value pairs. For the 二手车 row, fields becomes
        // {"sellerName","卖车人丙","frameNum","LSV0001"}.
        Object[][] trades = {
                {"拍卖典当监管", PaimaiListPoliceActivity.class, "拍卖人丙", "paimai/add", "name", "拍卖人丙", "goods", "字画"},
                {"二手车监管", GaUsedCarListActivity.class, "卖车人丙", "usedCar/add", "sellerName", "卖车人丙", "frameNum", "LSV0001"},
                {"房屋中介监管", ConduitsLeaseListPoliceActivity.class, "安徽省合肥市蜀山区三里庵街道长江西路2号", "dmrent/add",
                        "addressName", "安徽省,合肥市,蜀山区,三里庵街道", "addressDetail", "长江西路2号", "lessor", "{\"czrName\":\"房东丙\"}"},
                {"寄卖行监管", ConsignmentListPoliceActivity.class, "寄卖人丙", "consignment/add", "name", "寄卖人丙", "goodsName", "手表"},
                {"从业人员监管", GaEnterpriseList.class, "员工丙", "employ/add", "name", "员工丙", "tel", "13900000003"},
                {"加油站监管", GasstationsListPoliceActivity.class, "购油人丙", "gasstation/add", "buyerName", "购油人丙", "amount", "20"},
                {"金银首饰监管", JewelryList.class, "卖金人丙", "jewelry/add", "sellerName", "卖金人丙", "price", "3000"},
                {"废品收购监管", JunksListPoliceActivity.class, "卖废品人丙", "junk/add", "sellerName", "卖废品人丙", "weight", "50"},
                {"汽车租赁监管", MotorCarRentListActivity.class, "租车人丙", "motorRecords/add", "name", "租车人丙", "carNum", "皖A00001"},
                {"开锁业监管", UnlockListActivity.class, "房主丙", "unlock/add", "houseOwnerName", "房主丙", "unlockName", "锁匠丙"},
                {"二手手机监管", usedphonepoliceList.class, "卖机人丙", "usedPhone/add", "sellerName", "卖机人丙", "modelType", "华为"},
                {"二手电脑监管", PoliceErShouComputerListActivity.class, "卖电脑人丙", "usedComputer/add", "name", "卖电脑人丙", "computerModel", "联想"},
                {"旅馆业监管", GaTenantListActivity.class, "住客丙", "tenant/add", "name", "住客丙", "idNo", "340104199001011234", "isSuspicious", "2"},
        };
        for (Object[] t : trades) {
            // The first four entries of a row are metadata, so a row of length 8 leaves 4 field
            // strings.
            String[] fields = new String[t.length - 4];
            for (int i = 4; i < t.length; i++) {
                fields[i - 4] = (String) t[i];
            }
            // All records are registered under the one company c; record() adds its token and
            // enterpriseRefId in front of the pairs.
            PoliceHome.record(c, (String) t[3], fields);
        }
        for (Object[] t : trades) {
            // Every trade opens its own menu afresh from home, because openMenu logs in again and
            // rebuilds the home screen each time.
            android.app.Activity list = street(PoliceHome.start(PoliceHome.openMenu((String) t[0])));
            // The trade's menu name is the assertion message, so a failure says which trade led to
            // the wrong list class.
            assertEquals((String) t[0], ((Class<?>) t[1]).getName(), list.getClass().getName());
            HomeFixture.awaitRow(list, R.id.recyclerView, (String) t[2]);
            // Every list is reached through the same street row, so all of them carry the same
            // "areaID" extra.
            assertEquals("340104001", list.getIntent().getStringExtra("areaID"));
        }
    }

    @Test
    public void entertainmentVenuesAreCountedOnceTheirCertificationIsApproved() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "场所法人");
        String phone = owner.getString("mobile");
        // The venue is registered through company/save by a certified owner, with the SMS code
        // taken from TestUsers.code for the owner's phone. It starts out not yet approved.
        JSONObject venue = (JSONObject) AuthFixture.call(owner, "company/save", "msgCode", TestUsers.code(phone),
                "name", "欢乐歌厅", "category", "5E1A7C3D8B2F4E6A9C0D1B2E3F4A5B6C", "regNum", "91340100MA2N000009",
                "address", "{\"addressName\":\"安徽省,合肥市,蜀山区,三里庵街道\",\"addressCode\":\"340104001\",\"addressDetail\":\"长江西路9号\"}",
                "orgRefId", "pcs-340104001", "legalPerson", "场所法人", "legalPersonId", owner.getString("idCard"),
                "legalPersonPhone", phone, "linkPhone", phone);

        // 待审核的场所不计
        EntertainmentAreaListActivity city = PoliceHome.start(PoliceHome.openMenu("娱乐场所监管"));
        // The count is read while the venue is still pending, so the +1 after approval can only
        // come from the approval itself.
        int before = Integer.parseInt(PoliceHome.count(city, "蜀山区"));
        // The approval posts authState "3" directly through the API instead of through a police
        // screen.
        TestUsers.post("company/shenhe", "id", venue.getString("id"), "authState", "3");
        // A new city screen is opened to read the count after approval, and it must be exactly one
        // higher.
        EntertainmentAreaListActivity again = PoliceHome.start(PoliceHome.openMenu("娱乐场所监管"));
        assertEquals(String.valueOf(before + 1), PoliceHome.count(again, "蜀山区"));
        // Drilling into the street of the venue's address lists the approved venue.
        EntertainmentList list = street(again);
        HomeFixture.awaitRow(list, R.id.recyclerView, "欢乐歌厅");
    }
}
