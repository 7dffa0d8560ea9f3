/*
 * These Robolectric tests cover two unit-side applications from the same menu slot: a
 * non-commercial blasting permit with ten required photo kinds, and a unit change, where one or
 * more change items are picked in a dialog. The police review each application in its own check
 * screen. Permits need an expert-group photo before approval; changes need a chosen result. The
 * unit then reads each result in its own detail screen. The second test refuses a change and
 * reopens it for editing through the list's link, and the third walks both forms through their
 * field checks in order. Screens pass control through intents captured with next(...), and the
 * local detail helper opens a screen by record id alone.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.tehang.ShebaoListActivity;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.next;
import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.open;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 非营业性爆破作业许可和单位变更：单位经涉爆单位菜单提交两种申请，警察审查（许可须附专家组意见表、
 * 变更须选审核结果），单位在详情中看到结果；变更不通过退回后再修改；两张申请表的检查
 */
@RunWith(RobolectricTestRunner.class)
public class UnprofitTest {

    /** 必须上传的十类照片：添加按钮、列表 */
    private static final int[][] PHOTOS = {
            {R.id.apply_licence, R.id.apply_yyzz_RecyclerView}, {R.id.apply_mining, R.id.apply_ckxkz_RecyclerView},
            {R.id.apply_security, R.id.apply_safe_RecyclerView}, {R.id.apply_technique, R.id.apply_jsfzrzl_RecyclerView},
            {R.id.apply_staff, R.id.apply_bpzyryzl_RecyclerView}, {R.id.apply_ownership, R.id.apply_qszm_RecyclerView},
            {R.id.apply_conclusion, R.id.apply_safe_ysjl_RecyclerView}, {R.id.apply_equipment, R.id.apply_sbylb_RecyclerView},
            {R.id.apply_receipt, R.id.apply_xgfp_RecyclerView}, {R.id.apply_opinion, R.id.apply_xjgajgbbyjb_RecyclerView}};

    static {
        // Runs once when the class loads, before any test method in this class.
        StandIn.start();
    }

    @Test
    public void companyAppliesForPermitAndUnitChangeAndPoliceReviewsEach() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        ShebaoListActivity hub = BlastFixture.openMenu("涉爆单位", 0);
        // The unit menu's linCrow2 slot leads to the list that holds both permit and change
        // applications.
        hub.findViewById(R.id.linCrow2).performClick();
        // This list intent is reused to open the list twice, so both openings carry the same
        // extras from the hub.
        Intent listIntent = next(hub, CivilUnprofitActivity.class);

        // 许可申请：单位资料预填，填作业地点、传十类照片
        CivilUnprofitActivity list = open(CivilUnprofitActivity.class, listIntent);
        shadowOf(list).clickMenuItem(R.id.tb_apply);
        CivilApplyAddActivity apply = open(CivilApplyAddActivity.class, next(list, CivilApplyAddActivity.class));
        StandIn.await(() -> name.equals(text(apply, R.id.apply_danwei_name)));
        // The address and station are prefilled from the unit's profile; only the work site must
        // be typed in.
        assertEquals("安徽省合肥市蜀山区三里庵街道长江西路1号", text(apply, R.id.apply_danwei_address));
        assertEquals("三里庵派出所", text(apply, R.id.apply_police7));
        ((EditText) apply.findViewById(R.id.apply_zuoye_address)).setText("淮南市八公山区采石场");
        // All ten kinds must be filled before the submit goes through; the third test shows the
        // first missing kind being reported.
        for (int[] photo : PHOTOS) {
            BlastFixture.addPhoto(apply, photo[0], (RecyclerView) apply.findViewById(photo[1]));
        }
        apply.findViewById(R.id.apply_tijiao).performClick();
        BlastFixture.confirm("您的申请已提交至对应业务科室");
        assertTrue(apply.isFinishing());
        JSONObject permit = BlastFixture.application("civilApply", owner);
        assertEquals("淮南市八公山区采石场", permit.getString("zyaddr"));
        // The bureau was not changed, so the default from the unit profile is stored.
        assertEquals("340104", permit.getString("gaj"));
        assertTrue(permit.getString("licence").matches("upload/\\w+\\.png"));
        // No optional photos were added, so the other field is stored as an empty string.
        assertEquals("", permit.getString("other"));

        // 单位变更：选变更单位名称，填新名称，附随材料
        shadowOf(list).clickMenuItem(R.id.tb_change);
        // The controller is kept so the test can pause and resume this screen below.
        ActivityController<UnprofitAddActivity> changeController = Robolectric.buildActivity(UnprofitAddActivity.class, next(list, UnprofitAddActivity.class)).setup();
        UnprofitAddActivity change = changeController.get();
        StandIn.await(() -> name.equals(text(change, R.id.unprofit_danwei_name)));
        // 改选公安局、派出所：回到本界面时重新取单位资料，不改掉所选
        TestScreens.choose(change, R.id.layout_police, SelectPoliceActivity.class, "长丰县公安局");
        TestScreens.choose(change, R.id.layout_police_station,
                com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceSubstationActivity.class, "庄墓派出所");
        // Resuming the screen reloads the unit data. settleRequests lets that reload finish, and
        // the station picked above must survive it.
        changeController.pause().resume();
        StandIn.settleRequests();
        assertEquals("庄墓派出所", text(change, R.id.unprofit_police_station));
        // The change-item dialog uses bg_company_name to select a unit-name change and bg_shure to
        // confirm. Confirming reveals that item's old and new fields.
        change.findViewById(R.id.item_bg).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bg_company_name).performClick();
        sheet.findViewById(R.id.bg_shure).performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.layout_danwei_name).getVisibility());
        assertEquals(name, text(change, R.id.unprofit_old_danwei_name));
        ((EditText) change.findViewById(R.id.unprofit_new_danwei_name)).setText("淮南新源爆破有限公司");
        BlastFixture.addPhoto(change, R.id.layout_add, (RecyclerView) change.findViewById(R.id.unprofit_fsclRecyclerView));
        change.findViewById(R.id.unprofit_tijiao).performClick();
        BlastFixture.confirm("您的申请已提交至对应业务科室审查中");
        // Only the name item was chosen, so comNameN carries the new name and the unchanged items,
        // such as userNameN, are stored empty.
        JSONObject unitChange = BlastFixture.application("civilBg", owner);
        assertEquals(name, unitChange.getString("comName"));
        assertEquals("淮南新源爆破有限公司", unitChange.getString("comNameN"));
        assertEquals("", unitChange.getString("userNameN"));
        // The bureau and station picked on this screen are stored as codes in gaj and pcs.
        assertEquals("340121", unitChange.getString("gaj"));
        assertEquals("pcs-340121002", unitChange.getString("pcs"));
        CivilUnprofitActivity list2 = open(CivilUnprofitActivity.class, listIntent);
        // Both records sit in the one list. Each row is found by its kind prefix followed by the
        // unit name.
        BlastFixture.rowWith((RecyclerView) list2.findViewById(R.id.recyclerView), "单位变更：" + name);
        BlastFixture.rowWith((RecyclerView) list2.findViewById(R.id.recyclerView), "许可申请：" + name);

        // 警察审查许可申请：通过须附专家组意见表
        BlastFixture.police();
        ShebaoListActivity gaHub = BlastFixture.openMenu("涉爆单位监管", 2);
        gaHub.findViewById(R.id.linCrow2).performClick();
        // This police-list intent is reused to reach the second record after the first check
        // screen closes.
        Intent gaIntent = next(gaHub, GaCivilListActivity.class);
        GaCivilListActivity gaList = open(GaCivilListActivity.class, gaIntent);
        BlastFixture.rowWith((RecyclerView) gaList.findViewById(R.id.recyclerView), "许可申请：" + name).performClick();
        GaCivilApplyCheckActivity check = open(GaCivilApplyCheckActivity.class, next(gaList, GaCivilApplyCheckActivity.class));
        StandIn.await(() -> "审   查".equals(text(check, R.id.apply_commit)));
        assertEquals("王警官", text(check, R.id.txt_shenhe_person));
        assertEquals("淮南市八公山区采石场", text(check, R.id.check_apply_zuoye_address));
        // Approving a permit needs at least one expert-group opinion photo, which the check screen
        // adds on its own add button.
        check.findViewById(R.id.apply_commit).performClick();
        assertEquals("请至少上传一张专家组意见表图片", ShadowToast.getTextOfLatestToast());
        BlastFixture.addPhoto(check, R.id.add14, (RecyclerView) check.findViewById(R.id.zjzyj_recyclerview));
        check.findViewById(R.id.apply_commit).performClick();
        StandIn.await(check::isFinishing);
        assertEquals("已审查", ShadowToast.getTextOfLatestToast());
        // Passing the first check moves the permit's stored status on to the next stage.
        assertEquals("待审核", BlastFixture.application("civilApply", owner).getString("statusName"));

        // 警察审查单位变更：须先选审核结果
        GaCivilListActivity gaList2 = open(GaCivilListActivity.class, gaIntent);
        BlastFixture.rowWith((RecyclerView) gaList2.findViewById(R.id.recyclerView), "单位变更：" + name).performClick();
        GaCivilBgCheckActivity bgCheck = open(GaCivilBgCheckActivity.class, next(gaList2, GaCivilBgCheckActivity.class));
        StandIn.await(() -> "审   查".equals(text(bgCheck, R.id.bg_commit)));
        assertEquals("淮南新源爆破有限公司", text(bgCheck, R.id.unprofit_new_danwei_name_check));
        // A change check cannot be committed until a result is chosen in the dialog.
        bgCheck.findViewById(R.id.bg_commit).performClick();
        assertEquals("请选择审核结果", ShadowToast.getTextOfLatestToast());
        bgCheck.findViewById(R.id.bg_result).performClick();
        // spinner_city is the other choice in the same result sheet that offers refusal. After it,
        // the commit goes through.
        ShadowDialog.getLatestDialog().findViewById(R.id.spinner_city).performClick();
        bgCheck.findViewById(R.id.bg_commit).performClick();
        StandIn.await(bgCheck::isFinishing);
        assertEquals("已审查", ShadowToast.getTextOfLatestToast());

        // 单位在两份详情中看到审查结果
        BlastFixture.logIn(owner);
        // Both details are opened by record id, as a message would open them, after switching back
        // to the unit.
        CivilApplyDetailActivity permitDetail = open(CivilApplyDetailActivity.class, detail(CivilApplyDetailActivity.class, permit));
        RecyclerView audits = permitDetail.findViewById(R.id.auditRecyclerView);
        StandIn.await(() -> BlastFixture.count(audits) == 1);
        assertTrue(text(permitDetail, R.id.tv_status).startsWith("待审核"));
        // All ten photo kinds appear in the permit detail's image list.
        assertEquals(10, BlastFixture.count((RecyclerView) permitDetail.findViewById(R.id.imageRecyclerView)));
        assertNotNull(TestScreens.withText(TestScreens.row(audits, 0), "意见：审查通过，拟提交支队领导审核！"));
        UnprofitDetailActivity changeDetail = open(UnprofitDetailActivity.class, detail(UnprofitDetailActivity.class, unitChange));
        StandIn.await(() -> "淮南新源爆破有限公司".equals(text(changeDetail, R.id.bg_detail_new_danwei_name)));
        assertTrue(text(changeDetail, R.id.tv_status).startsWith("待审核"));
        assertEquals(name, text(changeDetail, R.id.bg_detail_old_danwei_name));
    }

    @Test
    public void refusedUnitChangeIsReturnedForEditing() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        String image = TestScreens.upload(TestScreens.png(8, 8, 0x339966));
        // The change is created directly through civilBg/add. Only userNameN carries a new value,
        // so the later edit screen should show the legal-person item.
        JSONObject applied = BlastFixture.call(owner, "civilBg/add", "comName", name, "comNameN", "", "userName", "张法人",
                "userNameN", "李新", "projectName", "", "projectNameN", "", "comAddr", "", "comAddrN", "", "gaj", "340104",
                "pcs", "pcs-340104001", "material", image, "enterpriseRefId", owner.getJSONObject("company").getString("id"));

        BlastFixture.police();
        GaCivilBgCheckActivity check = open(GaCivilBgCheckActivity.class, detail(GaCivilBgCheckActivity.class, applied));
        StandIn.await(() -> "审   查".equals(text(check, R.id.bg_commit)));
        check.findViewById(R.id.bg_result).performClick();
        // Choosing refusal prefills a default opinion, so the commit goes through without typing
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.spinner_nocity).performClick();
        assertEquals("不同意，请重新提交！", text(check, R.id.bg_shenhe_opinion));
        check.findViewById(R.id.bg_commit).performClick();
        StandIn.await(check::isFinishing);
        // A refused change is stored as returned.
        assertEquals("已退回", BlastFixture.application("civilBg", owner).getString("statusName"));

        // 单位的列表里可修改：带 id 打开变更申请，显示原来填的新法人
        BlastFixture.logIn(owner);
        CivilUnprofitActivity list = open(CivilUnprofitActivity.class, new Intent(RuntimeEnvironment.getApplication(), CivilUnprofitActivity.class)
                .putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id")));
        View row = BlastFixture.rowWith((RecyclerView) list.findViewById(R.id.recyclerView), "已退回");
        // The link on a returned row opens the change screen with that record's id, which the next
        // assertion compares.
        row.findViewById(R.id.tv_link).performClick();
        Intent editIntent = next(list, UnprofitAddActivity.class);
        assertEquals(applied.getString("id"), editIntent.getStringExtra("id"));
        UnprofitAddActivity edit = open(UnprofitAddActivity.class, editIntent);
        StandIn.await(() -> "李新".equals(text(edit, R.id.unprofit_new_faren_name)));
        // Opened with an id, the change screen acts as an edit and relabels its button.
        assertEquals("修   改", text(edit, R.id.unprofit_tijiao));
        // The stored change has a new legal person, so that item's layout is shown again.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_faren_name).getVisibility());
    }

    @Test
    public void applicationFormsCheckAddressStationItemsAndPhotos() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        // One base intent holds the unit's enterpriseRefId, and it is copied with setClass for
        // each of the two forms.
        Intent intent = new Intent().putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id"));
        CivilApplyAddActivity apply = open(CivilApplyAddActivity.class, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), CivilApplyAddActivity.class));
        StandIn.await(() -> name.equals(text(apply, R.id.apply_danwei_name)));
        apply.findViewById(R.id.apply_tijiao).performClick();
        // The permit form checks the work site first, then the station, then the photo kinds in
        // order.
        assertEquals("请输入作业地点", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.apply_zuoye_address)).setText("寿县采石场");
        // 换了公安局，派出所清空
        TestScreens.choose(apply, R.id.apply_police, SelectPoliceActivity.class, "长丰县公安局");
        // Changing the bureau clears the prefilled station, which causes the next error.
        assertEquals("", text(apply, R.id.apply_police7));
        apply.findViewById(R.id.apply_tijiao).performClick();
        assertEquals("请选择派出所", ShadowToast.getTextOfLatestToast());
        TestScreens.choose(apply, R.id.apply_police_chuchu,
                com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceSubstationActivity.class, "庄墓派出所");
        apply.findViewById(R.id.apply_tijiao).performClick();
        assertEquals("请至少上传一张营业执照照片", ShadowToast.getTextOfLatestToast());

        UnprofitAddActivity change = open(UnprofitAddActivity.class, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), UnprofitAddActivity.class));
        StandIn.await(() -> name.equals(text(change, R.id.unprofit_danwei_name)));
        change.findViewById(R.id.unprofit_tijiao).performClick();
        // The change form first requires at least one change item to be picked.
        assertEquals("请选择变更项目", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.item_bg).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // This time bg_company_jsfzr in the dialog picks the technical-lead item, whose new name
        // is then typed in.
        sheet.findViewById(R.id.bg_company_jsfzr).performClick();
        sheet.findViewById(R.id.bg_shure).performClick();
        ((EditText) change.findViewById(R.id.unprofit_new_jsfzr_name)).setText("王技术");
        change.findViewById(R.id.unprofit_tijiao).performClick();
        assertEquals("请至少上传一张附随材料图片", ShadowToast.getTextOfLatestToast());
        // Every submit failed a check, so the unit's civilBg list on the server is still empty.
        assertEquals(0, com.dordator.android.spsp.app.activitys.UserCenter.TestUsers.post("civilBg/list", "enterpriseRefId",
                owner.getJSONObject("company").getString("id")).getJSONArray("data").size());
    }

    /** 像消息、列表那样带 id 打开详情或审核 */
    private static Intent detail(Class<?> screen, JSONObject record) {
        // Only the record id is passed; opening a screen by id is enough for the detail and check
        // screens used in these tests.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", record.getString("id"));
    }
}
