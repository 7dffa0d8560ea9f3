/*
 * Tests the face-to-face rental screens: registering a rental with a lessor, two tenants and
 * signatures, then viewing, editing and ending it, plus the checks on registration and on ending.
 * The tenant helper fills one tenant row through fill, signs it through sign and adds an ID photo.
 * sign drives the signature screen with one drawn stroke and waits until the target image changes.
 * registered posts a rental straight to the server, so the edit and check tests start from known
 * data without the form. mine reads back the user's registrations and insists there is exactly
 * one, which every read-back assertion depends on.
 */
package com.dordator.android.spsp.app.activitys.DMRent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity4;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PermitFixture;
import com.dordator.android.spsp.app.activitys.Traffic.SiginWriteActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.models.RentModel;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.PermitFixture.date;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.PermitFixture.fromMenu;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 面对面租房：登记（出租方、两个承租人、签名），看详情、修改、退租；登记和退租的检查 */
@RunWith(RobolectricTestRunner.class)
public class RentTest {

    static {
        // Runs once at class load, before any test method and before the app field below is set.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rentalIsRegisteredShownAndEnded() throws Exception {
        // certifiedUser logs in a verified user; the form waits until it has prefilled the lessor
        // name from that user.
        JSONObject user = AuthFixture.certifiedUser(app, "何房东");
        RentListActivity list = Robolectric.buildActivity(RentListActivity.class, fromMenu("面对面租房")).setup().get();
        // The add screen opens from the list's toolbar menu item and is built from the intent that
        // item started.
        shadowOf(list).clickMenuItem(R.id.tb_add);
        RentaddActivity add = Robolectric.buildActivity(RentaddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "何房东".equals(text(add, R.id.rent_add_name)));
        AuthFixture.chooseArea(add, R.id.ll_address, AreaSelectActivity4.class, "安徽省", "合肥市", "包河区", "望湖街道");
        TestScreens.fill(add, R.id.rent_add_detailaddr, "望湖小区3栋101");
        // date sets year, month and day. The detail screen later shows the date zero-padded.
        date(add, R.id.rent_add_time, 2024, 3, 1);
        // For the lessor, the same image view is both the tap target and the place where the
        // signature appears.
        sign(add, add.findViewById(R.id.rent_add_sign), add.findViewById(R.id.rent_add_sign));
        // This adds a second tenant row, so rows 0 and 1 both exist before the tenant calls.
        add.findViewById(R.id.cz_chengzu_add).performClick();
        tenant(add, 0, "甲租客", AuthFixture.idCard(), "13900006661");
        tenant(add, 1, "乙租客", AuthFixture.idCard(), "13900006662");
        // 甲的第二张照片还在上传时删去第一张：新照片仍成为甲的照片，后面另有“添加”格
        List<ImageModel> pics = ((List<RentModel>) TestScreens.readField(add, "jarray")).get(0).getList();
        // The URL of the photo to be deleted is kept, so the test can later show it is missing
        // from the saved ID-card path.
        String removed = pics.get(0).getUrl();
        // Each tenant row holds its own photo grid; this one belongs to the first tenant.
        RecyclerView grid = TestScreens.row(add.findViewById(R.id.leaseRecyclerView), 0).findViewById(R.id.picrecyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // The test treats two items in the first tenant's list as the settled state after the
        // delete and the upload.
        StandIn.await(() -> pics.size() == 2);
        add.findViewById(R.id.userlession_edit_commit).performClick();
        StandIn.await(add::isFinishing);

        // mine fails unless the user has exactly one registration, so it also proves that no
        // duplicate was saved.
        JSONObject rental = mine(user);
        assertEquals("何房东", rental.getString("czrName"));
        assertEquals("340111003", rental.getString("pcatvadd"));
        // tenantry is stored as a JSON string, so it is parsed before indexing tenants by
        // position.
        JSONArray tenants = JSON.parseArray(rental.getString("tenantry"));
        assertEquals(2, tenants.size());
        assertEquals("乙租客", tenants.getJSONObject(1).getString("zjrName"));
        assertTrue(tenants.getJSONObject(1).getString("zjrQmPic").startsWith("upload/"));
        assertTrue(tenants.getJSONObject(0).getString("zjrIdCardPath").startsWith("upload/"));
        // The deleted photo must not appear in the first tenant's saved path, even though it was
        // removed while another upload was still running.
        assertFalse(tenants.getJSONObject(0).getString("zjrIdCardPath").contains(removed));

        // 列表 → 详情：已出租，两个承租人；选退租时间后退租
        RentListActivity again = Robolectric.buildActivity(RentListActivity.class).setup().get();
        // clickRow finds the row by its text. "已出租" is the state label of a rental that has not
        // ended.
        PermitFixture.clickRow(again.findViewById(R.id.recyclerView), "已出租");
        Intent detailIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(rental.getString("id"), detailIntent.getStringExtra("id"));
        RentDeatilActivity detail = Robolectric.buildActivity(RentDeatilActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "已出租".equals(text(detail, R.id.tui_detail_state)));
        assertEquals("2024-03-01", text(detail, R.id.rent_detail_time));
        RecyclerView lessees = detail.findViewById(R.id.leaseRecyclerView);
        assertNotNull(TestScreens.withText(TestScreens.row(lessees, 1), "乙租客"));
        // An end date must be chosen before tui; registrationAndEndChecks shows the message when
        // it is missing.
        date(detail, R.id.rl_tuitime2, 2024, 9, 30);
        detail.findViewById(R.id.tui).performClick();
        StandIn.await(detail::isFinishing);

        // After ending, the server state is "2". A freshly built detail then shows the ended label
        // and the end date.
        assertEquals("2", mine(user).getString("state"));
        RentDeatilActivity ended = Robolectric.buildActivity(RentDeatilActivity.class, detailIntent).setup().get();
        StandIn.await(() -> "已退租".equals(text(ended, R.id.tui_detail_state)));
        assertEquals("2024-09-30", text(ended, R.id.tui_detail_time));
    }

    @Test
    public void rentalIsEditedFromItsDetail() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(app, "许房东");
        // The rental is created through the server, so editing starts from the known address, date
        // and tenant.
        String id = registered(user);
        RentDeatilActivity detail = Robolectric.buildActivity(RentDeatilActivity.class,
                new Intent(app, RentDeatilActivity.class).putExtra("id", id)).setup().get();
        StandIn.await(() -> "许房东".equals(text(detail, R.id.rent_detail_name)));
        detail.findViewById(R.id.commit).performClick();
        // Tapping commit on the detail finishes it right away and starts the add screen in edit
        // mode with the same id.
        assertTrue(detail.isFinishing());
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, editIntent.getStringExtra("id"));
        RentaddActivity edit = Robolectric.buildActivity(RentaddActivity.class, editIntent).setup().get();
        // The edit form loads the stored detail address and date before the test changes anything.
        StandIn.await(() -> "蜀山新村1栋".equals(text(edit, R.id.rent_add_detailaddr)));
        assertEquals("2024-01-10", text(edit, R.id.rent_add_time));
        // 签名要重新签
        submitExpecting(edit, R.id.userlession_edit_commit, "请出租方签名！");
        TestScreens.fill(edit, R.id.rent_add_detailaddr, "蜀山新村2栋");
        // The lessor and the first tenant are both signed again before the save can go through.
        sign(edit, edit.findViewById(R.id.rent_add_sign), edit.findViewById(R.id.rent_add_sign));
        RecyclerView lease = edit.findViewById(R.id.leaseRecyclerView);
        sign(edit, TestScreens.row(lease, 0).findViewById(R.id.fr1), TestScreens.row(lease, 0).findViewById(R.id.lesses_sign));
        edit.findViewById(R.id.userlession_edit_commit).performClick();
        StandIn.await(edit::isFinishing);

        JSONObject rental = mine(user);
        assertEquals(id, rental.getString("id"));
        assertEquals("蜀山新村2栋", JSON.parseObject(rental.getString("address")).getString("addressDetail"));
        // The tenant from the server data is kept unchanged by the edit, while the address detail
        // is replaced.
        assertEquals("丙租客", JSON.parseArray(rental.getString("tenantry")).getJSONObject(0).getString("zjrName"));
    }

    @Test
    public void registrationAndEndChecks() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(app, "罗房东");
        // Built with no intent. It still prefills the name from the logged-in user, as the await
        // shows.
        RentaddActivity add = Robolectric.buildActivity(RentaddActivity.class).setup().get();
        StandIn.await(() -> "罗房东".equals(text(add, R.id.rent_add_name)));
        // The expected messages follow the form's check order: address, detail address, phone
        // format (a landline is rejected), lessor signature, then tenant fields.
        submitExpecting(add, R.id.userlession_edit_commit, "请输入出租方地址");
        AuthFixture.chooseArea(add, R.id.ll_address, AreaSelectActivity4.class, "安徽省", "合肥市", "庐阳区", "杏花村街道");
        submitExpecting(add, R.id.userlession_edit_commit, "请输入详细地址");
        TestScreens.fill(add, R.id.rent_add_detailaddr, "杏花村路1号");
        TestScreens.fill(add, R.id.rent_add_phone, "0551-1234567");
        submitExpecting(add, R.id.userlession_edit_commit, "输入出租方手机号格式不正确");
        TestScreens.fill(add, R.id.rent_add_phone, user.getString("mobile"));
        submitExpecting(add, R.id.userlession_edit_commit, "请出租方签名！");
        sign(add, add.findViewById(R.id.rent_add_sign), add.findViewById(R.id.rent_add_sign));
        submitExpecting(add, R.id.userlession_edit_commit, "请输入承租方姓名");
        RecyclerView lease = add.findViewById(R.id.leaseRecyclerView);
        // Deleting the only tenant row is refused with a toast, which keeps at least one tenant.
        TestScreens.row(lease, 0).findViewById(R.id.delete_image).performClick();
        assertEquals("至少添加一个承租人员！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.cz_chengzu_add).performClick();
        String same = AuthFixture.idCard();
        // Both tenants get the same ID number, so the duplicate check names the first and the
        // second tenant.
        fill(lease, 0, "丁租客", same, "13900007771");
        fill(lease, 1, "戊租客", same, "13900007772");
        submitExpecting(add, R.id.userlession_edit_commit, "第1个承租人身份证号与第2个身份证号不可一致");
        fill(lease, 1, "戊租客", AuthFixture.idCard(), "13900007772");
        submitExpecting(add, R.id.userlession_edit_commit, "请承租方签名");
        // None of the failed submissions stored anything for this user.
        assertTrue(HomeFixture.post("dmrent/list", "userId", user.getString("id")).getJSONArray("data").isEmpty());

        RentDeatilActivity detail = Robolectric.buildActivity(RentDeatilActivity.class,
                new Intent(app, RentDeatilActivity.class).putExtra("id", registered(user))).setup().get();
        StandIn.await(() -> "已出租".equals(text(detail, R.id.tui_detail_state)));
        // Ending a rental without an end date is refused on the detail screen.
        submitExpecting(detail, R.id.tui, "请选择退租时间");
    }

    /** 第 i 个承租人：姓名、身份证号、手机号，签名，一张身份证照片 */
    private static void tenant(RentaddActivity add, int i, String name, String idCard, String phone) throws Exception {
        // Rows are looked up again on each call, so index i must already exist when the helper
        // runs.
        RecyclerView lease = add.findViewById(R.id.leaseRecyclerView);
        fill(lease, i, name, idCard, phone);
        sign(add, TestScreens.row(lease, i).findViewById(R.id.fr1), TestScreens.row(lease, i).findViewById(R.id.lesses_sign));
        TestScreens.addPhoto(add, TestScreens.row(lease, i).findViewById(R.id.picrecyclerView));
    }

    private static void fill(RecyclerView lease, int i, String name, String idCard, String phone) {
        // Only sets the three text fields, without signing or photos. registrationAndEndChecks
        // uses it to reach the ID and signature checks.
        View row = TestScreens.row(lease, i);
        ((EditText) row.findViewById(R.id.lessee_name)).setText(name);
        ((EditText) row.findViewById(R.id.lessee_ID)).setText(idCard);
        ((EditText) row.findViewById(R.id.lessee_phone)).setText(phone);
    }

    /** 点 target 打开签名界面，在签名板上划一笔后确定，等签名上传后显示在 shown */
    private static void sign(Activity caller, View target, ImageView shown) {
        // The current drawable is kept so the final wait can tell a new signature image from the
        // old one.
        Drawable before = shown.getDrawable();
        target.performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The tap must open the signature screen for a result; any other screen fails here.
        assertEquals(SiginWriteActivity.class.getName(), started.intent.getComponent().getClassName());
        SiginWriteActivity pad = Robolectric.buildActivity(SiginWriteActivity.class, started.intent).setup().get();
        new java.io.File("/sdcard").mkdirs(); // 签名照片写到 /sdcard（RentaddActivity 的做法）
        View board = pad.findViewById(R.id.signature_pad);
        // The board is laid out first so it has a size before the touch events are dispatched.
        TestScreens.layout(board);
        // One stroke: down, a move, then up within 100 ms, sent from three points across the
        // board.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 80, 0));
        pad.findViewById(R.id.btnOk).performClick();
        // Confirming a drawn signature finishes the pad.
        assertTrue(pad.isFinishing());
        // The pad's result intent is passed back so the caller can save and upload the signature.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        // The wait ends only when the image is visible, non-null and a different object from
        // before, so an unchanged view never passes.
        StandIn.await(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null && shown.getDrawable() != before);
    }

    /** 本人的唯一一条登记 */
    private static JSONObject mine(JSONObject user) {
        // The list is filtered by user id, and exactly one record is required.
        JSONArray list = HomeFixture.post("dmrent/list", "userId", user.getString("id")).getJSONArray("data");
        assertEquals(1, list.size());
        return list.getJSONObject(0);
    }

    /** 本人经服务器登记过的一处出租（一个承租人），回答 id */
    private String registered(JSONObject user) {
        // The lessor is built by string concatenation. Its address is itself a JSON string nested
        // inside, which is why its quotes are escaped twice.
        String lessor = "{\"czrName\":\"" + user.getString("realName") + "\",\"czrIdNo\":\"" + user.getString("idCard")
                + "\",\"czrMobile\":\"" + user.getString("mobile") + "\",\"czTime\":\"2024-01-10\",\"czrQmPic\":\"upload/sign.png\","
                + "\"address\":\"{\\\"addressName\\\":\\\"安徽省,合肥市,蜀山区,琥珀街道\\\",\\\"addressCode\\\":\\\"340104003\\\",\\\"addressDetail\\\":\\\"蜀山新村1栋\\\"}\"}";
        // One tenant with a freshly generated ID number, so runs do not repeat an ID.
        String tenants = "[{\"zjrName\":\"丙租客\",\"zjrIdNo\":\"" + AuthFixture.idCard() + "\",\"zjrMobile\":\"13900008881\","
                + "\"zjrQmPic\":\"upload/sign2.png\",\"zjrIdCardPath\":\"upload/id.png\"}]";
        // The post uses the stored login token, and the new rental's id is read from data.id.
        return HomeFixture.post("dmrent/add", "token", PreferencesUtil.getInstatnce(app).getToken(), "lessor", lessor, "tenantry", tenants,
                "pcatvadd", "340104003", "addressName", "安徽省,合肥市,蜀山区,琥珀街道", "addressDetail", "蜀山新村1栋")
                .getJSONObject("data").getString("id");
    }
}
