/*
 * Robolectric tests for the jewelry purchase form. The first test creates a company of the jewelry
 * trade and opens the form from the menu. It then fills every field, picks a type on a chooser
 * screen, adds photos, deletes one while another uploads, and checks the saved record. The second
 * test opens the form directly and submits it again and again, fixing one field at a time, and
 * expects each validation message in turn.
 */
package com.dordator.android.spsp.app.activitys.tehang.jewelry;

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

/** 金银首饰：从菜单登记收购（首饰类型、金额、照片）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class JewelryActivityTest {

    static {
        // Runs once when the class is loaded, so it comes before every test method here.
        StandIn.start();
    }

    @Test
    public void tradeIsRecordedWithItsKind() throws Exception {
        // The company must exist before the menu is opened; the same JSONObject is later given to
        // latestRecord to find the trade saved under it.
        JSONObject company = TradeFixture.company(TradeFixture.JEWELRY, "金泰珠宝");
        JewelryActivity add = TradeFixture.openScreenFromMenu("金银首饰", JewelryActivity.class);

        String idCard = AuthFixture.idCard();
        fill(add, R.id.jewelry_name, "刘芳");
        fill(add, R.id.jjewelry_ID, idCard);
        fill(add, R.id.jewelry_phone, "13912345678");
        // The record must hold the value returned under TypeValue as category, not the label 黄金
        // shown in the list.
        String kind = TradeFixture.chooseShown(add, R.id.ll_type, JewelryTypeActivity.class, "黄金", R.id.jewelry_type).getString("TypeValue");
        fill(add, R.id.jewelry_money, "5200");
        // A photo has to be in the grid already so that deleteDuringUpload has one to remove while
        // the next upload runs.
        TestScreens.addPhoto(add, R.id.JewelryAddrecyclerView);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.JewelryAddrecyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two items means one photo plus the add cell; waiting for this keeps the submit from
        // running before the upload has settled.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.jewelry_commit);

        JSONObject trade = TradeFixture.latestRecord("jewelry", company);
        assertEquals("刘芳", trade.getString("sellerName"));
        assertEquals(idCard, trade.getString("sellerId"));
        assertEquals(kind, trade.getString("category"));
        assertEquals("5200", trade.getString("price"));
        // The suspicious option is never clicked in this test, and the record holds 2; the junk
        // test clicks its yes option and gets 1.
        assertEquals("2", trade.getString("isSuspicious"));
    }

    @Test
    public void formChecksEachField() throws Exception {
        // Built directly, with no company or menu, because only the messages are checked and no
        // submit here passes every check.
        JewelryActivity add = Robolectric.buildActivity(JewelryActivity.class).setup().get();
        int commit = R.id.jewelry_commit;
        // Each submit is expected to stop on the first field still missing or wrong, so the fills
        // must keep this order: name, ID, phone, type, amount, suspicious note, photos.
        submitExpecting(add, commit, "请输入姓名");
        fill(add, R.id.jewelry_name, "刘芳");
        submitExpecting(add, commit, "请输入身份证号");
        // This fixed number is expected to fail the ID format check, while the value from
        // AuthFixture.idCard() is expected to pass it.
        fill(add, R.id.jjewelry_ID, "340104199001011234");
        submitExpecting(add, commit, "请输入正确格式的身份证号");
        fill(add, R.id.jjewelry_ID, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入手机号码");
        // A landline-style number with a dash is expected to fail the mobile number check.
        fill(add, R.id.jewelry_phone, "0551-1234567");
        submitExpecting(add, commit, "请输入正确格式的手机号码");
        fill(add, R.id.jewelry_phone, "13912345678");
        submitExpecting(add, commit, "请选择首饰类型");
        TestScreens.choose(add, R.id.ll_type, JewelryTypeActivity.class, "白银");
        submitExpecting(add, commit, "请输入成交金额");
        // A negative amount breaks the amount rule in the message; 300 then passes it.
        fill(add, R.id.jewelry_money, "-5");
        submitExpecting(add, commit, "成交价的整数位最多输入10位，小数位最多两位,不可为负数!");
        fill(add, R.id.jewelry_money, "300");
        // Choosing the suspicious option makes a description required, so the next submit stops on
        // it before the photo check.
        add.findViewById(R.id.jewelry_yes).performClick();
        submitExpecting(add, commit, "请输入可疑描述");
        fill(add, R.id.jewelry_description, "来源不明");
        // The form now stops only on photos, which this test never adds.
        submitExpecting(add, commit, "请至少上传1张照片，最多3张!");
    }
}
