/*
 * Drives the police-side review of real-name certification through Robolectric screens and then
 * checks the record on the server. openDetail goes from the home menu through the pending list to
 * PersonAuthDetail. Each test then steers either the pass form PersonAuthAgree or the reject
 * dialog, and afterwards reads the user back with AuthFixture.serverUser. tearDown waits out the
 * last progress dialog and drops RefreshSender observers, so replies and refresh messages from one
 * test do not reach the next.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.PersonAuthPend;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.dordator.android.spsp.app.activitys.HomeFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 实名认证审核：警察从首页“实名认证审核”打开待审核列表，点开一条，通过（核定地址与派出所）或不通过（须填意见）
 */
@RunWith(RobolectricTestRunner.class)
public class PersonAuthPendTest {

    static {
        // Runs once when the class loads, before any test in the class builds an activity.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Settle comes first so the last request's reply arrives inside this test; then the
        // observers registered by home screens opened here are removed.
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    /** 以警察账号打开待审核列表，点开 name 的实名认证 */
    private PersonAuthDetail openDetail(PersonAuthPendListActivity[] listOut, String name) {
        // listOut is a one-element array used as an out-parameter, so a caller can keep the list
        // screen as well as the returned detail. The second test passes a throwaway array.
        PersonAuthPendListActivity list = PoliceHome.start(PoliceHome.openMenu("实名认证审核"));
        listOut[0] = list;
        HomeFixture.awaitRow(list, R.id.recyclerView, name).performClick();
        // The row click starts the detail for a result, and its "state" extra is 2 for a pending
        // entry. The detail later hands back 3 after a pass and 4 after a rejection.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PersonAuthDetail.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("state", 0));
        // Robolectric records the start but does not launch the activity, so the detail is built
        // here from the captured intent.
        PersonAuthDetail detail = Robolectric.buildActivity(PersonAuthDetail.class, started.intent).setup().get();
        // The detail fills its fields after an asynchronous load, so the name appearing is taken
        // as the sign that the other fields are ready too.
        StandIn.await(() -> name.equals(((TextView) detail.findViewById(R.id.personauth_name)).getText().toString()));
        return detail;
    }

    @Test
    public void passingACertificationSetsTheAddressStationAndCertifiesTheUser() throws Exception {
        JSONObject user = AuthFixture.pendingUser(app, "审核甲");
        PersonAuthPendListActivity[] list = new PersonAuthPendListActivity[1];
        PersonAuthDetail detail = openDetail(list, "审核甲");
        assertEquals(user.getString("idCard"), ((TextView) detail.findViewById(R.id.personauth_sfz)).getText().toString());
        assertEquals("安徽省合肥市蜀山区黄山路1号", ((TextView) detail.findViewById(R.id.sfz_address)).getText().toString());
        assertEquals("待审核", ((TextView) detail.findViewById(R.id.personauth_state)).getText().toString());

        // Pass opens PersonAuthAgree for a result and passes the area extra "areaid". The full
        // address "安徽省合肥市蜀山区黄山路1号" arrives split: the region part goes to sfz_address and "黄山路1号"
        // goes to detailaddress.
        detail.findViewById(R.id.personauth_pass).performClick();
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PersonAuthAgree.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("340104", started.intent.getStringExtra("areaid"));
        PersonAuthAgree agree = Robolectric.buildActivity(PersonAuthAgree.class, started.intent).setup().get();
        assertEquals("安徽省合肥市蜀山区", ((TextView) agree.findViewById(R.id.sfz_address)).getText().toString());
        assertEquals("黄山路1号", ((EditText) agree.findViewById(R.id.detailaddress)).getText().toString());

        // 未选派出所
        agree.findViewById(R.id.personauth_passcommit).performClick();
        assertEquals("请选择派出所！", ShadowToast.getTextOfLatestToast());
        TestScreens.choose(agree, R.id.police_name, PoliceSelectActivity.class, "稻香村派出所");
        ((EditText) agree.findViewById(R.id.opinion)).setText("信息属实");
        agree.findViewById(R.id.personauth_passcommit).performClick();
        // The agree screen finishes once the server answers, so the test polls instead of checking
        // right away.
        StandIn.await(agree::isFinishing);
        // Results are not delivered automatically, so the agree screen's result intent is fed to
        // the detail by hand. This makes the detail finish with state 3.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(agree).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("state", 0));

        // The server's authState 3 matches the state the detail returned, and the chosen station
        // and opinion are stored on the user.
        JSONObject server = AuthFixture.serverUser(user);
        assertEquals(3, server.getIntValue("authState"));
        assertEquals("稻香村派出所", server.getString("orgName"));
        assertEquals("信息属实", server.getString("authRemark"));
        assertEquals("赵警官", server.getString("auditUserRefId"));
    }

    @Test
    public void rejectingNeedsAReasonAndMarksTheCertificationFailed() throws Exception {
        JSONObject user = AuthFixture.pendingUser(app, "审核乙");
        PersonAuthDetail detail = openDetail(new PersonAuthPendListActivity[1], "审核乙");
        detail.findViewById(R.id.personauth_nopass).performClick();
        // Rejecting opens a dialog instead of a new screen, and the latest dialog is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With an empty opinion nothing is sent; the first click only raises the toast, and the
        // second click, after text is entered, submits.
        sheet.findViewById(R.id.nopass_sure).performClick();
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.opinion)).setText("身份证照片不清晰");
        sheet.findViewById(R.id.nopass_sure).performClick();
        StandIn.await(detail::isFinishing);
        // Rejection finishes the detail directly with state 4, without a result from another
        // screen.
        assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("state", 0));

        JSONObject server = AuthFixture.serverUser(user);
        assertEquals(4, server.getIntValue("authState"));
        assertEquals("身份证照片不清晰", server.getString("authRemark"));
    }

    @Test
    public void passFormWithoutAnAddressAsksForAreaThenDetail() {
        // 身份证地址未能解析时，认证详情只带 id 打开通过界面
        Intent intent = new Intent(app, PersonAuthAgree.class).putExtra("activityTitle", "同意").putExtra("id", "x");
        // Without "areaid" the form starts with an empty address, so the address checks come
        // first.
        PersonAuthAgree agree = Robolectric.buildActivity(PersonAuthAgree.class, intent).setup().get();
        agree.findViewById(R.id.personauth_passcommit).performClick();
        // The checks run in order: the ID-card address is checked before anything else, and the
        // station picker refuses to open until an area is chosen.
        assertEquals("请选择身份证地址！", ShadowToast.getTextOfLatestToast());
        agree.findViewById(R.id.police_name).performClick();
        assertEquals("请先选择地区！", ShadowToast.getTextOfLatestToast());

        // The four chosen levels are joined without separators into the displayed address
        // "安徽省合肥市蜀山区琥珀街道".
        AuthFixture.chooseArea(agree, R.id.sfz_address, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "合肥市", "蜀山区", "琥珀街道");
        assertEquals("安徽省合肥市蜀山区琥珀街道", ((TextView) agree.findViewById(R.id.sfz_address)).getText().toString());
        agree.findViewById(R.id.personauth_passcommit).performClick();
        // Once the area is set, the detail address is the next field checked.
        assertEquals("请输入详细地址！", ShadowToast.getTextOfLatestToast());
        // 选了派出所后改了地区：派出所要按新地区重选
        ((EditText) agree.findViewById(R.id.detailaddress)).setText("黄山路1号");
        TestScreens.choose(agree, R.id.police_name, PoliceSelectActivity.class, "琥珀派出所");
        AuthFixture.chooseArea(agree, R.id.sfz_address, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "合肥市", "包河区", "望湖街道");
        // Changing the area to another district clears the station chosen for the old area, so the
        // commit again asks for a station even though the detail address is filled.
        agree.findViewById(R.id.personauth_passcommit).performClick();
        assertEquals("请选择派出所！", ShadowToast.getTextOfLatestToast());
    }
}
