/*
 * Robolectric tests for the scrap purchase form. The first test creates a company of the scrap
 * trade and opens the form from the menu. It fills seller, item kind, weight, price and a
 * suspicious note, adds photos, deletes one during an upload and checks the stored record. The
 * second test submits the form directly after each single fix and expects the validation messages
 * in a fixed order, ending at the photo check.
 */
package com.dordator.android.spsp.app.activitys.tehang.junk;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static org.junit.Assert.assertEquals;

/** 废品收购：从菜单登记收购（物品种类、重量、价格、可疑描述、照片）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class JunkAddActivityTest {

    static {
        // Runs once when the class is loaded, before any test method.
        StandIn.start();
    }

    @Test
    public void tradeIsRecordedWithItsKind() throws Exception {
        JSONObject company = TradeFixture.company(TradeFixture.JUNK, "绿城废品回收站");
        JunkAddActivity add = TradeFixture.openScreenFromMenu("废品收购", JunkAddActivity.class);

        fill(add, R.id.junk_name, "孙伟");
        fill(add, R.id.junk_ID, AuthFixture.idCard());
        fill(add, R.id.junk_phone, "13912345678");
        // The SpeciesValue from the chooser is kept so it can be compared with the record's
        // category, which stores that value rather than the label 废有色金属.
        String kind = TestScreens.choose(add, R.id.junk_Species, SpeciesActivity.class, "废有色金属").getString("SpeciesValue");
        fill(add, R.id.junk_kg, "120.5");
        fill(add, R.id.junk_money, "960");
        // Clicking yes1 marks the trade suspicious; this is why the record holds 1 and keeps the
        // description as suspiciousRemarks.
        add.findViewById(R.id.yes1).performClick();
        fill(add, R.id.junk_description, "整卷电缆");
        TestScreens.addPhoto(add, R.id.JunkAddrecyclerView);
        // 第二张还在上传时删去第一张：新照片仍加在“添加”格之前
        RecyclerView grid = add.findViewById(R.id.JunkAddrecyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two items is the one remaining photo plus the add cell; the submit must wait for this
        // count.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.commitJunkAdd);

        JSONObject trade = TradeFixture.latestRecord("junk", company);
        assertEquals("孙伟", trade.getString("sellerName"));
        assertEquals(kind, trade.getString("category"));
        // The weight is compared as the same string typed in, including the decimal part.
        assertEquals("120.5", trade.getString("weight"));
        assertEquals("960", trade.getString("price"));
        assertEquals("1", trade.getString("isSuspicious"));
        assertEquals("整卷电缆", trade.getString("suspiciousRemarks"));
    }

    @Test
    public void formChecksEachField() throws Exception {
        // Opened directly, without a company or menu, because this test only checks messages.
        JunkAddActivity add = Robolectric.buildActivity(JunkAddActivity.class).setup().get();
        int commit = R.id.commitJunkAdd;
        submitExpecting(add, commit, "请输入姓名");
        fill(add, R.id.junk_name, "孙伟");
        submitExpecting(add, commit, "请输入身份证号");
        // This fixed number is expected to fail the ID format check, which a number from
        // AuthFixture.idCard() passes.
        fill(add, R.id.junk_ID, "340104199001011234");
        submitExpecting(add, commit, "请输入正确格式的身份证号");
        fill(add, R.id.junk_ID, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入电话号码");
        // A five-digit number is expected to fail the phone format check.
        fill(add, R.id.junk_phone, "12345");
        submitExpecting(add, commit, "输入电话号码格式不正确");
        fill(add, R.id.junk_phone, "13912345678");
        submitExpecting(add, commit, "请选择废旧物品种类");
        TestScreens.choose(add, R.id.junk_Species, SpeciesActivity.class, "废纸");
        submitExpecting(add, commit, "请输入物品重量");
        fill(add, R.id.junk_kg, "50");
        submitExpecting(add, commit, "请输入成交价格");
        fill(add, R.id.junk_money, "100");
        // With yes1 chosen, a description becomes required before the photo check.
        add.findViewById(R.id.yes1).performClick();
        submitExpecting(add, commit, "请输入可疑描述");
        // Switching to no1 drops that requirement, so without any description the submit goes on
        // to the photo check.
        add.findViewById(R.id.no1).performClick();
        submitExpecting(add, commit, "请上传至少一张照片");
    }
}
