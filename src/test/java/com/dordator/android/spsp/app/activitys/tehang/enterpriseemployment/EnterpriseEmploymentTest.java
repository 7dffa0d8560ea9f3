/*
 * Robolectric tests of the employee screens of an ordinary company. The main test opens the
 * employee home from the menu and adds an employee with area, address and photos. It then checks
 * the stored record, opens the employee from the in-service list, records a leave date, and
 * confirms the employee appears among those who left and no longer counts as working. The second
 * test walks the add form's checks in order, rejects a future entry date, and on a detail screen
 * built from a record posted straight to the server rejects a leave date earlier than the entry
 * date.
 */
package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 从业人员：从菜单添加员工（地区、地址、照片），在职列表、详情、登记离职，离职列表；添加与离职的检查 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseEmploymentTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void employeeIsAddedListedAndLeaves() throws Exception {
        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "长江建筑公司");
        EnterpriseMainActivity main = openMain(company);

        TradeFixture.clickToolbarItem(main, R.id.tb_add);
        Intent addIntent = TradeFixture.nextScreen(main, EmploymentAddActivity.class);
        // The add screen receives the company id through its intent, and the record created from
        // it is stored under that company.
        assertEquals(company.getString("id"), addIntent.getStringExtra("enterpriseRefId"));
        EmploymentAddActivity add = TradeFixture.open(EmploymentAddActivity.class, addIntent);
        // The add screen fills the entry date with today in yyyy-MM-dd form, and the same string
        // comes back from the server and from the detail screen.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(add, R.id.EntryTime));
        String idCard = AuthFixture.idCard();
        fill(add, R.id.Name, "马超");
        fill(add, R.id.IDNO, idCard);
        fill(add, R.id.Tel, "13912345678");
        Bundle area = AuthFixture.chooseArea(add, R.id.have_address_linear, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        // The address field shows the chosen area name as transformed by ValueUtils.spl, while the
        // server keeps the untransformed name.
        assertEquals(ValueUtils.spl(area.getString("area")), text(add, R.id.employadd_address));
        fill(add, R.id.employadd_detailaddress, "黄山路8号");
        TestScreens.addPhoto(add, R.id.recyclerView);
        // 第二张还在上传时删去第一张：新照片仍占“添加”格，其后再有“添加”格
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // Two cells remain: the one surviving photo plus the add cell.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.commit);

        JSONObject employee = TradeFixture.latestRecord("employ", company);
        assertEquals("马超", employee.getString("name"));
        assertEquals(idCard, employee.getString("idNo"));
        assertEquals(today, employee.getString("entryTime"));
        assertEquals("黄山路8号", employee.getString("livingAddressDetail"));
        assertEquals(area.getString("area"), employee.getString("livingAddressName"));
        // The server stores both the area's name and its area_id, taken from the bundle that the
        // area chooser returned.
        assertEquals(area.getString("area_id"), employee.getString("livingAddressCode"));
        // A newly added employee has state "1", the same value the in-service query at the end
        // filters on.
        assertEquals("1", employee.getString("state"));

        // 在职员工 → 详情 → 登记离职
        Intent inIntent = TradeFixture.clickOpens(main, R.id.zaizhi, ZaiZhiListActivity.class);
        ZaiZhiListActivity in = TradeFixture.open(ZaiZhiListActivity.class, inIntent);
        // awaitRow waits until the list has loaded a row containing the name, then the click opens
        // the detail screen for that record.
        HomeFixture.awaitRow(in, R.id.recyclerView, "马超").performClick();
        // Takes the started intent off the queue so it does not linger for later checks.
        Intent detailIntent = shadowOf(in).getNextStartedActivity();
        assertEquals(employee.getString("id"), detailIntent.getStringExtra("id"));
        ZaiZhiDetailActivity detail = TradeFixture.open(ZaiZhiDetailActivity.class, detailIntent);
        // The detail screen loads asynchronously, so the test waits for the name before reading
        // the other fields.
        StandIn.await(() -> "马超".equals(text(detail, R.id.NAME)));
        assertEquals("长江建筑公司", text(detail, R.id.companyname));
        assertEquals(today, text(detail, R.id.CheckInLongTime));
        assertEquals("黄山路8号", text(detail, R.id.employdetail_address));
        Calendar now = Calendar.getInstance();
        // Passes Calendar's zero-based month straight to pickDate, so today's date is the one
        // chosen.
        TestScreens.pickDate(detail, R.id.CheckOutLongTime, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        TradeFixture.submitAndFinish(detail, R.id.commit);

        // Reads the employee again by id and takes the first entry of the list.
        employee = HomeFixture.post("employ/list", "id", employee.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("2", employee.getString("state"));
        // leaveTime is stored unpadded: a zero-based month index of 2 is written as "3" with no
        // leading zero, and single-digit days likewise have no zero.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                employee.getString("leaveTime"));

        // 离职职工中有他，在职员工中没有了
        Intent outIntent = TradeFixture.clickOpens(main, R.id.lizhi, LiZhiListActivity.class);
        // Waiting for the row proves that the employee is listed among those who left.
        HomeFixture.awaitRow(TradeFixture.open(LiZhiListActivity.class, outIntent), R.id.recyclerView, "马超");
        JSONArray working = HomeFixture.post("employ/list", "enterpriseRefId", company.getString("id"), "state", "1").getJSONArray("data");
        // No record of the company is left with state "1", so the employee no longer counts as
        // working.
        assertEquals(0, working.size());
    }

    @Test
    public void addAndLeaveCheckTheirFields() throws Exception {
        // Built without intent extras; only the form's own checks run.
        EmploymentAddActivity add = Robolectric.buildActivity(EmploymentAddActivity.class).setup().get();
        int commit = R.id.commit;
        submitExpecting(add, commit, "请输入员工姓名");
        fill(add, R.id.Name, "马超");
        submitExpecting(add, commit, "请输入员工身份证号");
        fill(add, R.id.IDNO, "340104199001011234");
        submitExpecting(add, commit, "员工身份证号格式不正确");
        fill(add, R.id.IDNO, AuthFixture.idCard());
        submitExpecting(add, commit, "请输入员工联系电话");
        fill(add, R.id.Tel, "12345");
        submitExpecting(add, commit, "员工联系电话格式不正确");
        fill(add, R.id.Tel, "13912345678");
        // Filling only the detail address is enough to pass this check, since no area is chosen in
        // this test.
        submitExpecting(add, commit, "员工地址不可为空");
        fill(add, R.id.employadd_detailaddress, "黄山路8号");
        submitExpecting(add, commit, "请至少上传1张照片，最多输入3张");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        TestScreens.pickDate(add, R.id.EntryTime, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        // A date one day ahead is refused at pick time with this toast, whose trailing space is
        // part of the compared text.
        assertEquals("入职时间不能输入超过当天日期 ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // 离职：先选日期，且不早于入职
        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "长江建筑公司");
        // Creates the employee directly with a fixed entry date, so the detail screen has a known
        // date to compare the leave date against.
        JSONObject employee = HomeFixture.post("employ/add", "token", company.getJSONObject("owner").getString("token"),
                "name", "马超", "idNo", AuthFixture.idCard(), "tel", "13912345678", "entryTime", "2024-03-05",
                "livingAddressDetail", "黄山路8号", "enterpriseRefId", company.getString("id")).getJSONObject("data");
        ZaiZhiDetailActivity detail = Robolectric.buildActivity(ZaiZhiDetailActivity.class,
                new Intent().putExtra("id", employee.getString("id"))).setup().get();
        // Waits for the record to load before submitting.
        StandIn.await(() -> "2024-03-05".equals(text(detail, R.id.CheckInLongTime)));
        submitExpecting(detail, R.id.commit, "请选择离职时间");
        // Month index 2 is March, so day 4 falls one day before the stored entry date.
        TestScreens.pickDate(detail, R.id.CheckOutLongTime, 2024, 2, 4);
        assertEquals("离职时间不可小于入职时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The rejected date is not kept, so the leave field stays empty.
        assertEquals("", text(detail, R.id.CheckOutLongTime));
    }

    /** 从菜单进入从业人员首页（关掉第一次的引导图） */
    private static EnterpriseMainActivity openMain(JSONObject company) {
        // The menu intent must carry the company id, which the add screen later receives too.
        Intent intent = TradeFixture.menuOpens("从业人员", EnterpriseMainActivity.class);
        assertEquals(company.getString("id"), intent.getStringExtra("enterpriseRefId"));
        EnterpriseMainActivity main = TradeFixture.open(EnterpriseMainActivity.class, intent);
        // A guide dialog shows the first time the home opens, and it must be closed before the
        // screen's buttons are used.
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.guide).performClick();
        assertFalse(guide.isShowing());
        return main;
    }
}
