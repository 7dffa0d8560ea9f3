/*
 * Tests the electronic security-guard card. A certified user applies and sees the pending record
 * without an audit button; a police account audits it; the applicant then opens the issued card. A
 * second test checks the audit inputs and refuses an application, and a third walks the
 * application checks in order. Roles are switched with TestUsers.logIn between steps, so the same
 * detail screen shows different controls depending on who is logged in. openAuth and
 * EleanbaocardAuthScreens tie a detail screen to the audit screen it starts for a result, and
 * submit passes that result back.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.Electronicresidence.ElctronicresidenceNationtype;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PermitFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.dordator.android.spsp.app.activitys.PermitFixture.date;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.PermitFixture.fromMenu;
import static com.dordator.android.spsp.app.activitys.PermitFixture.sheet;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 电子保安证：申请，在我的申请中打开详情，警察审核（保安编号、发证时间）后申请人查看证；审核不通过；各项检查 */
@RunWith(RobolectricTestRunner.class)
public class EleAnBaoCardTest {

    static {
        // Runs once at class load, before any test method and before the app field below is set.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void approvedApplicationShowsTheCard() throws Exception {
        // The name is prefilled from the certified user, so the form waits for it before filling
        // the other fields.
        JSONObject user = AuthFixture.certifiedUser(app, "郑保安");
        EleanbaocardAddActivity add = Robolectric.buildActivity(EleanbaocardAddActivity.class, fromMenu("电子保安证")).setup().get();
        StandIn.await(() -> "郑保安".equals(text(add, R.id.eleanbaoadd_name)));
        AuthFixture.pickPhoto(add, R.id.eleanbaoadd_personpic);
        AuthFixture.pickPhoto(add, R.id.eleanbaoadd_personshochisfz);
        add.findViewById(R.id.eleanbaoadd_sex).performClick();
        sheet("男");
        date(add, R.id.eleanbaoadd_chushengtime, 1990, 1, 15);
        TestScreens.choose(add, R.id.eleanbaoadd_minzu, ElctronicresidenceNationtype.class, "汉族");
        fill(add, R.id.eleanbaoadd_phone, user.getString("mobile"));
        AuthFixture.chooseArea(add, R.id.eleanbaoadd_address, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        fill(add, R.id.eleanbaoadd_detailaddress, "黄山路9号");
        fill(add, R.id.eleanbaoadd_ruzhicompany, "蜀山保安服务公司");
        date(add, R.id.eleanbaoadd_ruzhitime, 2022, 6, 1);
        // The police station is chosen after the area; applicationChecksEachField shows the
        // station picker refuses to open before an area is set.
        TestScreens.choose(add, R.id.eleanbaoadd_suoshucompany, PoliceSelectActivity.class, "三里庵派出所");
        add.findViewById(R.id.seycommit).performClick();
        StandIn.await(add::isFinishing);
        JSONArray mine = HomeFixture.post("elebaoan/list", "userId", user.getString("id")).getJSONArray("data");
        assertEquals(1, mine.size());
        String id = mine.getJSONObject(0).getString("id");
        // A new application is stored with auditState "1" and the orgId of the chosen station.
        assertEquals("1", mine.getJSONObject(0).getString("auditState"));
        assertEquals("pcs-340104001", mine.getJSONObject(0).getString("orgId"));

        // 我的电子保安证：待审核，详情里没有审核按钮
        EleanbaocardListActivity list = Robolectric.buildActivity(EleanbaocardListActivity.class, fromMenu("我的电子保安证")).setup().get();
        // The applicant's own list is opened from its menu entry, and the row is found by the
        // pending label.
        PermitFixture.clickRow(list.findViewById(R.id.recyclerView), "待审核");
        EleanbaocardDetailActivity detail = Robolectric.buildActivity(EleanbaocardDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "汉族".equals(text(detail, R.id.eleanbaodetail_minzu)));
        assertEquals("三里庵派出所", text(detail, R.id.eleanbaodetail_suoshucompany));
        assertEquals("1990-01-15", text(detail, R.id.eleanbaodetailchushengtime));
        // For the applicant, the detail hides the audit button.
        assertEquals(View.GONE, detail.findViewById(R.id.eleanbaodetail_commit).getVisibility());

        // 警察从消息中心打开待审核列表，审核通过
        TestUsers.logIn(app, "police", "police123");
        // The list is opened with the record id, recordType and type extras instead of a menu
        // intent.
        Intent message = new Intent(app, EleanbaocardListActivity.class).putExtra("id", id).putExtra("recordType", "apply").putExtra("type", 1);
        EleanbaocardListActivity pending = Robolectric.buildActivity(EleanbaocardListActivity.class, message).setup().get();
        // The row text is the applicant name and the employer, joined by two spaces.
        PermitFixture.clickRow(pending.findViewById(R.id.recyclerView), "郑保安  蜀山保安服务公司");
        EleanbaocardAuthScreens auth = openAuth(shadowOf(pending).getNextStartedActivity());
        fill(auth.auth, R.id.eleanbaoauth_code, "皖保0001");
        date(auth.auth, R.id.ll_eleanbaoauthtime, 2024, 5, 1);
        auth.submit();
        JSONObject approved = HomeFixture.post("elebaoan/detail", "id", id).getJSONObject("data");
        // After approval the record has auditState "2" and the auditing officer's name.
        assertEquals("2", approved.getString("auditState"));
        assertEquals("王警官", approved.getString("auditorName"));

        // 申请人打开详情，查看电子保安证
        TestUsers.logIn(app, user.getString("mobile"), "pass1234");
        EleanbaocardDetailActivity mineAgain = Robolectric.buildActivity(EleanbaocardDetailActivity.class,
                new Intent(app, EleanbaocardDetailActivity.class).putExtra("id", id)).setup().get();
        // The card entry becomes visible only for an approved record; the refused case below keeps
        // it hidden.
        StandIn.await(() -> mineAgain.findViewById(R.id.ll_anbaopic).getVisibility() == View.VISIBLE);
        assertEquals("审核通过", text(mineAgain, R.id.eleanbaodetail_shenhestate));
        mineAgain.findViewById(R.id.ll_anbaopic).performClick();
        ShoweleanbaoCardActivity card = Robolectric.buildActivity(ShoweleanbaoCardActivity.class, shadowOf(mineAgain).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "皖保0001".equals(text(card, R.id.card_number)));
        assertEquals("郑保安", text(card, R.id.card_name));
        assertEquals("合肥市公安局", text(card, R.id.card_org));
        // The card shows the issue date without zero padding, unlike the birth date on the detail
        // screen.
        assertEquals("2024-5-1", text(card, R.id.card_time));
    }

    @Test
    public void approvalChecksAndRefusal() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(app, "冯保安");
        // The application is posted directly, so the audit checks start without going through the
        // form.
        String id = HomeFixture.post("elebaoan/add", "token", PreferencesUtil.getInstatnce(app).getToken(), "userName", "冯保安",
                "idCard", user.getString("idCard"), "sex", "1", "birthday", "1991-2-3", "nation", "1", "phone", user.getString("mobile"),
                "entryUnit", "包河保安公司", "entryTime", "2023-1-1", "orgId", "pcs-340111001").getJSONObject("data").getString("id");

        TestUsers.logIn(app, "police2", "police123");
        // openAuth is given a detail intent built here, not one started by a list.
        EleanbaocardAuthScreens auth = openAuth(new Intent(app, EleanbaocardDetailActivity.class).putExtra("id", id));
        submitExpecting(auth.auth, R.id.eleanbao_shenpibtn, "请输入保安编号！");
        fill(auth.auth, R.id.eleanbaoauth_code, "皖保0002");
        submitExpecting(auth.auth, R.id.eleanbao_shenpibtn, "请选择发证时间！");
        // Switching to refusal drops the issue-date requirement: the next submit asks for an audit
        // opinion even though no date was set.
        auth.auth.findViewById(R.id.ll_nopass).performClick();
        submitExpecting(auth.auth, R.id.eleanbao_shenpibtn, "请输入审核意见！");
        fill(auth.auth, R.id.eleanbaoauth_yijian, "入职材料不全");
        auth.submit();

        TestUsers.logIn(app, user.getString("mobile"), "pass1234");
        EleanbaocardDetailActivity detail = Robolectric.buildActivity(EleanbaocardDetailActivity.class,
                new Intent(app, EleanbaocardDetailActivity.class).putExtra("id", id)).setup().get();
        StandIn.await(() -> "审核不通过".equals(text(detail, R.id.eleanbaodetail_shenhestate)));
        assertEquals("入职材料不全", text(detail, R.id.eleanbaodetail_shenheyijian));
        // A refused record never shows the card entry.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_anbaopic).getVisibility());
    }

    @Test
    public void applicationChecksEachField() throws Exception {
        AuthFixture.certifiedUser(app, "陈保安");
        EleanbaocardAddActivity add = Robolectric.buildActivity(EleanbaocardAddActivity.class).setup().get();
        StandIn.await(() -> "陈保安".equals(text(add, R.id.eleanbaoadd_name)));
        // The prefilled name is cleared so the first check, an empty name, can be reached.
        fill(add, R.id.eleanbaoadd_name, "");
        submitExpecting(add, R.id.seycommit, "姓名不可为空！");
        fill(add, R.id.eleanbaoadd_name, "陈保安");
        // The prefilled ID number is kept so it can be restored after the invalid one is rejected.
        String idCard = text(add, R.id.eleanbaoadd_sfz);
        fill(add, R.id.eleanbaoadd_sfz, "34010419900101123X");
        submitExpecting(add, R.id.seycommit, "身份证号格式不正确");
        fill(add, R.id.eleanbaoadd_sfz, idCard);
        // From here, each expected message follows the form's check order: photos, sex, birth
        // date, nation, phone, area.
        submitExpecting(add, R.id.seycommit, "请上传本人头像！");
        AuthFixture.pickPhoto(add, R.id.eleanbaoadd_personpic);
        submitExpecting(add, R.id.seycommit, "请上传本人手持身份证照片！");
        AuthFixture.pickPhoto(add, R.id.eleanbaoadd_personshochisfz);
        submitExpecting(add, R.id.seycommit, "性别不可为空！");
        add.findViewById(R.id.eleanbaoadd_sex).performClick();
        sheet("女");
        submitExpecting(add, R.id.seycommit, "出生日期不可为空！");
        date(add, R.id.eleanbaoadd_chushengtime, 1992, 3, 4);
        submitExpecting(add, R.id.seycommit, "民族不可为空！");
        TestScreens.choose(add, R.id.eleanbaoadd_minzu, ElctronicresidenceNationtype.class, "满族");
        submitExpecting(add, R.id.seycommit, "请输入联系电话！");
        fill(add, R.id.eleanbaoadd_phone, "13900005555");
        submitExpecting(add, R.id.seycommit, "请选择地区！");
        // 派出所按地区列出，要先选地区
        submitExpecting(add, R.id.eleanbaoadd_suoshucompany, "请先选择地区！");
    }

    /** 警察打开详情（intent），点审核打开审核界面 */
    private static EleanbaocardAuthScreens openAuth(Intent detailIntent) {
        // The detail shows the audit button only to an auditing account, so the helper waits for
        // it before clicking.
        EleanbaocardDetailActivity detail = Robolectric.buildActivity(EleanbaocardDetailActivity.class, detailIntent).setup().get();
        StandIn.await(() -> detail.findViewById(R.id.eleanbaodetail_commit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.eleanbaodetail_commit).performClick();
        // The audit screen must be started for a result, since submit delivers that result back to
        // the detail.
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EleanbaoCardAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        return new EleanbaocardAuthScreens(detail, started, Robolectric.buildActivity(EleanbaoCardAuthActivity.class, started.intent).setup().get());
    }

    /** 详情与它打开的审核界面：提交后审核界面交回结果，详情随之关闭 */
    private static class EleanbaocardAuthScreens {
        /**
         * The detail that started the audit; submit expects it to finish once the result arrives.
         */
        final Activity detail;
        /**
         * Keeps the request intent that receiveResult needs to route the audit screen's result to
         * the detail.
         */
        final IntentForResult started;
        final EleanbaoCardAuthActivity auth;

        EleanbaocardAuthScreens(Activity detail, IntentForResult started, EleanbaoCardAuthActivity auth) {
            this.detail = detail;
            this.started = started;
            this.auth = auth;
        }

        void submit() {
            // Clicks the audit button, then waits for the audit screen to finish before reading
            // its result intent.
            auth.findViewById(R.id.eleanbao_shenpibtn).performClick();
            StandIn.await(auth::isFinishing);
            shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
            // The detail must close after it receives the audit result.
            assertTrue(detail.isFinishing());
        }
    }
}
