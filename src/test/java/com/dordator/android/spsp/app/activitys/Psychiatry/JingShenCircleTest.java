/*
 * Robolectric tests of the police care circle. The tests cover: reaching the circle from the home
 * menu through the entry screen, registering a patient on the full form, guardian reports and
 * police visits with their histories, and area and type statistics. They also cover name search,
 * today's-state and report/visit drill-downs from city level down to a single record, the field
 * checks of each form, and the gesture lock on entry. Patients and records are mostly created
 * directly on the server with HomeFixture.post. Screens are then opened by starting the intents
 * that the previous screen recorded. Most tests check both what the screens show and what the
 * server returns.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 关爱精神圈（警察，经二级手势）：登记患者、患者详情、监护人上报与民警回访及其历史、圈内统计逐级查看、搜索患者；
 * 各表单自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class JingShenCircleTest {

    static {
        // Runs once, when the class is initialized, before any test.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // 请求答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
    }

    /** 从首页菜单经二级手势打开精神圈（区域管理） */
    private static JingShenCircleActivity openCircle() {
        // The entry screen comes from the home menu item; jing_shen on it leads to the circle.
        WorkCircleListActivity entry = PoliceHome.start(PoliceHome.openMenu("关爱精神圈"));
        entry.findViewById(R.id.jing_shen).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        // In this path the entry starts the circle directly with type 2. The last test covers the
        // case where a circle gesture is saved for the user.
        assertEquals(JingShenCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        return PoliceHome.start(next);
    }

    /** 服务器上登记一位患者（居住在 area 的街道、派出所 station），回答记录 */
    static JSONObject patient(JSONObject police, String name, String area, String station) {
        // The same address JSON is used for both the registered and the living address. The area
        // argument becomes its addressCode.
        String live = "{\"addressCode\":\"" + area + "\",\"addressName\":\"安徽省,合肥市\",\"addressDetail\":\"幸福路1号\"}";
        // AuthFixture.idCard gives a number the form accepts, as
        // registrationFormChecksItsFieldsInOrder shows. The officer's id is sent both as the
        // responsible police and as optUser, and the created record is returned from data.
        return HomeFixture.post("paint/add", "token", police.getString("token"), "patName", name, "idNo", AuthFixture.idCard(), "sex", "2",
                "patState", "1", "perAreaDetail", live, "liveAreaDetail", live, "livePolStation", station, "guardian", "监护人" + name,
                "guardianTel", "13900000000", "police", police.getString("id"), "optUser", police.getString("id")).getJSONObject("data");
    }

    /**
     * Builds the same intent the circle lists use to open a patient's detail, including userType
     * 001.
     */
    private static Intent detailIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), PaintDetailActivity.class)
                .putExtra("activityTitle", "患者详情").putExtra("id", id).putExtra("userType", "001");
    }

    @Test
    public void policeRegistersAPatientWhoseDetailShowsTheRecord() throws Exception {
        // A second certified user, whose id card number is typed first into the guardian id field
        // to check that the form fills in a guardian from it.
        JSONObject other = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "孙某");
        JingShenCircleActivity circle = openCircle();
        // tb_add is a toolbar menu item, so it is clicked through the shadow's clickMenuItem.
        shadowOf(circle).clickMenuItem(R.id.tb_add);
        JingShenAddActivity add = PoliceHome.start(shadowOf(circle).getNextStartedActivity());
        // The add form is pre-filled with the logged-in officer's name.
        assertEquals("赵警官", text(add, R.id.police_name));

        fill(add, R.id.paint_name, "钱患者");
        String idNo = AuthFixture.idCard();
        fill(add, R.id.paint_id_card, idNo);
        // Sex and state are picked from bottom sheets whose options may arrive from the server,
        // hence CareFixture.sheet.
        CareFixture.sheet(add, R.id.paint_sex, "男");
        CareFixture.sheet(add, R.id.paint_state, "基本稳定");
        // The area chooser is walked through province, city, district and street. Each station
        // chooser is used only after its address is set, because the station buttons refuse
        // earlier.
        AuthFixture.chooseArea(add, R.id.paint_hj, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "琥珀街道");
        fill(add, R.id.paint_hj_address, "琥珀路2号");
        TestScreens.choose(add, R.id.paint_hj_pcs, PoliceSelectActivity.class, "琥珀派出所");
        AuthFixture.chooseArea(add, R.id.paint_jz, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        fill(add, R.id.paint_jz_address, "黄山路9号");
        TestScreens.choose(add, R.id.paint_jz_pcs, PoliceSelectActivity.class, "三里庵派出所");
        // 先输成另一位用户的身份证号（带出了他），再改正
        View guardianIdCard = add.findViewById(R.id.paint_guardian_idcard);
        // Moving focus away from the guardian id field triggers the lookup, and the await holds
        // until the guardian name has been filled from the other user.
        guardianIdCard.requestFocus();
        fill(add, R.id.paint_guardian_idcard, other.getString("idCard"));
        add.findViewById(R.id.paint_guardian).requestFocus();
        StandIn.await(() -> !text(add, R.id.paint_guardian).isEmpty());
        guardianIdCard.requestFocus();
        // The number is then replaced with one from AuthFixture.idCard and focus is moved again,
        // so the saved guardianId is expected to be empty below.
        fill(add, R.id.paint_guardian_idcard, AuthFixture.idCard());
        add.findViewById(R.id.paint_guardian).requestFocus();
        // The guardian name is typed after the focus change, so it replaces whatever the lookup
        // filled in.
        fill(add, R.id.paint_guardian, "钱监护");
        fill(add, R.id.paint_relationship, "父子");
        fill(add, R.id.paint_jh_tel, "13912345678");
        fill(add, R.id.paint_cun_sfz, AuthFixture.idCard());
        fill(add, R.id.paint_cun_name, "孙干部");
        fill(add, R.id.paint_cun_tel, "13812345678");
        // The leader is picked on its own list screen, and the picked name must then show in
        // leader_name.
        TestScreens.choose(add, R.id.leader, LeaderListActivity.class, "王警官");
        assertEquals("王警官", text(add, R.id.leader_name));
        add.findViewById(R.id.commit).performClick();
        // 提交时的进度框也是 AlertDialog，等“添加成功”的对话框
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

        // The first server entry for the name must hold the typed id number and sex "1" for the
        // chosen 男, with the chosen station and officers stored as ids.
        JSONObject saved = HomeFixture.post("paint/list", "patName", "钱患者").getJSONArray("data").getJSONObject(0);
        assertEquals(idNo, saved.getString("idNo"));
        assertEquals("1", saved.getString("sex"));
        assertEquals("pcs-340104001", saved.getString("livePolStation"));
        assertEquals("police-0001", saved.getString("leaderUserId"));
        assertEquals("police-0003", saved.getString("police"));
        // guardianId stays empty because the first typed number was replaced; on failure, the
        // assertion message shows the actual value.
        assertTrue(saved.getString("guardianId"), android.text.TextUtils.isEmpty(saved.getString("guardianId")));

        // 不录入肇事信息：进入患者详情
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining makes the form finish and open the detail, and the intent carries the saved
        // patient's server id.
        StandIn.await(add::isFinishing);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(saved.getString("id"), next.getStringExtra("id"));
        PaintDetailActivity detail = PoliceHome.start(next);
        StandIn.await(() -> "钱患者".equals(text(detail, R.id.paint_name)));
        assertEquals("男", text(detail, R.id.paint_sex));
        assertEquals("基本稳定", text(detail, R.id.paint_state));
        assertEquals("琥珀派出所", text(detail, R.id.paint_hj_pcs));
        assertEquals("黄山路9号", text(detail, R.id.paint_jz_address));
        assertEquals("13812345678", text(detail, R.id.paint_cun_tel));
        assertEquals("赵警官", text(detail, R.id.police_name));
        assertEquals("王警官", text(detail, R.id.leader_name));
        // The visit button btn_hf is visible on the detail for this police user.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_hf).getVisibility());
    }

    @Test
    public void guardianReportAndPoliceVisitAreSavedAndListedInTheHistories() {
        JSONObject police = PoliceHome.login();
        // The patient is created on the server, so the test starts directly on the detail screen.
        JSONObject pat = patient(police, "周患者", "340104002", "pcs-340104002");
        PaintDetailActivity detail = PoliceHome.start(detailIntent(pat.getString("id")));
        StandIn.await(() -> "周患者".equals(text(detail, R.id.paint_name)));

        detail.findViewById(R.id.btn_sb).performClick();
        PaintShangBaoActivity report = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        // eat and in_hospital are the choices made on the report form, and the server stores them
        // as medState "1" and inHosTreatState "1".
        report.findViewById(R.id.eat).performClick();
        report.findViewById(R.id.in_hospital).performClick();
        fill(report, R.id.life, "起居正常");
        report.findViewById(R.id.commit).performClick();
        StandIn.await(report::isFinishing);
        // The success toast is checked only after the report form has finished.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject sb = HomeFixture.post("paintShangbao/list", "patId", pat.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("1", sb.getString("medState"));
        assertEquals("1", sb.getString("inHosTreatState"));

        detail.findViewById(R.id.btn_hf).performClick();
        PaintHuiFangActivity visit = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        fill(visit, R.id.ser_address, "工地");
        fill(visit, R.id.hospital_name, "市第四人民医院");
        // These options are clicked before submit; after them the server holds pushPerson "4,6"
        // for the visit.
        for (int id : new int[]{R.id.yibao, R.id.no_dibao, R.id.buzhu, R.id.mz, R.id.jd}) {
            visit.findViewById(id).performClick();
        }
        fill(visit, R.id.mark, "情绪稳定");
        visit.findViewById(R.id.commit).performClick();
        StandIn.await(visit::isFinishing);
        // The visit list is queried with patID, while the report list uses patId.
        JSONObject hf = HomeFixture.post("paintHuifang/list", "patID", pat.getString("id")).getJSONArray("data").getJSONObject(0);
        assertEquals("工地", hf.getString("workPlace"));
        assertEquals("市第四人民医院", hf.getString("hosName"));
        assertEquals("police-0003", hf.getString("optUser"));
        assertEquals("4,6", hf.getString("pushPerson"));

        // 上报历史、回访历史：点开为只读的记录
        detail.findViewById(R.id.sb_list).performClick();
        PaintShangBaoListActivity sbList = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        // History rows are matched by their summary text. The report made above is listed as
        // 在家，正常服药.
        CareFixture.awaitRow(sbList, R.id.recyclerView, "在家，正常服药").performClick();
        PaintShangBaoActivity sbShown = PoliceHome.start(shadowOf(sbList).getNextStartedActivity());
        StandIn.await(() -> "起居正常".equals(text(sbShown, R.id.life)));
        // When opened from history, the form shows the stored values with commit hidden.
        assertEquals(View.GONE, sbShown.findViewById(R.id.commit).getVisibility());

        detail.findViewById(R.id.zs_list).performClick();
        PaintHuiFangListActivity hfList = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        CareFixture.awaitRow(hfList, R.id.recyclerView, "外出务工：工地").performClick();
        PaintHuiFangActivity hfShown = PoliceHome.start(shadowOf(hfList).getNextStartedActivity());
        StandIn.await(() -> "市第四人民医院".equals(text(hfShown, R.id.hospital_name)));
        assertEquals("情绪稳定", text(hfShown, R.id.mark));
        assertEquals(View.GONE, hfShown.findViewById(R.id.commit).getVisibility());

        // 再次回访：表单按上次回访填好，推送对象照样提交
        detail.findViewById(R.id.btn_hf).performClick();
        PaintHuiFangActivity again = PoliceHome.start(shadowOf(detail).getNextStartedActivity());
        // The new visit form is pre-filled from the last visit. Waiting for ser_address ensures
        // the prefill has arrived before the form is submitted unchanged.
        StandIn.await(() -> "工地".equals(text(again, R.id.ser_address)));
        again.findViewById(R.id.commit).performClick();
        StandIn.await(again::isFinishing);
        JSONArray visits = HomeFixture.post("paintHuifang/list", "patID", pat.getString("id")).getJSONArray("data");
        // Two visits now exist and both carry pushPerson "4,6", so submitting a prefilled form
        // keeps the push targets.
        assertEquals(2, visits.size());
        assertEquals("4,6", visits.getJSONObject(0).getString("pushPerson"));
        assertEquals("4,6", visits.getJSONObject(1).getString("pushPerson"));
    }
    /** 点 viewId 直到圈子取到账号级别、打开下一个界面 */
    private static Intent tapWhenLevelKnown(Activity circle, int viewId) {
        // 之前打开过的界面（如二级手势的验证界面）不算
        shadowOf(circle.getApplication()).clearNextStartedActivities();
        // The click happens inside the condition, so it is tried again until one click actually
        // starts a screen. peek leaves the intent in place for getNextStartedActivity to return.
        StandIn.await(() -> {
            circle.findViewById(viewId).performClick();
            return shadowOf(circle).peekNextStartedActivity() != null;
        });
        return shadowOf(circle).getNextStartedActivity();
    }

    /**
     * Text of the TextView with the given id inside a list row.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void circleShowsItsPatientsByAreaAndByTypeAndFindsOneByName() {
        JSONObject police = PoliceHome.login();
        // Two patients in different streets; the area list is then expected to show a 包河区 row with
        // 2 patients.
        patient(police, "吴甲", "340111001", "pcs-340111001");
        patient(police, "吴乙", "340111002", "pcs-340111002");
        JingShenCircleActivity circle = openCircle();
        // The expected total is read from the server's statistic during the test, so patients left
        // by earlier tests do not break the count.
        String all = HomeFixture.post("paintStat/all/get", "token", police.getString("token"), "userType", "001").getString("data");
        StandIn.await(() -> (all + "人").equals(text(circle, R.id.cnt)));

        // 区域分布：包河区 2 人，点开为该区的患者
        circle.findViewById(R.id.ll_area).performClick();
        JingShenAreaActivity areas = PoliceHome.start(shadowOf(circle).getNextStartedActivity());
        // The area row is found by its name, and its subtitle must report 2 patients.
        View baohe = CareFixture.awaitRow(areas, R.id.recyclerView, "包河区");
        assertEquals("患者 2 人", rowText(baohe, R.id.tv_sub));
        baohe.performClick();
        JingShenCircleListActivity inBaohe = PoliceHome.start(shadowOf(areas).getNextStartedActivity());
        // Rows in the patient list show the name and the sex separated by two spaces.
        CareFixture.awaitRow(inBaohe, R.id.recyclerView, "吴甲  女");
        CareFixture.awaitRow(inBaohe, R.id.recyclerView, "吴乙  女").performClick();
        Intent detail = shadowOf(inBaohe).getNextStartedActivity();
        assertEquals(PaintDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Details opened from this list carry userType 001.
        assertEquals("001", detail.getStringExtra("userType"));

        // 类型分布：女性人数与服务器统计相同，点开为女性患者
        circle.findViewById(R.id.ll_type).performClick();
        JingShenTypeActivity types = PoliceHome.start(shadowOf(circle).getNextStartedActivity());
        JSONArray counts = HomeFixture.post("paintStat/type/list", "token", police.getString("token"), "userType", "001").getJSONArray("data");
        // Entry 1 of the server's type counts is the value expected in womenCount, formatted as 女
        // n 人.
        StandIn.await(() -> text(types, R.id.womenCount).equals("女 " + counts.getJSONObject(1).getString("count") + " 人"));
        types.findViewById(R.id.womenCount).performClick();
        JingShenCircleListActivity women = PoliceHome.start(shadowOf(types).getNextStartedActivity());
        CareFixture.awaitRow(women, R.id.recyclerView, "吴甲  女");

        // 搜索患者
        shadowOf(circle).clickMenuItem(R.id.tb_search);
        Intent searchIntent = shadowOf(circle).getNextStartedActivity();
        assertEquals(CommSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        CommSearchActivity search = PoliceHome.start(searchIntent);
        fill(search, R.id.edtKey, "吴乙");
        search.findViewById(R.id.search).performClick();
        // The search result row for the name opens the patient's detail.
        CareFixture.awaitRow(search, R.id.recyclerView, "吴乙").performClick();
        assertEquals(PaintDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysStatesAreDrilledDownFromTheCityToThePatient() {
        JSONObject police = PoliceHome.login();
        JSONObject pat = patient(police, "郑丙", "340103001", "pcs-340103001");
        // One guardian report and one police visit created directly on the server give the count
        // of 1 checked in each column of the city row.
        HomeFixture.post("paintShangbao/add", "patId", pat.getString("id"), "medState", "1", "inHosTreatState", "2", "optUser", "guardian");
        HomeFixture.post("paintHuifang/add", "patID", pat.getString("id"), "workPlace", "码头", "optUser", police.getString("id"));
        JingShenCircleActivity circle = openCircle();

        // Today's-state drill: city list, district, station, officer, then the patient's row, each
        // screen started from a row click.
        PaintTodayStateActivity city = PoliceHome.start(tapWhenLevelKnown(circle, R.id.today_state));
        View luyang = CareFixture.awaitRow(city, R.id.recyclerView, "庐阳区");
        assertEquals("1 人", rowText(luyang, R.id.paint_count));
        assertEquals("1 次", rowText(luyang, R.id.sb));
        assertEquals("1 次", rowText(luyang, R.id.hf));
        // out_work counts the visit that was recorded with a workPlace.
        assertEquals("1 人", rowText(luyang, R.id.out_work));
        luyang.performClick();
        PaintTodayStateActivity2 district = PoliceHome.start(shadowOf(city).getNextStartedActivity());
        CareFixture.awaitRow(district, R.id.recyclerView, "亳州路派出所").performClick();
        PaintTodayStateActivity3 station = PoliceHome.start(shadowOf(district).getNextStartedActivity());
        CareFixture.awaitRow(station, R.id.recyclerView, "赵警官").performClick();
        PaintTodayStateActivity4 officer = PoliceHome.start(shadowOf(station).getNextStartedActivity());
        View row = CareFixture.awaitRow(officer, R.id.recyclerView, "郑丙");
        assertEquals("1 次", rowText(row, R.id.sb));
        row.performClick();
        Intent detail = shadowOf(officer).getNextStartedActivity();
        assertEquals(pat.getString("id"), detail.getStringExtra("id"));
        // A detail opened from this drill-down carries isHide set to true.
        assertTrue(detail.getBooleanExtra("isHide", false));
    }

    @Test
    public void reportsAndVisitsAreCountedLevelByLevelDownToEachRecord() {
        JSONObject police = PoliceHome.login();
        JSONObject pat = patient(police, "冯丁", "340121001", "pcs-340121001");
        // In this test the report carries the workPlace and the visit carries the states, the
        // reverse of the previous test.
        HomeFixture.post("paintShangbao/add", "patId", pat.getString("id"), "workPlace", "工厂", "optUser", "guardian");
        HomeFixture.post("paintHuifang/add", "patID", pat.getString("id"), "medState", "1", "inHosTreatState", "2",
                "accidentPush", "1", "visitAddress", "水湖镇", "optUser", police.getString("id"));
        JingShenCircleActivity circle = openCircle();

        // 监护人上报：市 → 长丰县 → 水湖派出所 → 患者 → 一次上报
        PoliceSbActivity reports = PoliceHome.start(tapWhenLevelKnown(circle, R.id.ll_police_report));
        // The report drill-down screen is titled 监护人上报情况.
        assertEquals("监护人上报情况", reports.getTitle().toString());
        View changfeng = CareFixture.awaitRow(reports, R.id.recyclerView, "长丰县");
        // The 长丰县 row must count the single report created above.
        assertEquals("1 次", rowText(changfeng, R.id.sb_count));
        changfeng.performClick();
        PoliceSbActivity2 county = PoliceHome.start(shadowOf(reports).getNextStartedActivity());
        CareFixture.awaitRow(county, R.id.recyclerView, "水湖派出所").performClick();
        PoliceSbActivity3 station = PoliceHome.start(shadowOf(county).getNextStartedActivity());
        CareFixture.awaitRow(station, R.id.recyclerView, "冯丁").performClick();
        PoliceSbActivity4 patReports = PoliceHome.start(shadowOf(station).getNextStartedActivity());
        // The patient's report list shows the report by its work place, and clicking it opens the
        // report form with an id.
        CareFixture.awaitRow(patReports, R.id.recyclerView, "外出务工：工厂").performClick();
        Intent sb = shadowOf(patReports).getNextStartedActivity();
        assertEquals(PaintShangBaoActivity.class.getName(), sb.getComponent().getClassName());
        assertNotNull(sb.getStringExtra("id"));

        // 民警回访：市 → 长丰县 → 水湖派出所 → 回访民警 → 患者 → 一次回访
        PoliceSbActivity visits = PoliceHome.start(tapWhenLevelKnown(circle, R.id.ll_police_hf));
        CareFixture.awaitRow(visits, R.id.recyclerView, "长丰县").performClick();
        PoliceSbActivity2 county2 = PoliceHome.start(shadowOf(visits).getNextStartedActivity());
        CareFixture.awaitRow(county2, R.id.recyclerView, "水湖派出所").performClick();
        PoliceSbActivity3 station2 = PoliceHome.start(shadowOf(county2).getNextStartedActivity());
        CareFixture.awaitRow(station2, R.id.recyclerView, "赵警官").performClick();
        PoliceHfActivity4 officer = PoliceHome.start(shadowOf(station2).getNextStartedActivity());
        View row = CareFixture.awaitRow(officer, R.id.recyclerView, "冯丁");
        // The officer-level row for the patient counts the one visit in zs.
        assertEquals("1 次", rowText(row, R.id.zs));
        row.performClick();
        PoliceHfActivity5 patVisits = PoliceHome.start(shadowOf(officer).getNextStartedActivity());
        CareFixture.awaitRow(patVisits, R.id.recyclerView, "水湖镇").performClick();
        Intent hf = shadowOf(patVisits).getNextStartedActivity();
        assertEquals(PaintHuiFangActivity.class.getName(), hf.getComponent().getClassName());
        // A visit opened from this drill-down carries isHide set to true.
        assertTrue(hf.getBooleanExtra("isHide", false));
    }

    @Test
    public void registrationFormChecksItsFieldsInOrder() {
        PoliceHome.login();
        // The form is built directly with only a title, so no address or station has been chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JingShenAddActivity.class).putExtra("activityTitle", "添加");
        JingShenAddActivity add = Robolectric.buildActivity(JingShenAddActivity.class, intent).setup().get();
        // Each station button is refused with a toast until its matching address has been chosen.
        add.findViewById(R.id.paint_hj_pcs).performClick();
        assertEquals("请先选择户籍地址", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.paint_jz_pcs).performClick();
        assertEquals("请选择居住地地址", ShadowToast.getTextOfLatestToast());
        // Each commit reports only the first missing or invalid field, in this order: name, id
        // number, id format, sex, then state.
        add.findViewById(R.id.commit).performClick();
        assertEquals("请输入患者姓名", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.paint_name, "王患者");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请输入患者身份证号", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.paint_id_card, "340104199001011234");
        add.findViewById(R.id.commit).performClick();
        // The hard-coded number is rejected as malformed, while the one from AuthFixture.idCard is
        // accepted and the check moves on to sex.
        assertEquals("您输入的患者身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.paint_id_card, AuthFixture.idCard());
        add.findViewById(R.id.commit).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        CareFixture.sheet(add, R.id.paint_sex, "女");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请选择现实状态", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportAndVisitFormsCheckTheStatesTheyNeed() {
        JSONObject police = PoliceHome.login();
        JSONObject pat = patient(police, "陈戊", "340104004", "pcs-340104004");
        Intent sbIntent = new Intent(RuntimeEnvironment.getApplication(), PaintShangBaoActivity.class).putExtra("paint_id", pat.getString("id"));
        // The report form is built with only paint_id, so nothing is selected.
        PaintShangBaoActivity report = Robolectric.buildActivity(PaintShangBaoActivity.class, sbIntent).setup().get();
        report.findViewById(R.id.commit).performClick();
        assertEquals("请选择在家或外出务工其中一种情况", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.eat).performClick();
        report.findViewById(R.id.commit).performClick();
        assertEquals("请选择是否需要入院治疗", ShadowToast.getTextOfLatestToast());
        // With the at-home option chosen, typing a service address is refused with a toast and the
        // field is cleared.
        fill(report, R.id.ser_address, "工地");
        assertEquals("已选择在家的状态,服务处所不可编辑", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(report, R.id.ser_address));

        Intent hfIntent = new Intent(RuntimeEnvironment.getApplication(), PaintHuiFangActivity.class).putExtra("paint_id", pat.getString("id"));
        PaintHuiFangActivity visit = Robolectric.buildActivity(PaintHuiFangActivity.class, hfIntent).setup().get();
        visit.findViewById(R.id.commit).performClick();
        assertEquals("请选择在家或外出务工其中一种情况", ShadowToast.getTextOfLatestToast());
        // On the visit form, typing a service address satisfies the home-or-work check, so the
        // next commit moves on to the treatment choice.
        fill(visit, R.id.ser_address, "工地");
        visit.findViewById(R.id.commit).performClick();
        assertEquals("请选择日常治疗或入院治疗其中一种情况", ShadowToast.getTextOfLatestToast());
        visit.findViewById(R.id.luoshi).performClick();
        visit.findViewById(R.id.commit).performClick();
        // Each click satisfies one more check, in order: treatment, push to the health department,
        // then medical insurance.
        assertEquals("请选择是否与卫生部门互相推送", ShadowToast.getTextOfLatestToast());
        visit.findViewById(R.id.tuisong).performClick();
        visit.findViewById(R.id.commit).performClick();
        assertEquals("请选择有无医保", ShadowToast.getTextOfLatestToast());
        // None of the refused commits reached the server, so the patient still has no visits.
        assertTrue(HomeFixture.post("paintHuifang/list", "patID", pat.getString("id")).getJSONArray("data").isEmpty());
    }
    @Test
    public void circleEntryAsksForTheCircleGestureWhenOneIsSet() {
        JSONObject police = PoliceHome.login();
        // A circle gesture is set by putting jewelryState and jewelryPass into the user JSON and
        // saving it through PreferencesUtil before the entry screen is built.
        police.put("jewelryState", "2");
        police.put("jewelryPass", "2468");
        com.dordator.android.spsp.base.utils.PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication())
                .saveUser(RuntimeEnvironment.getApplication(), police.toJSONString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkCircleListActivity.class).putExtra("type", 2);
        WorkCircleListActivity entry = Robolectric.buildActivity(WorkCircleListActivity.class, intent).setup().get();
        entry.findViewById(R.id.jing_shen).performClick();
        // The entry starts the lock screen for a result, passing the saved pattern as password and
        // "jingshen" as from.
        org.robolectric.shadows.ShadowActivity.IntentForResult lock = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals("2468", lock.intent.getStringExtra("password"));
        assertEquals("jingshen", lock.intent.getStringExtra("from"));
        // Takes the same launch off the plain started-activities queue, so the later checks see
        // only starts made after the result arrives.
        shadowOf(entry).getNextStartedActivity();
        // 未通过时留在入口，通过后进入精神圈
        shadowOf(entry).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        // A cancelled lock result starts nothing.
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
        shadowOf(entry).receiveResult(lock.intent, Activity.RESULT_OK, new Intent());
        // An OK result starts the circle with type 2, the same as the unlocked path in openCircle.
        Intent circle = shadowOf(entry).getNextStartedActivity();
        assertEquals(JingShenCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(2, circle.getIntExtra("type", 0));
    }
}
