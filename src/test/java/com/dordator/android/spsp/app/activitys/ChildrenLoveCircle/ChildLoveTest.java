/*
 * Robolectric tests of the left-behind-child screens for an ordinary user. The first test creates
 * an approved village cadre. Then, as a parent, it opens the child list from the menu, fills every
 * field of the registration form through sheets, a date dialog and selection screens, and submits.
 * It follows the new row into its detail screen, a home-visit form and the visit list, and finally
 * expects a second visit form to arrive prefilled. The second test presses the submit and picker
 * buttons on nearly empty forms and checks the toast each validation step shows, in order.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.Psychiatry.CareFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import com.dordator.android.spsp.app.activitys.PermitFixture;

/**
 * 留守儿童（个人）：登记儿童（监护人、地区、派出所、村干部、民警、所长），在我的留守儿童中看到它、看详情、
 * 家访登记并在家访记录中看到；登记和家访表单自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class ChildLoveTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** 管辖蜀山区的村（居）委会干部（角色已通过） */
    private void cadre(String name) throws Exception {
        JSONObject cadre = AuthFixture.certifiedUser(app, name);
        JSONObject role = HomeFixture.post("village/add", "token", cadre.getString("token"), "villageType", "3", "addressCode", "340104",
                "villageArea", "[{\"addressName\":\"安徽省,合肥市,蜀山区\",\"addressCode\":\"340104\"}]").getJSONObject("data");
        HomeFixture.post("village/check", "id", role.getString("id"), "state", "2");
    }

    @Test
    public void parentRegistersAChildThenSeesItAndLogsAHomeVisit() throws Exception {
        // Created first, so that a cadre exists by the time the form's cadre picker is opened.
        cadre("许干部");
        AuthFixture.certifiedUser(app, "林家长");
        Intent listIntent = PermitFixture.fromMenu("留守儿童");
        // The menu entry must lead to the child list and not to another screen.
        assertEquals(ChildListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The controller is kept so that the list can be paused and resumed after the submit,
        // bringing the new child into view.
        ActivityController<ChildListActivity> listController = Robolectric.buildActivity(ChildListActivity.class, listIntent).setup();
        ChildListActivity list = listController.get();
        shadowOf(list).clickMenuItem(R.id.tb_add);
        ChildAddActivity add = PoliceHome.start(shadowOf(list).getNextStartedActivity());

        fill(add, R.id.child_name, "林小妹");
        fill(add, R.id.child_sfz, AuthFixture.idCard());
        CareFixture.sheet(add, R.id.sex_layout, "女");
        add.findViewById(R.id.child_date_select).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is shown as month 06 in the field.
        date.updateDate(2015, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog's button posted, before the date field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2015-06-01", text(add, R.id.child_born_date));
        // sheets and choices are paired by index, so both arrays must keep the same length and
        // order (nine each).
        int[] sheets = {R.id.family_layout, R.id.stay_type_layout, R.id.shiji_qk_layout, R.id.shiji_pg_layout, R.id.study_layout,
                R.id.residence_layout, R.id.health_layout, R.id.js_layout, R.id.money_from_layout};
        String[] choices = {"父母均外出务工", "父母双方外出", "祖父母监护", "监护良好", "小学在读", "本地户籍", "健康", "不寄宿", "父母务工收入"};
        for (int i = 0; i < sheets.length; i++) {
            CareFixture.sheet(add, sheets[i], choices[i]);
        }
        com.dordator.android.weight.listViews.RecyclerView guardians = add.findViewById(R.id.recyclerView);
        // Row 0 is the guardian row the form shows from the start.
        View guardian = TestScreens.row(guardians, 0);
        ((TextView) guardian.findViewById(R.id.guardian_name)).setText("林奶奶");
        ((TextView) guardian.findViewById(R.id.guardian_tel)).setText("13955556666");
        // 再加一位监护人
        add.findViewById(R.id.guardian_add).performClick();
        // Row 1 exists only because the add button above was pressed.
        View second = TestScreens.row(guardians, 1);
        ((TextView) second.findViewById(R.id.guardian_name)).setText("林爷爷");
        ((TextView) second.findViewById(R.id.guardian_tel)).setText("13955557777");
        TestScreens.layout(guardians);
        fill(add, R.id.father_tel, "13711112222");
        AuthFixture.chooseArea(add, R.id.child_address_area_layout, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "稻香村街道");
        fill(add, R.id.child_address_detail, "稻香村3号");
        TestScreens.choose(add, R.id.pcs_layout, PoliceSelectActivity.class, "稻香村派出所");
        TestScreens.choose(add, R.id.cun_select, ChildCunListActivity.class, "许干部");
        TestScreens.choose(add, R.id.police_select, PcszListActivity.class, "赵警官");
        TestScreens.choose(add, R.id.sz_select, PcszListActivity.class, "王警官");
        // Choosing the station chief fills this number field from the chosen officer.
        assertEquals("340100001", text(add, R.id.sz_num));
        add.findViewById(R.id.btn_commit).performClick();
        // The form closes itself only on a successful submit, so waiting for isFinishing waits for
        // the server's answer.
        StandIn.await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // 我的留守儿童 → 详情
        listController.pause().resume();
        // Waits until the resumed list shows the new child, then opens its detail.
        CareFixture.awaitRow(list, R.id.recyclerView, "林小妹").performClick();
        ChildDetailActivity detail = PoliceHome.start(shadowOf(list).getNextStartedActivity());
        StandIn.await(() -> "林小妹".equals(text(detail, R.id.child_name)));
        assertEquals("女", text(detail, R.id.child_sex));
        assertEquals("父母均外出务工", text(detail, R.id.child_family_qk));
        assertEquals("稻香村派出所", text(detail, R.id.pcs));
        assertEquals("许干部", text(detail, R.id.cun_name));
        assertEquals("赵警官", text(detail, R.id.police_name));
        // Each guardian entered on the form appears as its own row in the detail list.
        assertNotNull(CareFixture.awaitRow(detail, R.id.recyclerView, "林奶奶"));
        assertNotNull(CareFixture.awaitRow(detail, R.id.recyclerView, "林爷爷"));

        // 家访登记，之后在家访记录中
        detail.findViewById(R.id.create_visit).performClick();
        ChildVisitAddActivity visit = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        fill(visit, R.id.parent_tel, "13711112222");
        fill(visit, R.id.parent_address, "上海");
        visit.findViewById(R.id.commit).performClick();
        StandIn.await(visit::isFinishing);
        detail.findViewById(R.id.visits).performClick();
        ChildVisitListActivity visits = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        // The row text joins the visit's phone number and work place on one line.
        CareFixture.awaitRow(visits, R.id.recyclerView, "父母联系方式：13711112222  务工地点：上海");

        // 再次家访：表单带上一次的父母情况
        detail.findViewById(R.id.create_visit).performClick();
        ChildVisitAddActivity again = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        // The new form fills its address field from the previous visit, so the wait ends when that
        // value arrives.
        StandIn.await(() -> "上海".equals(text(again, R.id.parent_address)));
    }

    @Test
    public void registrationAndVisitFormsCheckTheirFields() throws Exception {
        AuthFixture.certifiedUser(app, "郭家长");
        // Opened directly with only a title, so no address, station or other field is set yet.
        Intent intent = new Intent(app, ChildAddActivity.class).putExtra("activityTitle", "留守儿童登记");
        ChildAddActivity add = Robolectric.buildActivity(ChildAddActivity.class, intent).setup().get();
        add.findViewById(R.id.pcs_layout).performClick();
        // Choosing a station depends on the home address, and choosing an officer depends on the
        // station; each refuses with a toast until its prerequisite is set.
        assertEquals("选择家庭住址", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.police_select).performClick();
        assertEquals("请先选择派出所", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_commit).performClick();
        // Submit checks name, then ID card, then sex; each press shows one toast and stops at the
        // first empty field.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.child_name, "郭小弟");
        add.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.child_sfz, AuthFixture.idCard());
        add.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        View guardian = TestScreens.row((com.dordator.android.weight.listViews.RecyclerView) add.findViewById(R.id.recyclerView), 0);
        guardian.findViewById(R.id.delete).performClick();
        // The form keeps at least one guardian row, so deleting the only one is refused.
        assertEquals("最少有一个监护人", ShadowToast.getTextOfLatestToast());

        // Any id serves here, because only the field checks are exercised.
        Intent visitIntent = new Intent(app, ChildVisitAddActivity.class).putExtra("id", "no-child");
        ChildVisitAddActivity visit = Robolectric.buildActivity(ChildVisitAddActivity.class, visitIntent).setup().get();
        visit.findViewById(R.id.commit).performClick();
        assertEquals("请输入父母联系方式", ShadowToast.getTextOfLatestToast());
        // Five digits pass the presence check but fail the phone-format check that follows it.
        fill(visit, R.id.parent_tel, "12345");
        visit.findViewById(R.id.commit).performClick();
        assertEquals("父母联系方式格式不正确", ShadowToast.getTextOfLatestToast());
        fill(visit, R.id.parent_tel, "13711112222");
        visit.findViewById(R.id.commit).performClick();
        assertEquals("请输入父母务工地点", ShadowToast.getTextOfLatestToast());
        // No submit passed every check, so the visit form stays open.
        assertFalse(visit.isFinishing());
    }
}
