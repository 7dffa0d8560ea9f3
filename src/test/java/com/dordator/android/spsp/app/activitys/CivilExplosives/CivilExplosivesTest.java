package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.ShebaoListActivity;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.next;
import static com.dordator.android.spsp.app.activitys.CivilExplosives.BlastFixture.open;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 民爆物品购买运输：单位经涉爆单位菜单申请（换公安局、派出所，申请表照片）、修改，列表显示；
 * 警察经涉爆单位监管逐级审查、审核、审批、打证，单位看到各级结果；退件；申请表的检查
 */
@RunWith(RobolectricTestRunner.class)
public class CivilExplosivesTest {

    static {
        StandIn.start();
    }

    @Test
    public void companyAppliesAndEditsThenPoliceReviewsEveryStage() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        // Type 0 opens the company menu; the hub's first entry leads to this company's application
        // list.
        ShebaoListActivity hub = BlastFixture.openMenu("涉爆单位", 0);
        hub.findViewById(R.id.linCrow1).performClick();
        Intent listIntent = next(hub, CivilExplosivesListActivity.class);
        // This extra limits the list to the signed-in owner's company.
        assertEquals(owner.getJSONObject("company").getString("id"), listIntent.getStringExtra("enterpriseRefId"));
        CivilExplosivesListActivity list = open(CivilExplosivesListActivity.class, listIntent);
        shadowOf(list).clickMenuItem(R.id.tb_add);
        CivilExplosivesAddActivity add = open(CivilExplosivesAddActivity.class, next(list, CivilExplosivesAddActivity.class));

        // 单位资料预填，公安局、派出所为单位所属的；换公安局后派出所清空，再选该局的派出所
        StandIn.await(() -> name.equals(text(add, R.id.company_name)));
        assertEquals("张法人", text(add, R.id.apply_name));
        assertEquals("合肥市公安局蜀山分局", text(add, R.id.police));
        assertEquals("三里庵派出所", text(add, R.id.pcs));
        TestScreens.choose(add, R.id.police, AllPoliceSelectActivity.class, "合肥市公安局庐阳分局");
        // Picking another bureau clears the station, because the old station belongs to the old
        // bureau.
        assertEquals("", text(add, R.id.pcs));
        TestScreens.choose(add, R.id.pcs, PcsSlelctActivity.class, "双岗派出所");
        BlastFixture.addPhoto(add, R.id.addBtn, (RecyclerView) add.findViewById(R.id.recyclerview));
        ((EditText) add.findViewById(R.id.lg_buy)).setText("200");
        ((EditText) add.findViewById(R.id.zy_buy)).setText("50");
        add.findViewById(R.id.commit).performClick();
        // The success message is kept so that its application number can be matched against the
        // stored record.
        String message = BlastFixture.confirm("您的申报已成功");
        JSONObject saved = BlastFixture.application("civil", owner);
        assertTrue(message.endsWith("申报号" + saved.getString("mbCode")));
        assertTrue(add.isFinishing());
        // The stored values are codes for the chosen bureau and station, not their display names.
        assertEquals("340103", saved.getString("gaj"));
        assertEquals("pcs-340103002", saved.getString("pcs"));
        assertEquals("200", saved.getString("capnum"));
        assertEquals("50", saved.getString("expnum"));
        assertFalse(saved.containsKey("slyynum"));
        // The photo is stored as a single uploaded file path.
        assertTrue(saved.getString("images").matches("upload/\\w+\\.png"));
        assertEquals("待审查", saved.getString("statusName"));

        // 列表显示；尚未审查的可修改
        CivilExplosivesListActivity list2 = open(CivilExplosivesListActivity.class, listIntent);
        View row = BlastFixture.rowWith((RecyclerView) list2.findViewById(R.id.recyclerView), name);
        assertTrue(TestScreens.withText(row, "待审查") != null);
        // The edit link is offered while the application is still waiting for its first review.
        row.findViewById(R.id.tv_link).performClick();
        Intent editIntent = next(list2, CivilExplosivesAddActivity.class);
        assertEquals(saved.getString("id"), editIntent.getStringExtra("id"));
        CivilExplosivesAddActivity edit = open(CivilExplosivesAddActivity.class, editIntent);
        // The edit form loads the saved values before they can be changed.
        StandIn.await(() -> "200".equals(text(edit, R.id.lg_buy)));
        assertEquals("双岗派出所", text(edit, R.id.pcs));
        ((EditText) edit.findViewById(R.id.zy_buy)).setText("80");
        // An edit is saved with the next button, which closes the form and shows a toast on
        // success.
        edit.findViewById(R.id.next).performClick();
        StandIn.await(edit::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // application still finds exactly one record, so the edit updated the record instead of
        // adding a second one.
        assertEquals("80", BlastFixture.application("civil", owner).getString("expnum"));

        // 警察逐级审查、审核、审批（经审核页填写意见），最后打证
        BlastFixture.police();
        // Type 2 opens the police menu.
        ShebaoListActivity gaHub = BlastFixture.openMenu("涉爆单位监管", 2);
        gaHub.findViewById(R.id.linCrow1).performClick();
        GaCivilExplosivesListActivity gaList = open(GaCivilExplosivesListActivity.class, next(gaHub, GaCivilExplosivesListActivity.class));
        BlastFixture.rowWith((RecyclerView) gaList.findViewById(R.id.recyclerView), name).performClick();
        Intent detailIntent = next(gaList, CivilExplosivesDetailActivity.class);
        // The police list opens the detail screen with type 2, which the return test copies when
        // it opens the detail directly.
        assertEquals(2, detailIntent.getIntExtra("type", 0));
        // Each pass reopens the detail screen, because its action button changes after every
        // stage; the button must read the stage name followed by the pass text before it is
        // pressed.
        String[] stages = {"审查", "审核", "审批"};
        for (int i = 0; i < stages.length; i++) {
            CivilExplosivesDetailActivity detail = open(CivilExplosivesDetailActivity.class, detailIntent);
            String pass = stages[i] + "通过";
            StandIn.await(() -> pass.equals(text(detail, R.id.check)));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_commit).getVisibility());
            detail.findViewById(R.id.check).performClick();
            Intent checkIntent = next(detail, CivilCheckActivity.class);
            // The check screen's title is the name of the current stage.
            assertEquals(stages[i], checkIntent.getStringExtra("activityTitle"));
            CivilCheckActivity check = open(CivilCheckActivity.class, checkIntent);
            StandIn.await(() -> text(check, R.id.apply_id).startsWith("申报号："));
            check.findViewById(R.id.check).performClick();
            StandIn.await(check::isFinishing);
            assertEquals(stages[i] + "成功！", ShadowToast.getTextOfLatestToast());
            // The check screen hands check=true back to the detail screen that opened it.
            assertTrue(shadowOf(check).getResultIntent().getBooleanExtra("check", false));
        }
        // After the third stage, the same button offers certificate issue.
        CivilExplosivesDetailActivity last = open(CivilExplosivesDetailActivity.class, detailIntent);
        StandIn.await(() -> "打证".equals(text(last, R.id.check)));
        last.findViewById(R.id.check).performClick();
        StandIn.await(last::isFinishing);
        assertEquals("打证成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已打证", BlastFixture.application("civil", owner).getString("statusName"));

        // 单位在列表和详情中看到结果和四级审核记录
        BlastFixture.logIn(owner);
        CivilExplosivesListActivity list3 = open(CivilExplosivesListActivity.class, listIntent);
        View done = BlastFixture.rowWith((RecyclerView) list3.findViewById(R.id.recyclerView), name);
        assertTrue(TestScreens.withText(done, "已打证") != null);
        // An issued application no longer offers editing.
        assertEquals(View.GONE, done.findViewById(R.id.tv_link).getVisibility());
        done.performClick();
        Intent mine = next(list3, CivilExplosivesDetailActivity.class);
        CivilExplosivesDetailActivity detail = open(CivilExplosivesDetailActivity.class, mine);
        RecyclerView audits = detail.findViewById(R.id.recyclerView);
        // Four audit rows are expected: one for each of the three review stages and one for the
        // issue step.
        StandIn.await(() -> BlastFixture.count(audits) == 4);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sp).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_commit).getVisibility());
        // The test never typed an opinion, so the text in row 0 comes from the check screen's
        // default.
        assertTrue(TestScreens.withText(TestScreens.row(audits, 0), "审查意见：已审查，请治安大队审核") != null);
    }

    @Test
    public void returnNeedsAnOpinionAndTheCompanyMayEditAgain() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        String image = TestScreens.upload(TestScreens.png(8, 8, 0x336699));
        // Created through the API instead of the form, with a single amount and a pre-uploaded
        // image, so that the test starts directly at the review step.
        JSONObject applied = BlastFixture.call(owner, "civil/add", "comname", name, "username", "张法人", "tel", owner.getString("mobile"),
                "gaj", "340104", "pcs", "pcs-340104001", "images", image, "capnum", "10",
                "enterpriseRefId", owner.getJSONObject("company").getString("id"));

        BlastFixture.police();
        // 像公安列表那样打开详情
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), CivilExplosivesDetailActivity.class)
                .putExtra("id", applied.getString("id")).putExtra("type", 2).putExtra("selectId", "3");
        CivilExplosivesDetailActivity detail = open(CivilExplosivesDetailActivity.class, detailIntent);
        // For a new application, the return button reads the first stage's not-passed text.
        StandIn.await(() -> "审查不通过".equals(text(detail, R.id.reback)));
        detail.findViewById(R.id.reback).performClick();
        CivilCheckActivity check = open(CivilCheckActivity.class, next(detail, CivilCheckActivity.class));
        StandIn.await(() -> text(check, R.id.apply_id).startsWith("申报号："));
        assertEquals("审查不通过", text(check, R.id.check));
        // The ll_next section is hidden on a return.
        assertEquals(View.GONE, check.findViewById(R.id.ll_next).getVisibility());
        EditText idea = check.findViewById(R.id.idea);
        // The opinion field starts with default text, so the empty case has to be set up by hand.
        assertEquals("资料不全，请重新提交", idea.getText().toString());
        // A single space counts as no opinion and is refused with a toast.
        idea.setText(" ");
        check.findViewById(R.id.check).performClick();
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        idea.setText("申请表不清晰，请重新上传");
        check.findViewById(R.id.check).performClick();
        StandIn.await(check::isFinishing);
        assertEquals("退件成功！", ShadowToast.getTextOfLatestToast());

        BlastFixture.logIn(owner);
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), CivilExplosivesListActivity.class)
                .putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id"));
        CivilExplosivesListActivity list = open(CivilExplosivesListActivity.class, listIntent);
        // The row is found by its status text rather than by the unit name.
        View row = BlastFixture.rowWith((RecyclerView) list.findViewById(R.id.recyclerView), "已退件");
        // A returned application offers the edit link again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_link).getVisibility());
        JSONObject returned = BlastFixture.application("civil", owner);
        // The stored status after a return; the test fixes its value as 6.
        assertEquals(6, returned.getIntValue("status"));
    }

    /**
     * The form's checks run in a fixed order: station, photo, amount format, then at least one
     * amount; each press stops at the first failure.
     */
    @Test
    public void applicationFormChecksStationPhotoAndAmounts() throws Exception {
        String name = BlastFixture.unitName();
        JSONObject owner = BlastFixture.blastUnit(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CivilExplosivesAddActivity.class)
                .putExtra("enterpriseRefId", owner.getJSONObject("company").getString("id"));
        CivilExplosivesAddActivity add = open(CivilExplosivesAddActivity.class, intent);
        StandIn.await(() -> name.equals(text(add, R.id.company_name)));
        EditText lg = add.findViewById(R.id.lg_buy);

        // 换了公安局、还没选派出所
        TestScreens.choose(add, R.id.police, AllPoliceSelectActivity.class, "长丰县公安局");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请选择派出所", ShadowToast.getTextOfLatestToast());
        TestScreens.choose(add, R.id.pcs, PcsSlelctActivity.class, "水湖派出所");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请添加购买(运输)爆炸物品申请表照片", ShadowToast.getTextOfLatestToast());
        BlastFixture.addPhoto(add, R.id.addBtn, (RecyclerView) add.findViewById(R.id.recyclerview));
        // A decimal value fails the whole-number check for this amount.
        lg.setText("1.5");
        add.findViewById(R.id.commit).performClick();
        assertEquals("您输入的雷管拟申请数量格式不正确", ShadowToast.getTextOfLatestToast());
        // Clearing the only amount leaves none, which is refused with a toast separate from the
        // format check.
        lg.setText("");
        add.findViewById(R.id.commit).performClick();
        assertEquals("请至少填写一种申请数量!", ShadowToast.getTextOfLatestToast());
        // No failed submit stored anything, so the company still has no application.
        assertEquals(0, TestUsers.post("civil/list", "enterpriseRefId", owner.getJSONObject("company").getString("id"))
                .getJSONArray("data").size());
    }
}
