/*
 * Drives the used-phone recording screen under Robolectric with StandIn running. Each test creates
 * a company through TradeFixture, opens the add screen from its menu entry, fills fields by view
 * id and submits. The first test submits a full suspicious trade, including a photo deleted while
 * another is uploading, then reads the stored record back and checks each saved field. The second
 * submits after each field is filled and checks the prompt that blocks the submission, which pins
 * the order in which the screen validates its fields.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedphones;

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

/** 二手手机：登记一次回收（可疑）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class UsedPhonesTest {

    private static final String USED_PHONE = "528BC60A8BE329E8FB67B4EC6A70857C";

    static {
        // A static block runs once when the class is loaded, before either test method.
        StandIn.start();
    }

    @Test
    public void phoneTradeIsRecorded() throws Exception {
        JSONObject company = TradeFixture.company(USED_PHONE, "速达手机回收");
        UsedPhonesActivityAddActivity add = TradeFixture.openFromMenu("二手手机", UsedPhonesActivityAddActivity.class);
        // TradeSteps.ocrFails on R.id.sfz comes first; the ID number is then typed into the form
        // by hand.
        TradeSteps.ocrFails(add, R.id.sfz);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.add_usedp_name, "林卖家");
        fill(add, R.id.add_usedp_phone, "13112345678");
        fill(add, R.id.add_uesdp_ID, idCard);
        fill(add, R.id.add_usedp_photonum, "867530021234567");
        fill(add, R.id.add_usedp_type, "华为 Mate 40");
        // btn_Nohave marks the trade as suspicious: the record is later expected to carry
        // isSuspicious "1" and the description below as suspiciousRemarks.
        add.findViewById(R.id.btn_Nohave).performClick();
        fill(add, R.id.add_usedp_description, "无法提供购机凭证");
        TestScreens.addPhoto(add, R.id.phoneRecyclerView);
        // 第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        RecyclerView grid = add.findViewById(R.id.phoneRecyclerView);
        // The first photo's URL is read from the screen's "list" field before the deletion, so the
        // last assertion can show it never reached the record.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "list")).get(0).getUrl();
        // Deletes position 0 while position 1 is still uploading; the wait expects two adapter
        // items, the surviving photo plus the add cell.
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.add_usedp_commit);

        JSONObject rec = TradeFixture.latestRecord("usedPhone", company);
        assertEquals("林卖家", rec.getString("sellerName"));
        assertEquals(idCard, rec.getString("sellerId"));
        assertEquals("867530021234567", rec.getString("serialNumber"));
        assertEquals("华为 Mate 40", rec.getString("modelType"));
        assertEquals("1", rec.getString("isSuspicious"));
        assertEquals("无法提供购机凭证", rec.getString("suspiciousRemarks"));
        // images is compared as text, so this only proves the removed URL string is absent.
        assertFalse(rec.getString("images").contains(removed));
    }

    @Test
    public void recordingChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(USED_PHONE, "诚达手机回收");
        UsedPhonesActivityAddActivity add = TradeFixture.openFromMenu("二手手机", UsedPhonesActivityAddActivity.class);
        // Each prompt shows only once every earlier field is valid, so the sequence fixes the
        // order: name, phone, phone format, ID, ID format, serial number, model, suspicious note,
        // photos.
        submitExpecting(add, R.id.add_usedp_commit, "请输入姓名");
        fill(add, R.id.add_usedp_name, "林卖家");
        submitExpecting(add, R.id.add_usedp_commit, "请输入电话");
        fill(add, R.id.add_usedp_phone, "12345");
        submitExpecting(add, R.id.add_usedp_commit, "请输入正确的电话");
        fill(add, R.id.add_usedp_phone, "13112345678");
        submitExpecting(add, R.id.add_usedp_commit, "请输入身份证号");
        fill(add, R.id.add_uesdp_ID, "340104199001011230");
        // This number fails the format check while the one from AuthFixture passes; only the error
        // text is asserted.
        submitExpecting(add, R.id.add_usedp_commit, "身份证号格式不正确");
        fill(add, R.id.add_uesdp_ID, AuthFixture.idCard());
        submitExpecting(add, R.id.add_usedp_commit, "请输入手机串号");
        fill(add, R.id.add_usedp_photonum, "867530021234567");
        submitExpecting(add, R.id.add_usedp_commit, "请输入手机型号");
        fill(add, R.id.add_usedp_type, "华为 Mate 40");
        add.findViewById(R.id.btn_Nohave).performClick();
        submitExpecting(add, R.id.add_usedp_commit, "请输入可疑说明");
        // Switching to btn_have drops the suspicious-note requirement, so the next blocker is the
        // photo count of one to three.
        add.findViewById(R.id.btn_have).performClick();
        submitExpecting(add, R.id.add_usedp_commit, "请至少上传1张照片最多3张!");
        // None of the blocked submissions may have stored a record for this company.
        assertEquals(0, TradeFixture.records("usedPhone", company).size());
    }
}
