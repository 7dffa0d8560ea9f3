/*
 * Robolectric tests for the passenger registration screens. The first test logs in as the company
 * owner so that the driver name is filled in. It then registers a passenger with an ID card from
 * the main screen and finds the passenger in the pending check list, in the detail and in the
 * history list. The second test opens the form for passengers without a card and checks the
 * messages in order, ending with the length limit on the remark.
 */
package com.dordator.android.spsp.app.activitys.tehang.passengerAutonym;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.dordator.android.spsp.app.activitys.HomeFixture;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 旅客实名：登记有证乘客，在待查验列表中打开详情；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class PassengerAutonymTest {

    /** 客运企业（行业 TH023） */
    private static final String PASSENGER = "7C2E5A1934D84F6B9A0C5E21D7B3F860";

    static {
        // Runs once when the class is loaded, before any test method.
        StandIn.start();
    }

    @Test
    public void passengerIsRecordedListedAndShown() throws Exception {
        JSONObject company = TradeFixture.company(PASSENGER, "江淮客运");
        // 实名认证后重新登录，本机的用户资料带姓名（驾驶员）
        TestUsers.logIn(RuntimeEnvironment.getApplication(), company.getJSONObject("owner").getString("mobile"), "pass1234");
        // The main screen is opened from the menu only after the login, so its driver name comes
        // from the logged-in profile.
        PassengerAutonymMainActivity main = TradeFixture.openFromMenu("旅客实名", PassengerAutonymMainActivity.class);
        // youzheng_ll starts the form with flag 1, which the record stores as hasIdCard 1.
        main.findViewById(R.id.youzheng_ll).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, addIntent.getIntExtra("flag", 0));
        PassengerAutonymAddActivity add = TradeFixture.open(PassengerAutonymAddActivity.class, addIntent);
        assertEquals("王经理", text(add, R.id.passenger_driver_name));

        // ID card recognition fails here, so every field is typed in by hand.
        TradeSteps.ocrFails(add, R.id.passenger_add_iv);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.passenger_name_add, "孙乘客");
        fill(add, R.id.passenger_ID_add, idCard);
        fill(add, R.id.passenger_phone_add, "13612345678");
        fill(add, R.id.passenger_carpai_add, "皖A88888");
        fill(add, R.id.passenger_shangche_address_add, "合肥南站");
        fill(add, R.id.passenger_xiache_address_add, "六安汽车站");
        // Submitting must save the record and close the form.
        TradeFixture.submitAndFinish(add, R.id.passenger_commit);

        JSONObject rec = TradeFixture.latestRecord("passengerAutonym", company);
        assertEquals("孙乘客", rec.getString("name"));
        assertEquals(idCard, rec.getString("idCard"));
        assertEquals("皖A88888", rec.getString("carNum"));
        assertEquals("1", rec.getString("hasIdCard"));
        assertEquals("王经理", rec.getString("driverName"));
        // The record's date equals the boarding time already shown in the form, which is read from
        // the form after submit.
        assertEquals(text(add, R.id.passenger_shangche_time_add), rec.getString("date"));

        // 查验乘客运输证：待查验的乘客，点开看详情
        main.findViewById(R.id.chakanyunshuzheng_ll).performClick();
        // chakanyunshuzheng_ll starts the list of passengers waiting for a check.
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        PassengerAutonymListActivity list = TradeFixture.open(PassengerAutonymListActivity.class, listIntent);
        // The row text is the name, two spaces and the status 待查验.
        Intent detailIntent = TradeFixture.rowOpens(list, R.id.recyclerView, "孙乘客  待查验", PassengerAutonymDetailActivity.class);
        assertEquals(rec.getString("id"), detailIntent.getStringExtra("id"));
        PassengerAutonymDetailActivity detail = TradeFixture.open(PassengerAutonymDetailActivity.class, detailIntent);
        // The detail loads asynchronously, so the test waits for the name before reading the other
        // fields.
        StandIn.await(() -> "孙乘客".equals(text(detail, R.id.passenger_name_detail)));
        assertEquals("有证", text(detail, R.id.passenger_hasid_detail));
        assertEquals("合肥南站", text(detail, R.id.passenger_shangche_address_detail));
        assertEquals("六安汽车站", text(detail, R.id.passenger_xiache_address_detail));
        assertEquals("待查验", text(detail, R.id.passenger_state_detail));

        // 查验历史记录也列出这位乘客
        main.findViewById(R.id.lishijilu_ll).performClick();
        // The history list opened from lishijilu_ll is the same list screen started with another
        // intent.
        PassengerAutonymListActivity history = Robolectric.buildActivity(PassengerAutonymListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(HomeFixture.awaitRow(history, R.id.recyclerView, "孙乘客  待查验"));
    }

    @Test
    public void recordingChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(PASSENGER, "皖西客运");
        PassengerAutonymMainActivity main = TradeFixture.openFromMenu("旅客实名", PassengerAutonymMainActivity.class);
        // wuzheng_ll starts the same form for a passenger without an ID card.
        main.findViewById(R.id.wuzheng_ll).performClick();
        PassengerAutonymAddActivity add = Robolectric.buildActivity(PassengerAutonymAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each submit is expected to stop on the first field still missing or wrong, so the fills
        // follow that order.
        submitExpecting(add, R.id.passenger_commit, "请输入乘客姓名");
        fill(add, R.id.passenger_name_add, "孙乘客");
        submitExpecting(add, R.id.passenger_commit, "请输入乘客身份证号");
        // This fixed number is expected to fail the passenger ID format check.
        fill(add, R.id.passenger_ID_add, "340104199001011230");
        submitExpecting(add, R.id.passenger_commit, "请输入正确格式的乘客身份证号");
        fill(add, R.id.passenger_ID_add, AuthFixture.idCard());
        submitExpecting(add, R.id.passenger_commit, "请输入车牌号码");
        // A plate one character short fails the plate check, and 皖A88888 passes it.
        fill(add, R.id.passenger_carpai_add, "皖A8888");
        submitExpecting(add, R.id.passenger_commit, "请输入正确的车牌号码");
        fill(add, R.id.passenger_carpai_add, "皖A88888");
        // The boarding place is set to empty so that the next submit stops on it.
        fill(add, R.id.passenger_shangche_address_add, "");
        submitExpecting(add, R.id.passenger_commit, "请输入上车地点");
        fill(add, R.id.passenger_shangche_address_add, "合肥南站");
        // A new char array of 101 holds only '\0', and replacing each with 备 gives 101 characters,
        // one over the 100-character limit.
        fill(add, R.id.passenger_remark, new String(new char[101]).replace('\0', '备'));
        submitExpecting(add, R.id.passenger_commit, "请输入100字以内的备注");
        // No submit passed every check, so the company has no passenger records.
        assertEquals(0, TradeFixture.records("passengerAutonym", company).size());
    }
}
