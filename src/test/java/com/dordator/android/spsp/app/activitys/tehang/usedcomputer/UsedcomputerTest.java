/*
 * Robolectric tests for the used-computer form. One test fills the form, submits it and reads the
 * saved record back. The other submits after each field so that each check fires in order.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcomputer;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 二手电脑：登记一次出售；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class UsedcomputerTest {

    /**
     * Type key passed to TradeFixture.company in both tests.
     */
    private static final String USED_COMPUTER = "0AC1F3FEECF9BFABBE0FFE914E0B6CBF";

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void computerTradeIsRecorded() throws Exception {
        JSONObject company = TradeFixture.company(USED_COMPUTER, "易达电脑回收");
        UsedcomputerAddActivity add = TradeFixture.openFromMenu("二手电脑", UsedcomputerAddActivity.class);
        // The scan step on sfz runs first, and the seller fields are then typed by hand.
        TradeSteps.ocrFails(add, R.id.sfz);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.add_computer_userName, "黄卖家");
        fill(add, R.id.add_computer_phone, "13212345678");
        fill(add, R.id.add_computer_ID, idCard);
        // radio2 sets the deal type, which is saved as dealType 2.
        add.findViewById(R.id.radio2).performClick();
        fill(add, R.id.add_computer_type, "ThinkPad X1");
        fill(add, R.id.add_computer_description, "九成新，带充电器");
        TestScreens.addPhoto(add, R.id.computerRecyclerView);
        // 第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        RecyclerView grid = add.findViewById(R.id.computerRecyclerView);
        // Read by the field name picList, so renaming that field in UsedcomputerAddActivity breaks
        // this line.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "picList")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // One photo added, a second uploading and the first deleted leaves 1 photo plus the add
        // cell, so 2 items.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.button_confirm);

        JSONObject rec = TradeFixture.latestRecord("usedComputer", company);
        assertEquals("黄卖家", rec.getString("name"));
        assertEquals(idCard, rec.getString("idCard"));
        assertEquals("2", rec.getString("dealType"));
        assertEquals("ThinkPad X1", rec.getString("computerModel"));
        assertEquals("九成新，带充电器", rec.getString("computerIntro"));
        // radio3 was never clicked, so the record keeps isSuspicious 2.
        assertEquals("2", rec.getString("isSuspicious"));
        assertFalse(rec.getString("images").contains(removed));
    }

    @Test
    public void recordingChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(USED_COMPUTER, "明远电脑回收");
        UsedcomputerAddActivity add = TradeFixture.openFromMenu("二手电脑", UsedcomputerAddActivity.class);
        // One message per submit in this order, so reordering the checks in
        // UsedcomputerAddActivity breaks the sequence.
        submitExpecting(add, R.id.button_confirm, "请输入姓名");
        fill(add, R.id.add_computer_userName, "黄卖家");
        submitExpecting(add, R.id.button_confirm, "请输入手机号码");
        // A landline-style number is rejected as a mobile number.
        fill(add, R.id.add_computer_phone, "0551-1234567");
        submitExpecting(add, R.id.button_confirm, "请输入正确的手机号码");
        fill(add, R.id.add_computer_phone, "13212345678");
        submitExpecting(add, R.id.button_confirm, "请输入身份证号");
        // This number must fail the format check, while a value from AuthFixture.idCard passes it.
        fill(add, R.id.add_computer_ID, "340104199001011230");
        submitExpecting(add, R.id.button_confirm, "请输入正确格式的身份证号");
        fill(add, R.id.add_computer_ID, AuthFixture.idCard());
        submitExpecting(add, R.id.button_confirm, "请输入电脑型号");
        fill(add, R.id.add_computer_type, "ThinkPad X1");
        submitExpecting(add, R.id.button_confirm, "请输入电脑描述");
        fill(add, R.id.add_computer_description, "九成新");
        // radio3 makes the suspicion description required, and radio4 below drops that check so
        // that the photo check is reached.
        add.findViewById(R.id.radio3).performClick();
        submitExpecting(add, R.id.button_confirm, "请输入可疑描述");
        add.findViewById(R.id.radio4).performClick();
        submitExpecting(add, R.id.button_confirm, "请至少上传1张照片");
        // No failed submit may write a record.
        assertEquals(0, TradeFixture.records("usedComputer", company).size());
    }
}
