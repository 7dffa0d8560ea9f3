/*
 * Robolectric tests of the entertainment venue screens. Each flow opens the venue home from the
 * menu and then the employee list or the log list. The employee test adds an employee and checks
 * the unpadded entry date that is stored. It then views her, records a leave date, and reopens the
 * query screen to see the left state. The log test walks the checks in order, picks an abnormal
 * condition through a result-returning screen and uploads photos. The last test checks the
 * employee form and, on a record posted straight to the server, rejects a leave date before the
 * entry date.
 */
package com.dordator.android.spsp.app.activitys.tehang.entertainment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 娱乐场所：从菜单添加员工、查看并登记离职；添加每日日志（营业情况）；各界面的检查 */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void employeeIsAddedLookedUpAndLeaves() throws Exception {
        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "星光KTV");
        Intent listIntent = open(company, R.id.ll_employee, EntertainmentEmployeeCollectionActivity.class);
        EntertainmentEmployeeCollectionActivity list = TradeFixture.open(EntertainmentEmployeeCollectionActivity.class, listIntent);
        EntertainmentEmployeeAddActivity add = TradeFixture.addFromList(list, EntertainmentEmployeeAddActivity.class);
        fill(add, R.id.employee_name, "林娜");
        fill(add, R.id.employee_ID, AuthFixture.idCard());
        fill(add, R.id.Tel, "13912345678");
        fill(add, R.id.employadd_detailaddress, "望江路66号");
        // Month index 2 with day 5 is stored as "2024-3-5", unpadded, while the query screen later
        // shows it padded.
        TestScreens.pickDate(add, R.id.date, 2024, 2, 5);
        TradeFixture.submitAndFinish(add, R.id.commitMessage);

        JSONObject employee = TradeFixture.latestRecord("entertainmentEmployee", company);
        assertEquals("林娜", employee.getString("name"));
        assertEquals("望江路66号", employee.getString("staffAddress"));
        assertEquals("2024-3-5", employee.getString("entryTime"));

        // 列表中点她查看，登记离职
        EntertainmentEmployeeCollectionActivity list2 = TradeFixture.open(EntertainmentEmployeeCollectionActivity.class, listIntent);
        Intent queryIntent = TradeFixture.rowOpens(list2, R.id.recyclerView, "林娜", EntertainmentEmployeeQueryActivity.class);
        EntertainmentEmployeeQueryActivity query = TradeFixture.open(EntertainmentEmployeeQueryActivity.class, queryIntent);
        StandIn.await(() -> "林娜".equals(text(query, R.id.show_employee_name)));
        assertEquals("在职", text(query, R.id.show_employee_zaizhi));
        // Shows the padded entry date followed by "~ 至今" while the employee is still in service;
        // note the different spacing around the tilde once she has left.
        assertEquals("2024-03-05~ 至今", text(query, R.id.zaizhi_time));
        // Month index 5 is June, so the leave date shows below as 2024-06-30.
        TestScreens.pickDate(query, R.id.btn_LiZhi, 2024, 5, 30);
        TradeFixture.submitAndFinish(query, R.id.ll_commit_message);

        // State "2" is the left state, matching what the query screen shows after reopening.
        employee = HomeFixture.post("entertainmentEmployee/detail", "id", employee.getString("id")).getJSONObject("data");
        assertEquals("2", employee.getString("state"));
        // Reopens with the same intent so the screen reloads the changed record.
        EntertainmentEmployeeQueryActivity left = TradeFixture.open(EntertainmentEmployeeQueryActivity.class, queryIntent);
        StandIn.await(() -> "离职".equals(text(left, R.id.show_employee_zaizhi)));
        assertEquals("2024-03-05 ~ 2024-06-30", text(left, R.id.zaizhi_time));
        // Once an employee has left, the screen hides layout9.
        assertEquals(View.GONE, left.findViewById(R.id.layout9).getVisibility());
    }

    @Test
    public void dailyLogIsAddedWithItsCondition() throws Exception {
        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "星光KTV");
        Intent listIntent = open(company, R.id.ll_log, EntertainmentLogCollectionActivity.class);
        EntertainmentLogCollectionActivity list = TradeFixture.open(EntertainmentLogCollectionActivity.class, listIntent);
        EntertainmentLogAddActivity add = TradeFixture.addFromList(list, EntertainmentLogAddActivity.class);

        // Checks run in a fixed order: condition first, then the abnormal description, then the
        // photos.
        submitExpecting(add, R.id.ll_commit_log, "请选择营业状况");
        chooseCondition(add, R.id.Yichang);
        // The chosen condition's label is shown on the add screen.
        assertEquals("异常", text(add, R.id.log_yingye));
        submitExpecting(add, R.id.ll_commit_log, "请输入异常描述");
        fill(add, R.id.log_description, "消防通道堵塞");
        submitExpecting(add, R.id.ll_commit_log, "请至少上传一张照片");
        TestScreens.addPhoto(add, R.id.LogrecyclerView);
        // 第二张还在上传时删去第一张：新照片仍加在“添加”格之前
        RecyclerView grid = add.findViewById(R.id.LogrecyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two cells remain: the one surviving photo plus the add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.ll_commit_log);

        JSONObject log = TradeFixture.latestRecord("entertainmentLog", company);
        // Choosing the abnormal condition is stored as isSuspicious "1", and the description is
        // saved as suspiciousRemarks.
        assertEquals("1", log.getString("isSuspicious"));
        assertEquals("消防通道堵塞", log.getString("suspiciousRemarks"));
        // The reopened list must show a row with the condition's label.
        HomeFixture.awaitRow(TradeFixture.open(EntertainmentLogCollectionActivity.class, listIntent),
                R.id.recyclerView, "营业情况：异常");
    }

    @Test
    public void employeeFormAndLeaveCheckTheirFields() throws Exception {
        // Built directly; only the form checks run, and they stop at the address, so the entry
        // date is never checked here.
        EntertainmentEmployeeAddActivity add = Robolectric.buildActivity(EntertainmentEmployeeAddActivity.class).setup().get();
        int commit = R.id.commitMessage;
        submitExpecting(add, commit, "请输入员工姓名");
        fill(add, R.id.employee_name, "林娜");
        submitExpecting(add, commit, "请输入身份证号");
        fill(add, R.id.employee_ID, "340104199001011234");
        submitExpecting(add, commit, "请输入正确格式的身份证号");
        fill(add, R.id.employee_ID, AuthFixture.idCard());
        submitExpecting(add, commit, "联系电话不可为空！");
        fill(add, R.id.Tel, "12345");
        submitExpecting(add, commit, "联系电话格式不正确！");
        fill(add, R.id.Tel, "13912345678");
        submitExpecting(add, commit, "员工地址不可为空！");

        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "星光KTV");
        // entryTime is posted unpadded, in the same form the add screen stores it.
        JSONObject employee = HomeFixture.post("entertainmentEmployee/add", "token", company.getJSONObject("owner").getString("token"),
                "name", "林娜", "idNo", AuthFixture.idCard(), "tel", "13912345678", "staffAddress", "望江路66号",
                "entryTime", "2024-3-5", "enterpriseRefId", company.getString("id")).getJSONObject("data");
        EntertainmentEmployeeQueryActivity query = Robolectric.buildActivity(EntertainmentEmployeeQueryActivity.class,
                new Intent().putExtra("id", employee.getString("id"))).setup().get();
        // Waits until the record has loaded and shows the in-service state before submitting.
        StandIn.await(() -> "在职".equals(text(query, R.id.show_employee_zaizhi)));
        submitExpecting(query, R.id.ll_commit_message, "请选择离职时间");
        // Month index 1 is February, which is earlier than the March entry date, so the submission
        // is refused.
        TestScreens.pickDate(query, R.id.btn_LiZhi, 2024, 1, 1);
        submitExpecting(query, R.id.ll_commit_message, "选择的离职时间应该大于入职时间");
    }

    /** 从菜单进入娱乐场所首页，点 buttonId 打开列表（带单位 id），回答列表的 Intent */
    private static Intent open(JSONObject company, int buttonId, Class<? extends Activity> listClass) {
        // Each call opens a new venue home from the menu.
        EntertainmentMainActivity main = TradeFixture.openScreenFromMenu("娱乐场所", EntertainmentMainActivity.class);
        Intent listIntent = TradeFixture.clickOpens(main, buttonId, listClass);
        // The list receives the company id, so the records it loads and creates belong to this
        // company.
        assertEquals(company.getString("id"), listIntent.getStringExtra("enterpriseRefId"));
        return listIntent;
    }

    /** 打开营业情况选择界面，点 choiceId，把结果交回 */
    private static void chooseCondition(EntertainmentLogAddActivity add, int choiceId) {
        add.findViewById(R.id.ll_yingye).performClick();
        // The click starts the condition screen for result, and the test checks that screen's
        // class.
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ConditionActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds the condition screen from the very intent that was started, as the system would.
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class, started.intent).setup().get();
        condition.findViewById(choiceId).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(condition).getResultCode());
        // Hands the condition screen's result intent back to the add screen, which then shows the
        // chosen label.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(condition).getResultIntent());
    }
}
