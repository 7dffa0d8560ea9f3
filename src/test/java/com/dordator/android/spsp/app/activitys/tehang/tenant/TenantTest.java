/*
 * Robolectric tests that drive the hotel lodging screens from the menu hub and then read the saved
 * tenant records back through TradeFixture and TradeSteps. One test checks in a tenant who has an
 * ID, finds them in the live-in list, opens the detail screen and checks them out. Another
 * registers a tenant without an ID, passes the review, and turns the record into a check-in with a
 * room number. The third submits the add form after each field so that each check fires in turn.
 * Each test first creates its own company, so latestRecord and records look only at that company's
 * tenants.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;

/** 旅馆住宿：有证租客入住、在住列表看详情并退房；无证租客待审核，审核通过后转入住；入住登记与转入住的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class TenantTest {

    /**
     * Type key passed to TradeFixture.company in every test; each test pairs it with its own
     * company name.
     */
    private static final String HOTEL = "43DE13886868CEB4E44291259561BAEB";

    static {
        // Sits in the static initializer, so it runs once when the class loads and before any test
        // method.
        StandIn.start();
    }

    @Test
    public void tenantChecksInIsListedAndChecksOut() throws Exception {
        JSONObject company = TradeFixture.company(HOTEL, "如家旅馆");
        TentantActivity hub = TradeFixture.openFromMenu("旅馆住宿", TentantActivity.class);
        TenantAddActivity add = openAdd(hub);
        // The scan step on ll_sfz runs first, and the name, ID and room fields are then filled by
        // hand.
        TradeSteps.ocrFails(add, R.id.ll_sfz);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.rzk, "钱旅客");
        fill(add, R.id.sfz, idCard);
        fill(add, R.id.fh, "8101");
        TestScreens.addPhoto(add, R.id.recyclerView);
        // 第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // The first photo's URL is read by the field name alist, so renaming that field in
        // TenantAddActivity breaks this line; the URL must be absent from the saved images.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "alist")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Photo one is added, photo two is uploading, and photo one is deleted, which leaves one
        // photo plus the add cell, so 2 items. Waiting for this count keeps submit from running
        // before the upload lands.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.commit);

        JSONObject rec = TradeFixture.latestRecord("tenant", company);
        assertFalse(rec.getString("images").contains(removed));
        assertEquals("钱旅客", rec.getString("name"));
        assertEquals(idCard, rec.getString("idNo"));
        assertEquals("1", rec.getString("hasId"));
        assertEquals("8101", rec.getString("roomNo"));
        // hasId is 1 because wu was never clicked, and a fresh check-in saves state 1, which
        // becomes 2 after check-out below.
        assertEquals("1", rec.getString("state"));
        assertTrue(rec.getLongValue("checkInTime") > 0);

        // 在住租客：点开详情，退房
        hub.findViewById(R.id.zaizhuke).performClick();
        // The hub only records the intent it started, so the list activity is built from that
        // intent.
        TenantLiveInList list = Robolectric.buildActivity(TenantLiveInList.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        HomeFixture.awaitRow(list, R.id.recyclerView, "钱旅客").performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        // The row click must carry the saved record's id as the id extra.
        assertEquals(rec.getString("id"), detailIntent.getStringExtra("id"));
        TenantDetailActivity detail = TradeFixture.open(TenantDetailActivity.class, detailIntent);
        StandIn.await(() -> "钱旅客".equals(text(detail, R.id.NAME)));
        assertEquals("8101", text(detail, R.id.ROOMNO));
        assertEquals(idCard, text(detail, R.id.IDNO));
        assertEquals("否", text(detail, R.id.tixing));
        // The check-out button must be visible for a checked-in tenant.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commit).getVisibility());
        detail.findViewById(R.id.commit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退房吗？", shadowOf(confirm).getMessage().toString());
        // Check-out is confirmed with the negative button, so swapping the dialog's buttons would
        // fail this test.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(detail::isFinishing);
        JSONObject out = TradeSteps.detail("tenant", rec.getString("id"));
        assertEquals("2", out.getString("state"));
        assertTrue(out.getLongValue("checkOutTime") > 0);
    }

    @Test
    public void tenantWithoutIdAwaitsReviewAndTurnsIntoACheckIn() throws Exception {
        JSONObject company = TradeFixture.company(HOTEL, "汉庭旅馆");
        TentantActivity hub = TradeFixture.openFromMenu("旅馆住宿", TentantActivity.class);
        TenantAddActivity add = openAdd(hub);
        // With wu (no ID) chosen, no room number is typed and the submit still succeeds; the room
        // is asked for later in TenantSHActivity.
        add.findViewById(R.id.wu).performClick();
        fill(add, R.id.rzk, "李旅客");
        fill(add, R.id.sfz, AuthFixture.idCard());
        TestScreens.addPhoto(add, R.id.recyclerView);
        TradeFixture.submitAndFinish(add, R.id.commit);
        JSONObject rec = TradeFixture.latestRecord("tenant", company);
        assertEquals("2", rec.getString("hasId"));
        // hasId 2 marks the no-ID path, and state 3 is the saved state while the record waits for
        // review.
        assertEquals("3", rec.getString("state"));

        // 公安审核通过后，在需审核租客中转入住
        TradeSteps.policeCheck("tenant/check", rec.getString("id"), "5");
        hub.findViewById(R.id.suhekezuhu).performClick();
        TenantSHListActivity list = Robolectric.buildActivity(TenantSHListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        View row = HomeFixture.awaitRow(list, R.id.recyclerView, "李旅客");
        assertEquals("审核通过", ((android.widget.TextView) row.findViewById(R.id.tv_summary)).getText().toString());
        row.performClick();
        Intent shIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(5, shIntent.getIntExtra("state", 0));
        TenantSHActivity sh = TradeFixture.open(TenantSHActivity.class, shIntent);
        StandIn.await(() -> "李旅客".equals(text(sh, R.id.rzk)));
        // The room checks run in order, empty first and then digits only, so 32a passes the first
        // check and fails the second.
        submitExpecting(sh, R.id.commit, "请输入房号");
        fill(sh, R.id.zfh, "32a");
        submitExpecting(sh, R.id.commit, "房号只能输入数字!");
        fill(sh, R.id.zfh, "3202");
        TradeFixture.submitAndFinish(sh, R.id.commit);
        JSONObject in = TradeSteps.detail("tenant", rec.getString("id"));
        // The same record id now carries state 1 and the room typed in TenantSHActivity.
        assertEquals("1", in.getString("state"));
        assertEquals("3202", in.getString("roomNo"));
    }

    @Test
    public void checkInChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(HOTEL, "七天旅馆");
        TentantActivity hub = TradeFixture.openFromMenu("旅馆住宿", TentantActivity.class);
        TenantAddActivity add = openAdd(hub);
        // Each submit must stop at the next message in exactly this order, so reordering the
        // checks in TenantAddActivity breaks the sequence.
        submitExpecting(add, R.id.commit, "请输入日租客姓名");
        fill(add, R.id.rzk, "钱旅客");
        submitExpecting(add, R.id.commit, "请输入日租客身份证号");
        // This number must fail the format check, while a value from AuthFixture.idCard passes it.
        fill(add, R.id.sfz, "340104199001011230");
        submitExpecting(add, R.id.commit, "输入的日租客身份证号格式不正确");
        fill(add, R.id.sfz, AuthFixture.idCard());
        submitExpecting(add, R.id.commit, "请输入入住房号");
        fill(add, R.id.fh, "8栋101");
        submitExpecting(add, R.id.commit, "房号只能输入数字!");
        fill(add, R.id.fh, "8101");
        // Choosing shi makes an explanation and at least one photo required, and the message caps
        // the photos at three.
        add.findViewById(R.id.shi).performClick();
        submitExpecting(add, R.id.commit, "请输入可疑说明");
        fill(add, R.id.kysm, "深夜入住，神色慌张");
        submitExpecting(add, R.id.commit, "请上传至少一张可疑照片，最多3张");
        // No failed submit may write a record, so the company still has none.
        assertEquals(0, TradeFixture.records("tenant", company).size());
    }

    /** 点“租客入住登记”打开登记界面 */
    private static TenantAddActivity openAdd(TentantActivity hub) {
        return TradeFixture.open(TenantAddActivity.class, TradeFixture.clickOpens(hub, R.id.ruzhu, TenantAddActivity.class));
    }
}
