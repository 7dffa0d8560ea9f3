/*
 * Robolectric tests of the gas station bulk-oil screens. The first test registers a sale with a
 * purpose chosen on a separate screen and an amount, leaving the suspicious flag untouched. It
 * checks the stored record, then opens the sale from the sales-record list and checks the detail
 * screen. The second test walks the form's checks in order, and the third opens the yes/no
 * suspicious picker directly and checks the result it returns.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 加油站散装油：从菜单登记销售（用途、金额、可疑），销售记录列表与详情；登记时的各项检查；可疑选择界面 */
@RunWith(RobolectricTestRunner.class)
public class GasstationTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void saleIsRecordedListedAndShown() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.GAS, "城西加油站");
        GasstationAddActivity add = TradeFixture.openScreenFromMenu("加油站散装油", GasstationAddActivity.class);

        fill(add, R.id.edt_name, "吴刚");
        fill(add, R.id.edt_phone, "13912345678");
        fill(add, R.id.edt_ID, AuthFixture.idCard());
        // Chooses the purpose on UsageActivity and checks that its label shows in R.id.yongtu. The
        // returned bundle's UsageValue is what the server must store as purpose.
        String use = TradeFixture.chooseShown(add, R.id.use_layout, UsageActivity.class, "农用机械", R.id.yongtu).getString("UsageValue");
        fill(add, R.id.edt_money, "500");
        TradeFixture.submitAndFinish(add, R.id.btn_commit);

        JSONObject sale = TradeFixture.latestRecord("gasstation", company);
        assertEquals("吴刚", sale.getString("buyerName"));
        assertEquals(use, sale.getString("purpose"));
        assertEquals("500", sale.getString("amount"));
        // Without clicking yes the sale is stored as not suspicious, "2", the same number the
        // picker returns for 否.
        assertEquals("2", sale.getString("isSuspicious"));

        // 销售记录列表 → 详情
        GasstationListActivity list = TradeFixture.openScreenFromMenu("散装油销售记录", GasstationListActivity.class);
        Intent detailIntent = TradeFixture.rowOpens(list, R.id.recyclerView, "买方：吴刚", GasstationDetailActivity.class);
        GasstationDetailActivity detail = TradeFixture.open(GasstationDetailActivity.class, detailIntent);
        StandIn.await(() -> "吴刚".equals(text(detail, R.id.buyer_name)));
        assertEquals("农用机械", text(detail, R.id.buyer_yongtu));
        // The amount is shown with a 元 suffix after the stored number.
        assertEquals("500元", text(detail, R.id.buyer_money));
        assertEquals("否", text(detail, R.id.buyer_tip));
        // A sale that is not suspicious has ll_zhengming hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_zhengming).getVisibility());
    }

    @Test
    public void formChecksEachField() throws Exception {
        // Built directly, without a company; only the form checks run.
        GasstationAddActivity add = Robolectric.buildActivity(GasstationAddActivity.class).setup().get();
        int commit = R.id.btn_commit;
        submitExpecting(add, commit, "请输入买方姓名！");
        fill(add, R.id.edt_name, "吴刚");
        submitExpecting(add, commit, "请输入买方电话");
        fill(add, R.id.edt_phone, "12345");
        // A five-digit number fails the phone format check.
        submitExpecting(add, commit, "请输入正确的电话号码");
        fill(add, R.id.edt_phone, "13912345678");
        submitExpecting(add, commit, "请输入买方身份证号码");
        fill(add, R.id.edt_ID, "340104199001011234");
        submitExpecting(add, commit, "输入身份证号格式不正确，请重新输入");
        fill(add, R.id.edt_ID, AuthFixture.idCard());
        submitExpecting(add, commit, "请选择用途");
        TestScreens.choose(add, R.id.use_layout, UsageActivity.class, "发电机");
        submitExpecting(add, commit, "请输入金额");
        fill(add, R.id.edt_money, "200");
        // Clicking yes makes the suspicious description required, which is the last check the form
        // reaches.
        add.findViewById(R.id.yes).performClick();
        submitExpecting(add, commit, "请输入可疑描述");
    }

    @Test
    public void suspiciousPickerReturnsYesOrNo() {
        // 没有界面打开这个选择界面：直接打开
        IsSuspiciousActivity yes = Robolectric.buildActivity(IsSuspiciousActivity.class).setup().get();
        // Is_Anonymous gives the "是" answer, and the picker finishes itself right after.
        yes.findViewById(R.id.Is_Anonymous).performClick();
        assertTrue(yes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        Intent result = shadowOf(yes).getResultIntent();
        assertEquals("IsSuspicious", result.getStringExtra("type"));
        assertEquals("是", result.getStringExtra("Suspicious"));
        // The default of 0 differs from both valid values, so a missing extra fails the check.
        assertEquals(1, result.getIntExtra("SuspiciousID", 0));

        IsSuspiciousActivity no = Robolectric.buildActivity(IsSuspiciousActivity.class).setup().get();
        no.findViewById(R.id.Not_Anonymous).performClick();
        assertEquals("否", shadowOf(no).getResultIntent().getStringExtra("Suspicious"));
        // The 否 answer carries 2, the same value a sale stores when it is not suspicious.
        assertEquals(2, shadowOf(no).getResultIntent().getIntExtra("SuspiciousID", 0));
    }
}
