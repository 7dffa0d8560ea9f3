/*
 * Robolectric tests of the consignment registration screen. The first test creates a consignment
 * company, fills every field, marks the item suspicious and uploads photos, then reads the
 * company's newest record from the server and checks each field. The second test submits an empty
 * form and fills one field at a time, expecting each validation toast in a fixed order.
 */
package com.dordator.android.spsp.app.activitys.tehang.consignment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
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
import static org.junit.Assert.assertTrue;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 寄卖登记：从菜单登记寄卖人和物品（可疑说明、照片）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class ConsignmentAddActivityTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void itemIsRecorded() throws Exception {
        // The company has to exist before the menu opens, and latestRecord later looks up the
        // newest record under this same company.
        JSONObject company = TradeFixture.company(TradeFixture.CONSIGNMENT, "诚信寄卖行");
        ConsignmentAddActivity add = TradeFixture.openScreenFromMenu("寄卖登记", ConsignmentAddActivity.class);

        String idCard = AuthFixture.idCard();
        fill(add, R.id.add_jmname, "陈静");
        fill(add, R.id.add_jmsfz, idCard);
        fill(add, R.id.add_jmphoto, "13912345678");
        fill(add, R.id.add_wupname, "笔记本电脑");
        fill(add, R.id.add_wupdes, "九成新，带充电器");
        // Clicking hasNo makes the suspicious remark required, as formChecksEachField shows, and
        // the stored record ends up with isSuspicious "1".
        add.findViewById(R.id.hasNo).performClick();
        fill(add, R.id.add_jmdes, "无购买发票");
        TestScreens.addPhoto(add, R.id.consignment_add_recyclerView);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.consignment_add_recyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two cells remain: the one surviving photo plus the add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.add_ks);

        JSONObject item = TradeFixture.latestRecord("consignment", company);
        assertEquals("1", item.getString("category"));
        assertEquals("陈静", item.getString("name"));
        assertEquals(idCard, item.getString("idCard"));
        assertEquals("13912345678", item.getString("phone"));
        assertEquals("笔记本电脑", item.getString("goodsName"));
        assertEquals("九成新，带充电器", item.getString("goodsIntro"));
        assertEquals("1", item.getString("isSuspicious"));
        assertEquals("无购买发票", item.getString("suspiciousRemarks"));
        // Exactly one upload path must remain, which shows the deleted photo never reached the
        // record; the actual value is the failure message.
        assertTrue(item.getString("images"), item.getString("images").matches("upload/\\w+\\.png"));
    }

    @Test
    public void formChecksEachField() throws Exception {
        // Built directly, with no menu or company, so only the screen's own checks run and nothing
        // is submitted.
        ConsignmentAddActivity add = Robolectric.buildActivity(ConsignmentAddActivity.class).setup().get();
        int commit = R.id.add_ks;
        submitExpecting(add, commit, "请输入姓名");
        fill(add, R.id.add_jmname, "陈静");
        submitExpecting(add, commit, "请输入身份证号");
        // An 18-digit number that the screen rejects by format, while AuthFixture.idCard supplies
        // one it accepts.
        fill(add, R.id.add_jmsfz, "340104199001011234");
        submitExpecting(add, commit, "输入的身份证号格式不正确");
        fill(add, R.id.add_jmsfz, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入手机号！");
        // A landline-style number fails the mobile format check.
        fill(add, R.id.add_jmphoto, "0551-1234567");
        submitExpecting(add, commit, "手机号格式不正确");
        fill(add, R.id.add_jmphoto, "13912345678");
        submitExpecting(add, commit, "请输入物品名称！");
        fill(add, R.id.add_wupname, "笔记本电脑");
        submitExpecting(add, commit, "请输入物品描述！");
        fill(add, R.id.add_wupdes, "九成新");
        add.findViewById(R.id.hasNo).performClick();
        submitExpecting(add, commit, "请输入可疑说明！");
        // noHas switches the remark requirement off again, so the next check reached is the photo
        // count.
        add.findViewById(R.id.noHas).performClick();
        submitExpecting(add, commit, "请至少上传1张照片，最多3张!");
    }
}
