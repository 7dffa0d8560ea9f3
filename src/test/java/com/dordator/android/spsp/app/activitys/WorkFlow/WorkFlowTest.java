/*
 * Robolectric tests of the large-event permit workflow ("wf-dxhd"). A company user fills the
 * dynamic form, which openForm waits on until the server's field definitions are built into rows.
 * The user submits, then views the item from the list in read-only mode; a police account then
 * approves it through PoliceWorkFlowCheckActivity for a result. lastItem reads the server's newest
 * item for the applicant after each step, so the state moves from "1" on submission to "2" on
 * approval, or to "3" on refusal. The other tests cover the order of required-field messages and
 * the rule that a refusal needs an opinion.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 工作流（大型活动安全许可）：单位填动态表单（文字、日期、选项、附件）提交 → 列表 → 详情；
 * 公安从待审批列表经详情同意；必填项未填；不同意未填意见
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFlowTest {

    static {
        // StandIn.start runs once per class initialization, before any test activity is built.
        StandIn.start();
    }

    /**
     * This is the shared application, used for intents, logins and preferences across these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Observers left by list, form or check screens are removed, so a later test's refresh
        // cannot reach them.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 服务器上该用户最近提交的事项 */
    private static JSONObject lastItem(JSONObject user) {
        // Only items of workflow "wf-dxhd" submitted by this user are listed, and element 0 is
        // taken as the newest.
        return HomeFixture.post("workflow/list", "wfid", "wf-dxhd", "userId", user.getString("id"))
                .getJSONArray("data").getJSONObject(0);
    }

    private static WorkFlowAddActivity openForm(Intent intent) {
        WorkFlowAddActivity add = Robolectric.buildActivity(WorkFlowAddActivity.class, intent).setup().get();
        LinearLayout rows = add.findViewById(R.id.workFlowLinearLayout);
        // The form's rows are built only after its definition arrives. Filling fields by hint text
        // before any row exists would find nothing.
        StandIn.await(() -> rows.getChildCount() > 0);
        return add;
    }

    @Test
    public void companyAppliesAndPoliceApproves() throws Exception {
        // substring(7) keeps the characters after the seventh, so the contact and company names
        // are unique for each fresh phone. The same tail later identifies the list row.
        String tail = TestUsers.newPhone().substring(7);
        JSONObject user = SecurityFixture.companyUser("周" + tail, "蜀山周氏文化传媒有限公司" + tail);
        Intent listIntent = SecurityFixture.openMenu("大型活动申请", 0, WorkFlowListActivity.class);
        // The menu passes the workflow id as "type1", and the list hands it on to the form as
        // "wfid".
        assertEquals("wf-dxhd", listIntent.getStringExtra("type1"));
        WorkFlowListActivity list = Robolectric.buildActivity(WorkFlowListActivity.class, listIntent).setup().get();
        shadowOf(list).clickMenuItem(R.id.tb_add);
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("wf-dxhd", addIntent.getStringExtra("wfid"));
        WorkFlowAddActivity add = openForm(addIntent);

        // Fields are located by their hint text, because the form's rows come from the server
        // definition rather than fixed ids.
        SecurityFixture.type(add, "请输入活动名称", "蜀山区迎新春灯会");
        SecurityFixture.choose(add, "请选择活动类型", DataSourceActivity.class, "游园、灯会、庙会");
        // SecurityFixture.pickDate takes a one-based month: (2027, 2, 5) is stored as
        // "2027-02-05".
        SecurityFixture.pickDate(add, "请选择举办日期", 2027, 2, 5);
        SecurityFixture.type(add, "请输入预计人数", "3000");
        SecurityFixture.type(add, "请输入活动地点", "蜀山区大蜀山森林公园");
        SecurityFixture.choose(add, "请选择派出所", DataSourceActivity.class, "亳州路派出所");
        // 附件：文件选择（请求码 345）返回的文件上传后列出
        add.findViewById(R.id.addAtta).performClick();
        IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        // The attachment chooser is started with request code 345, and the result must be
        // delivered against that same intent.
        assertEquals(345, chooser.requestCode);
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestScreens.png(8, 8, 0x44aa44))));
        RecyclerView atta = add.findViewById(R.id.atta_recycleView);
        // Here the count reaches 1 for one uploaded file, because this adapter lists only real
        // attachments.
        StandIn.await(() -> atta.getRecyclerView().getAdapter().getItemCount() == 1);
        add.findViewById(R.id.submitToapplyButton).performClick();
        StandIn.await(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JSONObject item = lastItem(user);
        // A freshly submitted item has state "1". The same item reads "2" after approval.
        assertEquals("1", item.getString("state"));
        JSONObject values = item.getJSONObject("values");
        assertEquals("蜀山区迎新春灯会", values.getString("W_name"));
        assertEquals("游园、灯会、庙会", values.getString("W_type"));
        assertEquals("2027-02-05", values.getString("W_date"));
        // The station chosen by its label is stored by its organization id, not by the label text.
        assertEquals("pcs-340103001", values.getString("W_orgid"));
        assertEquals(1, item.getJSONArray("attachments").size());

        // 列表 → 详情（申请人查看，无审批按钮）
        list = Robolectric.buildActivity(WorkFlowListActivity.class, listIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) list.findViewById(R.id.recyclerView), "申请人：周" + tail);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(item.getString("id"), detailIntent.getStringExtra("workId"));
        // The applicant's detail is opened with flag "1". The police list uses flag "2", and only
        // that flag shows the commit button.
        assertEquals("1", detailIntent.getStringExtra("flag"));
        WorkFlowDetailActivity detail = Robolectric.buildActivity(WorkFlowDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> TestScreens.withText(detail.findViewById(R.id.load_ui), "蜀山区迎新春灯会") != null);
        assertTrue(TestScreens.withText(detail.findViewById(R.id.load_ui), "亳州路派出所") != null);
        assertEquals("周" + tail, ((android.widget.TextView) detail.findViewById(R.id.apply_person)).getText().toString());
        // The commit button is hidden for the applicant, so no approval can start from this
        // screen.
        assertFalse(detail.findViewById(R.id.commit).isShown());

        // 公安：待审批列表 → 详情 → 审批（同意）
        TestUsers.logIn(app, "police", "police123");
        Intent policeIntent = SecurityFixture.openMenu("大型活动审批", 2, WorkFlowListActivity.class);
        WorkFlowListActivity todo = Robolectric.buildActivity(WorkFlowListActivity.class, policeIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) todo.findViewById(R.id.recyclerView), "申请人：周" + tail);
        Intent checkDetailIntent = shadowOf(todo).getNextStartedActivity();
        assertEquals("2", checkDetailIntent.getStringExtra("flag"));
        WorkFlowDetailActivity checkDetail = Robolectric.buildActivity(WorkFlowDetailActivity.class, checkDetailIntent).setup().get();
        checkDetail.findViewById(R.id.commit).performClick();
        // commit starts the check screen for a result, and the detail screen finishes once it
        // receives RESULT_OK.
        IntentForResult started = shadowOf(checkDetail).getNextStartedActivityForResult();
        assertEquals(PoliceWorkFlowCheckActivity.class.getName(), started.intent.getComponent().getClassName());
        PoliceWorkFlowCheckActivity check = Robolectric.buildActivity(PoliceWorkFlowCheckActivity.class, started.intent).setup().get();
        StandIn.await(() -> TestScreens.withText(check.findViewById(R.id.load_ui), "蜀山区迎新春灯会") != null);
        ((EditText) check.findViewById(R.id.sp_idea)).setText("同意举办，注意人流疏导");
        check.findViewById(R.id.call_phone_aggree).performClick();
        StandIn.await(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The check screen's own result intent is passed back to the detail screen, which is why
        // it must finish first.
        shadowOf(checkDetail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertTrue(checkDetail.isFinishing());

        item = lastItem(user);
        assertEquals("2", item.getString("state"));
        JSONObject audit = item.getJSONArray("audits").getJSONObject(0);
        assertEquals("通过", audit.getString("auditResult"));
        // The auditor recorded is the display name of the police account that approved, and the
        // opinion is stored as typed.
        assertEquals("王警官", audit.getString("auditor"));
        assertEquals("同意举办，注意人流疏导", audit.getString("auditOpinion"));
    }

    @Test
    public void requiredFieldLeftEmptyIsNamed() throws Exception {
        // The form is opened straight from an intent with only "wfid", so no list or menu is
        // involved.
        TestUsers.loggedIn(app, "flow1234");
        Intent intent = new Intent(app, WorkFlowAddActivity.class).putExtra("wfid", "wf-dxhd");
        WorkFlowAddActivity add = openForm(intent);
        add.findViewById(R.id.submitToapplyButton).performClick();
        // Each message is "请录入" followed by the field label. The first empty required field in
        // form order is named, so filling the name moves the message on to the type.
        assertEquals("请录入活动名称", ShadowToast.getTextOfLatestToast());
        SecurityFixture.type(add, "请输入活动名称", "社区运动会");
        add.findViewById(R.id.submitToapplyButton).performClick();
        assertEquals("请录入活动类型", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void refusalNeedsAnOpinion() {
        JSONObject user = TestUsers.loggedIn(app, "flow1234");
        // A fresh phone makes the work id unique, so repeated runs do not reuse a record on the
        // server.
        String workId = "wf-test-" + TestUsers.newPhone();
        // The item is created directly on the server with the applicant's token and two column
        // values, so the check screen has something to load.
        HomeFixture.post("workflow/add", "token", user.getString("token"), "workId", workId, "wfId", "wf-dxhd",
                "WFKCCols", "[{\"W_name\":\"广场舞比赛\",\"W_type\":\"体育比赛\"}]", "attachmentIds", "[]");
        // "police2" does the refusal, so the auditor account differs from the one used in the
        // approval test.
        TestUsers.logIn(app, "police2", "police123");
        Intent intent = new Intent(app, PoliceWorkFlowCheckActivity.class).putExtra("wfid", "wf-dxhd").putExtra("workId", workId);
        PoliceWorkFlowCheckActivity check = Robolectric.buildActivity(PoliceWorkFlowCheckActivity.class, intent).setup().get();
        StandIn.await(() -> TestScreens.withText(check.findViewById(R.id.load_ui), "广场舞比赛") != null);

        check.findViewById(R.id.call_phone_disagree).performClick();
        // The refusal message is waited for rather than read at once, then the screen must still
        // be open.
        StandIn.await(() -> "不同意时请填写审批意见".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());

        ((EditText) check.findViewById(R.id.sp_idea)).setText("场地容量不足");
        check.findViewById(R.id.call_phone_disagree).performClick();
        StandIn.await(check::isFinishing);
        JSONObject item = HomeFixture.post("workflow/list", "wfid", "wf-dxhd", "userId", user.getString("id"))
                .getJSONArray("data").getJSONObject(0);
        // A refusal sets state "3" and records "不通过" as the first audit's result.
        assertEquals("3", item.getString("state"));
        assertEquals("不通过", item.getJSONArray("audits").getJSONObject(0).getString("auditResult"));
    }
}
