/*
 * Tests the security report flow under Robolectric. A company user files a report with a type, a
 * time, a place, a description and one photo, checks the SMS intent and the stored record, and
 * then reopens the report for editing. A second test seeds two reports through jubao/add. A police
 * account accepts one of them with a required opinion, and the company then sees the acceptance,
 * filters its list by place, is refused when deleting the accepted report and deletes the other
 * one. A third test walks through each validation toast in the order the form checks them.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.JuBao;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.JuBaoTypeSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.SecurityManage.SecurityFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 保安举报：单位举报（类型、时间、地点、照片）→ 我的举报 → 编辑；公安受理（意见必填）后单位看详情，
 * 已受理的不能删除，未受理的可删除；提交前的各项检查
 */
@RunWith(RobolectricTestRunner.class)
public class MyJuBaoTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RefreshSender.getInstances().deleteObservers();
    }

    /**
     * Reads the backend's report list for one enterprise; the tests rely on the newest report
     * being at index 0 and on the list's size after a delete.
     */
    private static JSONArray reports(String enterpriseRefId) {
        return HomeFixture.post("jubao/list", "enterpriseRefId", enterpriseRefId).getJSONArray("data");
    }

    /** 在打开的时间对话框中按当前时间确定 */
    private static void pickNow(MyJuBaoAddActivity add) {
        // Clicking findtime opens a time dialog, and btn_ok accepts the time it shows. The later
        // happenTime check expects this to be within two minutes of the current time.
        add.findViewById(R.id.findtime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static MyJuBaoListActivity openList(Intent intent) {
        return Robolectric.buildActivity(MyJuBaoListActivity.class, intent).setup().get();
    }

    @Test
    public void companyReportsWithTypeAndPhotoAndEditsItsOwn() throws Exception {
        String tail = TestUsers.newPhone().substring(7);
        JSONObject user = SecurityFixture.companyUser("钱" + tail, "蜀山钱氏保安服务有限公司" + tail);
        Intent listIntent = SecurityFixture.openMenu("保安举报", 0, MyJuBaoListActivity.class);
        // The menu passes the user's companyId to the list as the enterpriseRefId extra.
        assertEquals(user.getString("companyId"), listIntent.getStringExtra("enterpriseRefId"));
        MyJuBaoListActivity list = openList(listIntent);
        shadowOf(list).clickMenuItem(R.id.tb_add);
        MyJuBaoAddActivity add = Robolectric.buildActivity(MyJuBaoAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // This choose variant finds its row by view id, not by hint.
        TestScreens.choose(add, R.id.tv_type, JuBaoTypeSelectActivity.class, "可疑人员");
        pickNow(add);
        ((EditText) add.findViewById(R.id.tv_findplace)).setText("望江西路小区东门" + tail);
        ((EditText) add.findViewById(R.id.featrue)).setText("两名男子多次在门口徘徊窥探");
        RecyclerView pics = add.findViewById(R.id.picRecyclerView);
        // Row 0 of the picture list holds the add icon; after one album pick, the test waits for
        // the adapter count to reach 2 before submitting.
        TestScreens.row(pics, 0).findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(add, TestScreens.png(16, 16, 0x3377aa));
        StandIn.await(() -> pics.getRecyclerView().getAdapter().getItemCount() == 2);
        add.findViewById(R.id.commit).performClick();
        StandIn.await(add::isFinishing);
        // 提交后打开短信，内容带地点和类型
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("于望江西路小区东门" + tail + "发现可疑人员"));

        JSONObject report = reports(user.getString("companyId")).getJSONObject(0);
        assertEquals("可疑人员", report.getString("reportRangeStr"));
        // images is a comma-separated string, so one uploaded photo splits into one element.
        assertEquals(1, report.getString("images").split(",").length);
        assertEquals(user.getString("id"), report.getString("createUserId"));
        // The tolerance is 120000 ms, or two minutes, because the time was picked as the current
        // time.
        assertTrue(Math.abs(report.getLongValue("happenTime") - System.currentTimeMillis()) < 120000);

        // 我的举报：本人未受理的举报打开编辑，带出原内容
        list = openList(listIntent);
        SecurityFixture.clickRow((RecyclerView) list.findViewById(R.id.uiTableView), "望江西路小区东门" + tail);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(MyJuBaoAddActivity.class.getName(), edit.getComponent().getClassName());
        MyJuBaoAddActivity editor = Robolectric.buildActivity(MyJuBaoAddActivity.class, edit).setup().get();
        // The editor fills its fields after setup, so the test waits for the type text before
        // reading the description.
        StandIn.await(() -> "可疑人员".equals(((TextView) editor.findViewById(R.id.tv_type)).getText().toString()));
        assertEquals("两名男子多次在门口徘徊窥探", ((EditText) editor.findViewById(R.id.featrue)).getText().toString());
    }

    @Test
    public void policeAcceptsWithOpinionAndCompanySeesIt() throws Exception {
        String tail = TestUsers.newPhone().substring(7);
        JSONObject user = SecurityFixture.companyUser("孙" + tail, "蜀山孙氏物业有限公司" + tail);
        // The uploaded photo's returned reference is used as the images value for both seeded
        // reports.
        String photo = TestScreens.upload(TestScreens.png(8, 8, 0x995533));
        HomeFixture.post("jubao/add", "token", user.getString("token"), "enterpriseRefId", user.getString("companyId"),
                "reportRange", "1", "happenTime", "2026-12-1 20:30:00", "reportPlace", "地下车库B区" + tail, "eventDesc", "消防通道被占用", "images", photo);
        HomeFixture.post("jubao/add", "token", user.getString("token"), "enterpriseRefId", user.getString("companyId"),
                "reportRange", "5", "happenTime", "2026-12-2 08:00:00", "reportPlace", "南门岗亭" + tail, "eventDesc", "岗亭玻璃破损", "images", photo);

        TestUsers.logIn(app, "police", "police123");
        // Mode 2 opens the menu as police. The list then passes type 2 to the detail screen, while
        // the company's list is built with type 0.
        Intent todoIntent = SecurityFixture.openMenu("保安举报受理", 2, MyJuBaoListActivity.class);
        MyJuBaoListActivity todo = openList(todoIntent);
        SecurityFixture.clickRow((RecyclerView) todo.findViewById(R.id.uiTableView), "地下车库B区" + tail);
        Intent detailIntent = shadowOf(todo).getNextStartedActivity();
        assertEquals(2, detailIntent.getIntExtra("type", 0));
        MyJuBaoDetailActivity detail = Robolectric.buildActivity(MyJuBaoDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> detail.findViewById(R.id.jubaodetail_commit).isShown());
        assertEquals("孙" + tail, ((TextView) detail.findViewById(R.id.tv_jubao_detail_jubaoname)).getText().toString());
        // The detail screen shows the stored time with its single-digit day padded to two digits
        // and the seconds dropped.
        assertEquals("2026-12-01 20:30", ((TextView) detail.findViewById(R.id.tv_jubao_detail_time)).getText().toString());

        // 受理意见必填
        detail.findViewById(R.id.jubaodetail_commit).performClick();
        // The commit button opens a dialog. Confirming with an empty opinion only toasts, and the
        // same dialog is reused once the opinion is filled.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.nopass_sure).performClick();
        assertEquals("请输入受理意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.opinion)).setText("已通知物业清理通道");
        sheet.findViewById(R.id.nopass_sure).performClick();
        StandIn.await(detail::isFinishing);

        // 单位：已受理的举报显示受理情况，不能删除
        TestUsers.logIn(app, user.getString("mobile"), "pass1234");
        Intent listIntent = new Intent(app, MyJuBaoListActivity.class).putExtra("type", 0).putExtra("enterpriseRefId", user.getString("companyId"));
        MyJuBaoListActivity list = openList(listIntent);
        RecyclerView rows = list.findViewById(R.id.uiTableView);
        // 按地点搜索：只列出地点含搜索文字的举报；清空后再搜列出全部
        EditText search = list.findViewById(R.id.edt_scan);
        // Clicking linMain runs the search. The wait needs a first row, the matching report and
        // the absence of the other report, so an unfiltered list cannot satisfy it.
        search.setText("南门岗亭" + tail);
        list.findViewById(R.id.linMain).performClick();
        StandIn.await(() -> TestScreens.row(rows, 0) != null && TestScreens.withText(rows.getRecyclerView(), "南门岗亭" + tail) != null
                && TestScreens.withText(rows.getRecyclerView(), "地下车库B区" + tail) == null);
        // Searching with empty text lists both reports again, so the accepted one can be clicked.
        search.setText("");
        list.findViewById(R.id.linMain).performClick();
        SecurityFixture.clickRow(rows, "地下车库B区" + tail);
        MyJuBaoDetailActivity mine = Robolectric.buildActivity(MyJuBaoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.await(() -> mine.findViewById(R.id.ll_shouli).isShown());
        assertEquals("王警官", ((TextView) mine.findViewById(R.id.tv_jubao_detail_deal_person)).getText().toString());
        assertEquals("已通知物业清理通道", ((TextView) mine.findViewById(R.id.tv_jubao_detail_deal_advice)).getText().toString());
        assertEquals("已受理", ((TextView) mine.findViewById(R.id.tv_jubao_detail_status)).getText().toString());
        // The reporter never gets the accept button; only the police view showed it.
        assertFalse(mine.findViewById(R.id.jubaodetail_commit).isShown());

        // The long-click handler sits on the row view, so rowWith climbs up from the text. An
        // accepted report is refused with a toast.
        rowWith(rows, "地下车库B区" + tail).performLongClick();
        assertEquals("已经通过审核不能删除！", ShadowToast.getTextOfLatestToast());
        // 未受理的：长按出现“删除”，点它删除
        rowWith(rows, "南门岗亭" + tail).performLongClick();
        // The tv view in the dialog the long click opens is the delete option.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv).performClick();
        // One of the two seeded reports must remain on the server, and the row must also leave the
        // on-screen list.
        StandIn.await(() -> reports(user.getString("companyId")).size() == 1);
        StandIn.await(() -> TestScreens.withText(rows.getRecyclerView(), "南门岗亭" + tail) == null);
    }

    /**
     * This climbs from the first view showing the text until it reaches a direct child of the
     * inner RecyclerView, which is the row itself. Unlike clickRow, it does not wait, and it fails
     * with a null dereference if the text is not on screen.
     */
    private static View rowWith(RecyclerView list, String text) {
        View view = TestScreens.withText(list.getRecyclerView(), text);
        while (view.getParent() != list.getRecyclerView()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void reportNeedsTypeTimePlaceDescriptionAndPhoto() throws Exception {
        // The enterpriseRefId value is never sent, since every commit below stops at a validation
        // check.
        TestUsers.loggedIn(app, "jubao123");
        MyJuBaoAddActivity add = Robolectric.buildActivity(MyJuBaoAddActivity.class,
                new Intent(app, MyJuBaoAddActivity.class).putExtra("enterpriseRefId", "x")).setup().get();
        View commit = add.findViewById(R.id.commit);
        commit.performClick();
        // Each step fixes one missing item, so the next toast names the next check: type, then
        // time, place, description and finally at least one photo.
        assertEquals("请选择举报类型！", ShadowToast.getTextOfLatestToast());
        TestScreens.choose(add, R.id.tv_type, JuBaoTypeSelectActivity.class, "治安隐患");
        commit.performClick();
        assertEquals("请选择发现时间！", ShadowToast.getTextOfLatestToast());
        pickNow(add);
        commit.performClick();
        assertEquals("请输入发现地点！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tv_findplace)).setText("小区北门");
        commit.performClick();
        assertEquals("请输入描述信息！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.featrue)).setText("路灯损坏");
        commit.performClick();
        assertEquals("您至少要上传一张照片", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
