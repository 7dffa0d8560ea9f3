/*
 * Robolectric tests for the locksmith trade: recording an unlock job from the menu, handling an
 * unlock request that a certified person sent, and the record form's checks in order. Both the add
 * form and the request detail choose a locksmith through pickLocksmith. That helper clicks a view,
 * expects KaiSuoPersonActivity to be started for a result with request code 1, clicks a row, and
 * hands the picker's result back to the caller. The request test switches users: the person posts
 * the request through AuthFixture.call, and the company owner then logs in before the list is
 * opened. Saved records are read back as JSON and their stored fields compared.
 */
package com.dordator.android.spsp.app.activitys.tehang.unlockCompany;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 开锁：登记一次开锁（选本企业的开锁人）；处理个人提交的开锁申请；登记与处理时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * Type key passed to TradeFixture.company in every test, each time with its own company name.
     */
    private static final String UNLOCK = "45E9057ABA67F74930E0085D13BD0377";

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void unlockJobIsRecordedWithTheLocksmith() throws Exception {
        JSONObject company = TradeFixture.company(UNLOCK, "平安开锁");
        KaiSuoAddActivity add = TradeFixture.openFromMenu("开锁登记", KaiSuoAddActivity.class);
        // The row picked here carries the company owner's mobile and ID card, and the form fills
        // them into its phone and ID fields, as the next asserts show.
        pickLocksmith(add, R.id.kaisuo_person, "王经理");
        JSONObject owner = company.getJSONObject("owner");
        assertEquals(owner.getString("mobile"), text(add, R.id.add_ksr_phone));
        assertEquals(owner.getString("idCard"), text(add, R.id.add_ksr_ID));
        TradeSteps.ocrFails(add, R.id.iamge_);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.add_wuzhu_name, "郑屋主");
        fill(add, R.id.add_wuzhu_phone, "13512345678");
        fill(add, R.id.add_wuzhu_ID, idCard);
        // Chooses four area levels. The saved addressCode below must be 340104001, the same code
        // that personsRequestIsHandled sends with these names.
        AuthFixture.chooseArea(add, R.id.spinnerCounty, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        fill(add, R.id.add_xiangxi_address, "长江西路3号301室");
        TestScreens.addPhoto(add, R.id.recyclerView);
        TestScreens.addPhoto(add, R.id.recyclerView);
        // 第三张还在上传时删去第一张：新照片仍加在“添加”格之前
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // Read by the field name list, so renaming that field in KaiSuoAddActivity breaks this
        // line.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "list")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 2, 0);
        // Two photos added, a third uploading and the first deleted leaves 2 photos plus the add
        // cell, so 3 items; the saved images then split into exactly 2 URLs.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 3);
        TradeFixture.submitAndFinish(add, R.id.commitKS);

        JSONObject rec = TradeFixture.latestRecord("unlock", company);
        assertEquals("王经理", rec.getString("unlockName"));
        assertEquals("郑屋主", rec.getString("houseOwnerName"));
        assertEquals(idCard, rec.getString("houseOwnerId"));
        // istakeIdcard is 1 when neither have nor none was clicked, and executeState 2 is also
        // what a handled request ends with.
        assertEquals("1", rec.getString("istakeIdcard"));
        assertEquals("2", rec.getString("executeState"));
        assertEquals(2, rec.getString("images").split(",").length);
        assertFalse(rec.getString("images").contains(removed));
        // The address is stored as a JSON string, so it is parsed before its fields are read.
        JSONObject address = JSON.parseObject(rec.getString("address"));
        assertEquals("340104001", address.getString("addressCode"));
        assertEquals("长江西路3号301室", address.getString("addressDetail"));
    }

    @Test
    public void personsRequestIsHandled() throws Exception {
        JSONObject company = TradeFixture.company(UNLOCK, "放心开锁");
        JSONObject person = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "冯居民");
        // Sent as the person, with the address as a JSON string whose addressName joins the four
        // levels with commas; the returned object supplies the request id.
        JSONObject request = (JSONObject) AuthFixture.call(person, "persionKaisuo/add", "enterpriseAuthRefId", company.getString("id"),
                "houseOwnerName", "冯居民", "houseOwnerTel", "13412345678", "houseOwnerId", person.getString("idCard"),
                "address", "{\"addressName\":\"安徽省,合肥市,蜀山区,三里庵街道\",\"addressCode\":\"340104001\",\"addressDetail\":\"黄山路5号\"}");
        // 开锁企业的法人重新登录本机
        TestUsers.logIn(RuntimeEnvironment.getApplication(), company.getJSONObject("owner").getString("mobile"), "pass1234");

        // This intent is reused at the end to reopen the list after the request is handled.
        Intent listIntent = TradeFixture.fromMenu("开锁申请");
        NoKaiSuoListActivity list = TradeFixture.open(NoKaiSuoListActivity.class, listIntent);
        // The row is matched on name and phone joined by two spaces, exactly as the list shows
        // them, and it must open the detail screen with the request id.
        Intent detailIntent = TradeFixture.rowOpens(list, R.id.recyclerView, "冯居民  13412345678", DetailNoKaiSuoActivity.class);
        assertEquals(request.getString("id"), detailIntent.getStringExtra("id"));
        DetailNoKaiSuoActivity detail = TradeFixture.open(DetailNoKaiSuoActivity.class, detailIntent);
        StandIn.await(() -> "冯居民".equals(text(detail, R.id.detail_wuzhu_name)));
        assertEquals("待开锁", text(detail, R.id.nokaisuo_state));
        // The detail screen drops the commas, so 安徽省,合肥市,蜀山区,三里庵街道 plus 黄山路5号 is shown as one
        // unbroken string.
        assertEquals("安徽省合肥市蜀山区三里庵街道黄山路5号", text(detail, R.id.detail_address));

        pickLocksmith(detail, R.id.nokaiSuo_person, "王经理");
        // With the ID option at its default, the photo count is the first check that fails.
        submitExpecting(detail, R.id.kaisuo, "请至少上传两张开锁图片");
        // Switching to nokaiSuo_notzheng makes the witness ID required, and its checks (empty,
        // then format) now come before the photo count.
        detail.findViewById(R.id.nokaiSuo_notzheng).performClick();
        submitExpecting(detail, R.id.kaisuo, "见证人身份证号不能为空");
        fill(detail, R.id.police_detail_no_jzr_ID, "340104199001011230");
        submitExpecting(detail, R.id.kaisuo, "请输入正确格式的见证人身份证号");
        String witness = AuthFixture.idCard();
        fill(detail, R.id.police_detail_no_jzr_ID, witness);
        TestScreens.addPhoto(detail, R.id.noKSrecyclerView);
        TestScreens.addPhoto(detail, R.id.noKSrecyclerView);
        // 第三张还在上传时删去第一张：新照片仍加在“添加”格之前
        RecyclerView grid = detail.findViewById(R.id.noKSrecyclerView);
        String removed = ((List<ImageModel>) TestScreens.readField(detail, "picList")).get(0).getUrl();
        TestScreens.deleteDuringUpload(detail, grid, 2, 0);
        // Same count as on the add form: 2 photos plus the add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 3);
        TradeFixture.submitAndFinish(detail, R.id.kaisuo);

        JSONObject done = TradeSteps.detail("unlock", request.getString("id"));
        assertEquals("2", done.getString("executeState"));
        assertEquals("王经理", done.getString("unlockName"));
        // istakeIdcard is 2 because of the notzheng switch, and the witness ID is stored as
        // thirdPartyId.
        assertEquals("2", done.getString("istakeIdcard"));
        assertEquals(witness, done.getString("thirdPartyId"));
        assertFalse(done.getString("images").contains(removed));
        assertEquals("安徽省,合肥市,蜀山区,三里庵街道", JSON.parseObject(done.getString("address")).getString("addressName"));
        NoKaiSuoListActivity list2 = TradeFixture.open(NoKaiSuoListActivity.class, listIntent);
        // The handled request must leave the pending list, so the reopened list shows its empty
        // text. Layout runs on each poll so the view tree is measured before the text is searched.
        StandIn.await(() -> {
            HomeFixture.layout(list2);
            return TestScreens.withText(list2.getWindow().getDecorView(), "暂无开锁申请") != null;
        });
    }

    @Test
    public void recordingChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(UNLOCK, "快捷开锁");
        KaiSuoAddActivity add = TradeFixture.openFromMenu("开锁登记", KaiSuoAddActivity.class);
        // One message per submit in this order, so reordering the checks in KaiSuoAddActivity
        // breaks the sequence.
        submitExpecting(add, R.id.commitKS, "请选择开锁人");
        pickLocksmith(add, R.id.kaisuo_person, "王经理");
        submitExpecting(add, R.id.commitKS, "请输入屋主姓名");
        fill(add, R.id.add_wuzhu_name, "郑屋主");
        submitExpecting(add, R.id.commitKS, "请输入屋主手机号码");
        // A landline-style number is rejected as the owner's mobile.
        fill(add, R.id.add_wuzhu_phone, "0551-1234567");
        submitExpecting(add, R.id.commitKS, "请输入正确的屋主手机号码");
        fill(add, R.id.add_wuzhu_phone, "13512345678");
        fill(add, R.id.add_wuzhu_ID, "340104199001011230");
        submitExpecting(add, R.id.commitKS, "屋主人身份证号格式不正确");
        fill(add, R.id.add_wuzhu_ID, AuthFixture.idCard());
        // The area must be chosen before the detail line is asked for.
        submitExpecting(add, R.id.commitKS, "请输入地址");
        AuthFixture.chooseArea(add, R.id.spinnerCounty, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        submitExpecting(add, R.id.commitKS, "请输入详细地址");
        fill(add, R.id.add_xiangxi_address, "长江西路3号");
        // have makes the witness ID required, and none then drops that check so that the photo
        // count is reached.
        add.findViewById(R.id.have).performClick();
        submitExpecting(add, R.id.commitKS, "请输入见证人身份证号");
        add.findViewById(R.id.none).performClick();
        TestScreens.addPhoto(add, R.id.recyclerView);
        // A single photo is below the minimum of two that the message states.
        submitExpecting(add, R.id.commitKS, "请上传至少2张被开锁照片");
        // No failed submit may write a record.
        assertEquals(0, TradeFixture.records("unlock", company).size());
    }

    /** 点 caller 的 viewId 打开开锁人选择（请求码 1），点姓名为 name 的一位，把结果交回 */
    private static void pickLocksmith(Activity caller, int viewId, String name) {
        caller.findViewById(viewId).performClick();
        // The click must start the picker for a result rather than a plain start, or no intent is
        // found here.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(KaiSuoPersonActivity.class.getName(), started.intent.getComponent().getClassName());
        // The caller must use request code 1 for this picker.
        assertEquals(1, started.requestCode);
        // The picker is built from the started intent, so it gets the caller's extras.
        KaiSuoPersonActivity picker = Robolectric.buildActivity(KaiSuoPersonActivity.class, started.intent).setup().get();
        HomeFixture.awaitRow(picker, R.id.pksRecyclerView, name).performClick();
        // The row click must set a result intent before it can be delivered.
        assertNotNull(shadowOf(picker).getResultIntent());
        // Delivers RESULT_OK with the picker's intent to the caller, which then fills its
        // locksmith fields from it.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
