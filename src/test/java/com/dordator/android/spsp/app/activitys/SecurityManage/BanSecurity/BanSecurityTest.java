/*
 * Runs the security-service permit workflow from start to finish under Robolectric. A company user
 * opens the menu and must tick the agreement before the welcome screen moves on, then fills the
 * dynamic form and submits it. The stored record is checked through the workflow/list endpoint and
 * again in the applicant's own detail view. A police account then opens the same record from its
 * approval list and approves it, and the check screen's result is passed back to the detail screen
 * by hand. A second test shows that a form with a required field left empty names that field and
 * stays open.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.SecurityManage.SecurityFixture;
import com.dordator.android.spsp.app.activitys.SecurityManage.SecurityIndexActivity;
import com.dordator.android.spsp.app.activitys.SecurityManage.SecurityWelcomeActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.WorkFlow.DataSourceActivity;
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
 * 保安业务：保安业务首页 → 协议 → 申请列表 → 填写提交 → 详情；公安从待审批列表经详情审批通过；必填项未填
 */
@RunWith(RobolectricTestRunner.class)
public class BanSecurityTest {

    static {
        // Runs once when the class loads, before any test instance or its fields exist.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Activities built in one test may register on the RefreshSender singleton; removing every
        // observer keeps them from getting refresh events in later tests.
        RefreshSender.getInstances().deleteObservers();
    }

    /**
     * Form rows are added to workFlowLinearLayout after setup, so this waits for at least one
     * child. Without the wait, the hint lookups in SecurityFixture.type and choose find nothing
     * and fail with a null dereference.
     */
    private static BanSecurityAddActivity openForm(Intent intent) {
        BanSecurityAddActivity add = Robolectric.buildActivity(BanSecurityAddActivity.class, intent).setup().get();
        LinearLayout rows = add.findViewById(R.id.workFlowLinearLayout);
        StandIn.await(() -> rows.getChildCount() > 0);
        return add;
    }

    @Test
    public void companyAppliesAfterAgreementAndPoliceApproves() throws Exception {
        // The phone number's digits after index 7 are appended to the names, so each run creates
        // its own applicant and company, and the row lookups by "申请人：郑" plus tail match only this
        // run's record.
        String tail = TestUsers.newPhone().substring(7);
        JSONObject user = SecurityFixture.companyUser("郑" + tail, "蜀山郑安保安服务有限公司" + tail);
        // Mode 0 opens the menu as a company user; the police half of the test uses mode 2.
        Intent indexIntent = SecurityFixture.openMenu("保安业务", 0, SecurityIndexActivity.class);
        SecurityIndexActivity index = Robolectric.buildActivity(SecurityIndexActivity.class, indexIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) index.findViewById(R.id.recyclerView), "保安服务公司设立许可");
        // The index row must hand the welcome screen the workflow id wf-bafw and list position 0.
        Intent welcomeIntent = shadowOf(index).getNextStartedActivity();
        assertEquals("wf-bafw", welcomeIntent.getStringExtra("wfid"));
        assertEquals(0, welcomeIntent.getIntExtra("position", -1));

        // 协议：未勾选同意时提示
        SecurityWelcomeActivity welcome = Robolectric.buildActivity(SecurityWelcomeActivity.class, welcomeIntent).setup().get();
        assertTrue(((TextView) welcome.findViewById(R.id.copyright)).getText().toString().startsWith("保安服务公司设立许可申请须知"));
        // A first confirm without the checkbox must only toast; the later isFinishing check shows
        // that only the second confirm proceeds.
        welcome.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请先同意协议！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) welcome.findViewById(R.id.ckXY)).setChecked(true);
        welcome.findViewById(R.id.btnConfirm).performClick();
        assertTrue(welcome.isFinishing());
        Intent listIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BanSecurityListActivity.class.getName(), listIntent.getComponent().getClassName());

        BanSecurityListActivity list = Robolectric.buildActivity(BanSecurityListActivity.class, listIntent).setup().get();
        shadowOf(list).clickMenuItem(R.id.tb_add);
        // The tb_add menu item opens the add form, and openForm waits for its rows before any
        // typing.
        BanSecurityAddActivity add = openForm(shadowOf(list).getNextStartedActivity());
        assertTrue(((TextView) add.findViewById(R.id.desc)).getText().toString().startsWith("请上传"));
        SecurityFixture.type(add, "请输入公司名称", "合肥郑安保安服务有限公司");
        SecurityFixture.type(add, "请输入注册资本（万元）", "200");
        SecurityFixture.type(add, "请输入法定代表人", "郑" + tail);
        SecurityFixture.type(add, "请输入联系电话", "13900001111");
        // Each choice opens DataSourceActivity for a result, picks the named item and delivers it
        // back to the form.
        SecurityFixture.choose(add, "请选择服务类型", DataSourceActivity.class, "巡逻");
        SecurityFixture.choose(add, "请选择派出所", DataSourceActivity.class, "双岗派出所");
        add.findViewById(R.id.commit).performClick();
        StandIn.await(add::isFinishing);
        // The newest record for this workflow and user is expected at index 0, and the form fields
        // come back under W_-prefixed keys in values.
        JSONObject item = HomeFixture.post("workflow/list", "wfid", "wf-bafw", "userId", user.getString("id"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("合肥郑安保安服务有限公司", item.getJSONObject("values").getString("W_name"));
        assertEquals("巡逻", item.getJSONObject("values").getString("W_service"));

        // 申请列表 → 详情（申请人查看）
        list = Robolectric.buildActivity(BanSecurityListActivity.class, listIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) list.findViewById(R.id.recyclerView), "申请人：郑" + tail);
        BanSecurityDetailActivity detail = Robolectric.buildActivity(BanSecurityDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.await(() -> TestScreens.withText(detail.findViewById(R.id.load_ui), "双岗派出所") != null);
        assertTrue(TestScreens.withText(detail.findViewById(R.id.load_ui), "200") != null);
        // The commit button stays hidden for the applicant, whereas the approver waits for it to
        // appear.
        assertFalse(detail.findViewById(R.id.commit).isShown());

        // 公安：保安业务审批 → 详情 → 审批通过
        TestUsers.logIn(app, "police3", "police123");
        Intent todoIntent = SecurityFixture.openMenu("保安业务审批", 2, BanSecurityListActivity.class);
        BanSecurityListActivity todo = Robolectric.buildActivity(BanSecurityListActivity.class, todoIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) todo.findViewById(R.id.recyclerView), "申请人：郑" + tail);
        BanSecurityDetailActivity checkDetail = Robolectric.buildActivity(BanSecurityDetailActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        StandIn.await(() -> checkDetail.findViewById(R.id.commit).isShown());
        checkDetail.findViewById(R.id.commit).performClick();
        // Robolectric does not route results between activities built separately, so the check
        // screen's result intent is delivered to the detail screen by hand below.
        IntentForResult started = shadowOf(checkDetail).getNextStartedActivityForResult();
        PoliceBanSecurityCheckActivity check = Robolectric.buildActivity(PoliceBanSecurityCheckActivity.class, started.intent).setup().get();
        StandIn.await(() -> TestScreens.withText(check.findViewById(R.id.load_ui), "合肥郑安保安服务有限公司") != null);
        check.findViewById(R.id.agree).performClick();
        StandIn.await(check::isFinishing);
        shadowOf(checkDetail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertTrue(checkDetail.isFinishing());
        item = HomeFixture.post("workflow/list", "wfid", "wf-bafw", "userId", user.getString("id"))
                .getJSONArray("data").getJSONObject(0);
        // After approval, the record's state is "2", and the first audit entry names the approving
        // officer.
        assertEquals("2", item.getString("state"));
        assertEquals("赵警官", item.getJSONArray("audits").getJSONObject(0).getString("auditor"));
    }

    @Test
    public void requiredFieldLeftEmptyIsNamed() {
        TestUsers.loggedIn(app, "ban12345");
        // This opens the wf-zzba form directly with an intent instead of going through the menu.
        BanSecurityAddActivity add = openForm(new Intent(app, BanSecurityAddActivity.class).putExtra("wfid", "wf-zzba"));
        SecurityFixture.type(add, "请输入单位名称", "蜀山区某物业公司");
        add.findViewById(R.id.commit).performClick();
        // Only the unit name is filled, so the toast names the next required field in the form's
        // check order, the guard count, and the form does not finish.
        assertEquals("请录入保安员人数", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
