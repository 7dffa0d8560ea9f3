/*
 * These Robolectric tests drive the blasting-work permit screens end to end. In the first test, a
 * unit opens its list from the menu, fills the apply form with bureau, station, project fields and
 * six kinds of photos, submits, and then edits the record. The police side then moves the same
 * record through four check stages, and the unit reads the result in the detail screen. The other
 * two tests create records directly through BlastFixture.call and check the refusal path and the
 * form checks. Each screen is opened with open(...) on the intent that next(...) captured from the
 * screen before it, so control passes screen by screen. BlastFixture.police() and
 * BlastFixture.logIn(owner) switch between the police side and the unit side for the screens
 * opened after them.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.ShebaoListActivity;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.next;
import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.open;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 爆破作业许可：单位经涉爆单位菜单申请（公安局、派出所选择，六类照片）、修改，警察逐级审查、审核、审批、办结，
 * 单位在详情中看到各级结果；审查不通过须有意见、退回；申请和修改界面的检查
 */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

    /**
     * Each row pairs a photo's add button with the RecyclerView that lists the picked photos for
     * that kind. The first test adds all six rows. The third test relies on row 0 being the
     * application-form photo: once that is added, the error moves on to the second kind.
     */
    private static final int[][] PHOTOS = {
            {R.id.profit_apply_blank_select, R.id.profit_apply_blank_RecyclerView},
            {R.id.profit_xianji_ga_select, R.id.profit_xianji_ga_RecyclerView},
            {R.id.profit_heTong_select, R.id.profit_heTong_RecyclerView},
            {R.id.profit_scheme_select, R.id.profit_scheme_RecyclerView},
            {R.id.profit_pinggu_baogao_select, R.id.profit_pinggu_baogao_RecyclerView},
            {R.id.profit_jianli_heTong_select, R.id.profit_jianli_heTong_RecyclerView}};

    static {
        // Runs once when the class loads, before any test method in this class.
        StandIn.start();
    }

    @Test
    public void companyAppliesAndEditsThenPoliceReviewsEveryStage() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        // The hub is opened from the unit-side menu entry at index 0. The police side later uses
        // the supervision entry at index 2.
        ShebaoListActivity hub = BlastFixture.openMenu("涉爆单位", 0);
        hub.findViewById(R.id.linCrow3).performClick();
        // This list intent is kept and reopened at two later steps, so every reopened list carries
        // the same extras the hub put in it.
        Intent listIntent = next(hub, ProfitListActivity.class);
        ProfitListActivity list = open(ProfitListActivity.class, listIntent);
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.id.tb_add);
        // The add screen is reached only through the toolbar's add item, using the intent the list
        // fires.
        ProfitAddActivity add = open(ProfitAddActivity.class, next(list, ProfitAddActivity.class));

        // 单位资料预填；换公安局后派出所清空，再选该局的派出所
        StandIn.await(() -> name.equals(text(add, R.id.profit_danwei_name)));
        // Before any choice is made, the bureau comes from the unit's own profile.
        assertEquals("合肥市公安局蜀山分局", text(add, R.id.profit_police1));
        assertEquals(name, text(add, R.id.profit_item_danwei));
        // Picking a different bureau must clear the station, because a station belongs to one
        // bureau; the next line proves it is empty.
        TestScreens.choose(add, R.id.police1, SelectPoliceActivity.class, "合肥市公安局包河分局");
        assertEquals("", text(add, R.id.profit_police3));
        // The station list offered here belongs to the bureau just chosen.
        TestScreens.choose(add, R.id.police2, SelectPoliceSubstationActivity.class, "望湖派出所");
        fill(add, "巢湖路拆除爆破工程");
        for (int[] photo : PHOTOS) {
            BlastFixture.addPhoto(add, photo[0], (RecyclerView) add.findViewById(photo[1]));
        }
        // Submitting raises a confirmation carrying the message below. After BlastFixture.confirm,
        // the add screen is finishing.
        add.findViewById(R.id.commit_tijiao).performClick();
        BlastFixture.confirm("您的申请已提交至对应业务科室审查中");
        assertTrue(add.isFinishing());
        // The saved record stores the bureau and station as codes in gaj and pcs, not as the names
        // shown on screen.
        JSONObject saved = BlastFixture.application("profit", owner);
        assertEquals("340111", saved.getString("gaj"));
        assertEquals("pcs-340111003", saved.getString("pcs"));
        assertEquals("巢湖路拆除爆破工程", saved.getString("proName"));
        assertEquals(owner.getString("idCard"), saved.getString("idCard"));
        // A jlhtimages value of the form upload/<word>.png shows the last photo kind was uploaded
        // as a file before the record was written.
        assertTrue(saved.getString("jlhtimages").matches("upload/\\w+\\.png"));
        // A new application starts in the first stage's waiting status.
        assertEquals("待审查", saved.getString("statusName"));

        // 列表中修改：公安局、派出所显示名称，重选两张照片后提交
        ProfitListActivity list2 = open(ProfitListActivity.class, listIntent);
        // On the list row, tv_link opens the modify screen, while a click on the row itself opens
        // the detail screen later on.
        BlastFixture.rowWith((RecyclerView) list2.findViewById(R.id.recyclerView), "巢湖路拆除爆破工程").findViewById(R.id.tv_link).performClick();
        ProfitModifyActivity modify = open(ProfitModifyActivity.class, next(list2, ProfitModifyActivity.class));
        StandIn.await(() -> name.equals(text(modify, R.id.profit_modify_danwei_name)));
        // The modify screen turns the stored codes back into names for display.
        assertEquals("合肥市公安局包河分局", text(modify, R.id.profit_modify_police1));
        assertEquals("望湖派出所", text(modify, R.id.profit_modify_police3));
        AuthFixture.pickPhoto(modify, R.id.profit_modify_blank);
        AuthFixture.pickPhoto(modify, R.id.profit_modify_daima);
        ((EditText) modify.findViewById(R.id.profit_modify_item_name)).setText("巢湖路拆除爆破工程二期");
        modify.findViewById(R.id.profit_modify_commit).performClick();
        // Saving uploads the two new photos first, so the test waits for the screen to finish
        // before it reads the toast.
        StandIn.await(modify::isFinishing);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject edited = BlastFixture.application("profit", owner);
        assertEquals("巢湖路拆除爆破工程二期", edited.getString("proName"));
        assertEquals("340111", edited.getString("gaj"));
        // 两张照片作为文件传到服务器，存为新的申请表照片和统一社会信用代码照片
        assertNotEquals(saved.getString("bpzysqimages"), edited.getString("bpzysqimages"));
        assertTrue(edited.getString("bpzyCreditCode").startsWith("upload/"));

        // 警察逐级审查、审核、审批、办结
        BlastFixture.police();
        // The police supervision menu at index 2 uses the same linCrow3 slot to reach the
        // police-side list.
        ShebaoListActivity gaHub = BlastFixture.openMenu("涉爆单位监管", 2);
        gaHub.findViewById(R.id.linCrow3).performClick();
        GaProfitListActivity gaList = open(GaProfitListActivity.class, next(gaHub, GaProfitListActivity.class));
        BlastFixture.rowWith((RecyclerView) gaList.findViewById(R.id.recyclerView), name).performClick();
        // One check intent is captured and reopened for every stage, so each pass opens a fresh
        // check screen for the same record.
        Intent checkIntent = next(gaList, ProfitCheckActivity.class);
        // Each pair holds the button label, spaced as the screen shows it, and the toast that
        // follows that stage's approval.
        String[][] stages = {{"审   查", "已审查"}, {"审   核", "已审核"}, {"审   批", "已审批"}, {"办   结", "已办结"}};
        for (String[] stage : stages) {
            ProfitCheckActivity check = open(ProfitCheckActivity.class, checkIntent);
            // The button shows the current stage's label only after the record loads, so the loop
            // waits for both that label and the button being visible.
            StandIn.await(() -> stage[0].equals(text(check, R.id.btn_check)) && check.findViewById(R.id.btn_check).getVisibility() == View.VISIBLE);
            // This compares array identity, so only the first stage takes the photo branch.
            if (stage == stages[0]) {
                // 审查通过至少要 3 张现场勘验图片
                RecyclerView survey = check.findViewById(R.id.commitProfitRecyclerView);
                // With 0, 1 and then 2 photos, every click is refused with the same toast. The
                // third photo is added at the end of the last pass, so the click after the loop
                // has exactly 3.
                for (int i = 0; i < 3; i++) {
                    check.findViewById(R.id.btn_check).performClick();
                    assertEquals("请至少上传3张现场勘验图片！", ShadowToast.getTextOfLatestToast());
                    BlastFixture.addPhoto(check, R.id.check_profit_add, survey);
                }
            }
            // Approving closes the screen. The next pass reopens it, and the record is then at the
            // next stage.
            check.findViewById(R.id.btn_check).performClick();
            StandIn.await(check::isFinishing);
            assertEquals(stage[1], ShadowToast.getTextOfLatestToast());
        }
        // After all four passes the stored status is the final one.
        assertEquals("已办结", BlastFixture.application("profit", owner).getString("statusName"));

        // 单位在详情中看到结果、六类照片和四级审核
        BlastFixture.logIn(owner);
        ProfitListActivity list3 = open(ProfitListActivity.class, listIntent);
        View row = BlastFixture.rowWith((RecyclerView) list3.findViewById(R.id.recyclerView), "已办结");
        // A finished record has its modify link hidden. The refusal test shows the link visible on
        // a returned record.
        assertEquals(View.GONE, row.findViewById(R.id.tv_link).getVisibility());
        row.performClick();
        ProfitDetailActivity detail = open(ProfitDetailActivity.class, next(list3, ProfitDetailActivity.class));
        RecyclerView audits = detail.findViewById(R.id.auditRecyclerView);
        // The audit list fills in asynchronously and should end with one row for each of the four
        // stages.
        StandIn.await(() -> BlastFixture.count(audits) == 4);
        assertTrue(text(detail, R.id.tv_status).startsWith("已办结"));
        assertEquals("巢湖路拆除爆破工程二期", text(detail, R.id.profit_detail_item_name));
        assertEquals("望湖派出所", text(detail, R.id.profit_detail_police_station));
        // All six photo kinds appear as six entries in the detail's image list.
        assertEquals(6, BlastFixture.count((RecyclerView) detail.findViewById(R.id.imageRecyclerView)));
        // The first audit row carries the reviewer line with the police user's name.
        assertNotNull(TestScreens.withText(TestScreens.row(audits, 0), "审核人：王警官"));
    }

    @Test
    public void refusalNeedsAnOpinionAndReturnsTheApplication() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        // An 8×8 PNG is uploaded once, and its path is reused for all six photo fields of the
        // record created below.
        String image = TestScreens.upload(TestScreens.png(8, 8, 0x996633));
        // The record is created directly through profit/add, skipping the apply screen, so this
        // test covers only the refusal path.
        JSONObject applied = BlastFixture.call(owner, "profit/add", "comName", name, "userName", "张法人", "idCard", owner.getString("idCard"),
                "tel", owner.getString("mobile"), "gaj", "340104", "pcs", "pcs-340104001", "proName", "采石场爆破", "proUrl", "肥西县",
                "sgCompany", name, "pgCompany", "评估所", "jlCompany", "监理公司", "bpzysqimages", image, "xjgabbimages", image,
                "bpzyhtimages", image, "sjsgfaimages", image, "pgbgimages", image, "jlhtimages", image,
                "enterpriseRefId", owner.getJSONObject("company").getString("id"));

        // 像消息那样带 id 打开审核
        BlastFixture.police();
        // The screen is opened with just an id extra, as a message would open it, instead of going
        // through the police list.
        ProfitCheckActivity check = open(ProfitCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfitCheckActivity.class).putExtra("id", applied.getString("id")));
        StandIn.await(() -> "审   查".equals(text(check, R.id.btn_check)));
        assertEquals("王警官", text(check, R.id.person_sh));
        // The result field opens a dialog. spinner_nocity in that dialog selects the refusal.
        check.findViewById(R.id.shenhe_result).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.spinner_nocity).performClick();
        assertEquals("不通过", text(check, R.id.sh_result));
        EditText opinion = check.findViewById(R.id.person_sh_ideas);
        // Choosing refusal prefills a default refusal opinion, so the empty-opinion check can only
        // be reached by clearing it first.
        assertEquals("不同意,请重新提交！", opinion.getText().toString());
        opinion.setText("");
        check.findViewById(R.id.btn_check).performClick();
        // A refusal with an empty opinion is blocked before anything is sent.
        assertEquals("未获取到审查意见", ShadowToast.getTextOfLatestToast());
        opinion.setText("爆破设计方案不完整");
        check.findViewById(R.id.btn_check).performClick();
        // With a real opinion the refusal goes through and the screen closes.
        StandIn.await(check::isFinishing);

        // 退回后单位列表显示，可再修改；详情中是这条不通过的意见
        BlastFixture.logIn(owner);
        // The list is opened directly with the unit's enterpriseRefId extra.
        ProfitListActivity list = open(ProfitListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfitListActivity.class)
                .putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id")));
        View row = BlastFixture.rowWith((RecyclerView) list.findViewById(R.id.recyclerView), "已退回");
        // A returned record keeps its modify link visible so the unit can correct it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_link).getVisibility());
        ProfitDetailActivity detail = open(ProfitDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfitDetailActivity.class).putExtra("id", applied.getString("id")));
        RecyclerView audits = detail.findViewById(R.id.auditRecyclerView);
        // Only one stage ran, so the detail shows a single audit row holding the refusal opinion
        // and a failed result.
        StandIn.await(() -> BlastFixture.count(audits) == 1);
        assertNotNull(TestScreens.withText(TestScreens.row(audits, 0), "意见：爆破设计方案不完整"));
        assertNotNull(TestScreens.withText(TestScreens.row(audits, 0), "未通过"));
    }

    @Test
    public void applyAndEditFormsCheckTheirFields() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        ProfitAddActivity add = open(ProfitAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfitAddActivity.class)
                .putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id")));
        StandIn.await(() -> name.equals(text(add, R.id.profit_danwei_name)));
        // The checks run in a fixed order. The project name comes first, then an address with no
        // emoji, then each photo kind in PHOTOS order, and each click reports only the first
        // failing check.
        add.findViewById(R.id.commit_tijiao).performClick();
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());
        fill(add, "矿山爆破");
        ((EditText) add.findViewById(R.id.profit_item_address)).setText("地址\uD83D\uDE00");
        add.findViewById(R.id.commit_tijiao).performClick();
        assertEquals("项目地址不能输入表情，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.profit_item_address)).setText("淮南市谢家集区");
        add.findViewById(R.id.commit_tijiao).performClick();
        assertEquals("请至少上传一张爆破作业项目许可申请表照片", ShadowToast.getTextOfLatestToast());
        // Adding the first photo kind moves the error on to the second kind.
        BlastFixture.addPhoto(add, PHOTOS[0][0], (RecyclerView) add.findViewById(PHOTOS[0][1]));
        add.findViewById(R.id.commit_tijiao).performClick();
        assertEquals("请至少上传一张县级公安机关报备意见照片", ShadowToast.getTextOfLatestToast());

        String image = TestScreens.upload(TestScreens.png(8, 8, 0x669933));
        // This record holds only the application-form photo and is used to exercise the modify
        // screen's checks.
        JSONObject applied = BlastFixture.call(owner, "profit/add", "comName", name, "userName", "张法人", "idCard", owner.getString("idCard"),
                "tel", owner.getString("mobile"), "gaj", "340104", "pcs", "pcs-340104001", "proName", "矿山爆破", "proUrl", "淮南",
                "sgCompany", name, "pgCompany", "评估所", "jlCompany", "监理公司", "bpzysqimages", image,
                "enterpriseRefId", owner.getJSONObject("company").getString("id"));
        ProfitModifyActivity modify = open(ProfitModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfitModifyActivity.class).putExtra("id", applied.getString("id")));
        StandIn.await(() -> "矿山爆破".equals(text(modify, R.id.profit_modify_item_name)));
        EditText id = modify.findViewById(R.id.profit_modify_faren_ID);
        // This ID number is refused with the ID toast, and the owner's own number is put back
        // afterwards.
        id.setText("340104199001011234");
        modify.findViewById(R.id.profit_modify_commit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        id.setText(owner.getString("idCard"));
        // The save button also runs the photo checks and stops at the application-form image.
        modify.findViewById(R.id.profit_modify_baocun).performClick();
        assertEquals("请至少上传一张爆破作业项目许可申请表图片", ShadowToast.getTextOfLatestToast());
        // Reading the record back through profit/detail shows the project name unchanged, so the
        // failed commit and save wrote nothing.
        assertEquals("矿山爆破", TestUsers.post("profit/detail", "id", applied.getString("id")).getJSONObject("data").getString("proName"));
    }

    /** 填项目名称、地址、评估和监理单位（施工单位已预填） */
    private static void fill(ProfitAddActivity add, String project) {
        ((EditText) add.findViewById(R.id.profit_item_name)).setText(project);
        ((EditText) add.findViewById(R.id.profit_item_address)).setText("合肥市包河区巢湖路1号");
        ((EditText) add.findViewById(R.id.profit_pinggu_danwei)).setText("安徽安评爆破评估所");
        ((EditText) add.findViewById(R.id.profit_jianli_danwei)).setText("合肥建设监理公司");
    }
}
