/*
 * Covers the review of a residence permit. apply() submits an employment application (applyType
 * "1") as a new user, and open() reaches it through the police home menu and list. One test
 * reassigns the station within the same bureau, then reopens the application and passes the
 * station review, which requires a permit number in the review dialog. The other moves the
 * application to another bureau, which clears the station and refuses the change until one of the
 * new bureau's stations is chosen. Outcomes are read back from elc/detail.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidencecheck;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CivilExplosives.PcsSlelctActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 居住证审核：警察从首页“居住证审核”点开一份电子居住证申请，改派派出所；派出所审核通过须填居住证编号，之后转县局审核
 */
@RunWith(RobolectricTestRunner.class)
public class ResidencePermitCheckTest {

    static {
        // Runs once when the class loads, before any test in the class runs.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Lets the last request finish and drops home-screen observers before the next test.
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    /** 申请人提交的电子居住证申请（就业，蜀山分局三里庵派出所） */
    private static JSONObject apply(String name) throws Exception {
        // Each call logs in a fresh user with the same password, so each application has its own
        // applicant.
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "pass1234");
        String front = TestScreens.upload(TestScreens.png(8, 8, 0x3366cc));
        String back = TestScreens.upload(TestScreens.png(8, 8, 0xcc6633));
        // nowAddress is sent as a JSON string with comma-joined names. "xj" and "pcs" set the
        // starting bureau and station, which open() later shows as 合肥市公安局蜀山分局 and 三里庵派出所.
        return HomeFixture.post("elc/add", "token", user.getString("token"), "isSubmit", "true", "userRefId", user.getString("id"),
                "name", name, "idCard", "340104199001011234", "residenceAddressCode", "340103",
                "residenceAddressName", "安徽省,合肥市,庐阳区", "residenceAddressDetail", "长江中路1号", "idCardImg", front + "," + back,
                "sex", "1", "linkPhone", user.getString("mobile"),
                "nowAddress", "{\"addressName\":\"安徽省,合肥市,蜀山区\",\"addressCode\":\"340104\",\"addressDetail\":\"黄山路2号\"}",
                "applyType", "1", "jzzType", "1", "dwmc", "合肥某公司", "rssjStr", "2026-1-5", "xj", "340104", "pcs", "pcs-340104001",
                "nation", "1").getJSONObject("data");
    }

    /** 以警察账号打开居住证审核列表，点开 name 的申请 */
    private static ElctronicresidenceCheckActivity open(String name) {
        ElctronicresidenceCheckListActivity list = PoliceHome.start(PoliceHome.openMenu("居住证审核"));
        HomeFixture.awaitRow(list, R.id.recyclerView, name).performClick();
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ElctronicresidenceCheckActivity check = Robolectric.buildActivity(ElctronicresidenceCheckActivity.class, started.intent).setup().get();
        // The name text is awaited because the detail fills in after a server request.
        StandIn.await(() -> name.equals(((TextView) check.findViewById(R.id.check_name)).getText().toString()));
        return check;
    }

    @Test
    public void policeReassignsTheStationThenPassesTheStationReviewWithAPermitNumber() throws Exception {
        JSONObject app = apply("居住人甲");
        ElctronicresidenceCheckActivity check = open("居住人甲");
        // text() reads the view's text as a string, so the header fields can be compared directly.
        assertEquals("派出所审核", text(check, R.id.check_shtype));
        assertEquals("合肥市公安局蜀山分局", text(check, R.id.check_police));
        assertEquals("三里庵派出所", text(check, R.id.check_police_station));
        assertEquals("合肥某公司", text(check, R.id.check_company_name));

        // 改派派出所
        TestScreens.choose(check, R.id.laout_check_police_station, PcsSlelctActivity.class, "稻香村派出所");
        // Once the station is changed, the button reads "修   改". The trim only drops outer
        // whitespace; the inner spaces stay part of the expected text.
        assertEquals("修   改", text(check, R.id.check_modify).trim());
        // With a pending station change, check_modify saves it and finishes the screen instead of
        // opening the review.
        check.findViewById(R.id.check_modify).performClick();
        StandIn.await(check::isFinishing);
        assertEquals("pcs-340104002", HomeFixture.post("elc/detail", "id", app.getString("id")).getJSONObject("data").getString("pcs"));

        // 审核：派出所通过须填居住证编号
        ElctronicresidenceCheckActivity again = open("居住人甲");
        assertEquals("稻香村派出所", text(again, R.id.check_police_station));
        again.findViewById(R.id.check_modify).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // In this station review the dialog's residence-number row is shown, which is why the
        // first confirm is refused.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout_check_residence).getVisibility());
        // The submit needs shenheId, which the screen fetches asynchronously, so the test waits
        // for it before confirming.
        StandIn.await(() -> TestScreens.readField(again, "shenheId") != null);
        sheet.findViewById(R.id.check_sure).performClick();
        assertEquals("请输入居住证编号", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.check_residence_no)).setText("JZZ20260001");
        sheet.findViewById(R.id.check_sure).performClick();
        StandIn.await(again::isFinishing);

        JSONObject server = HomeFixture.post("elc/detail", "id", app.getString("id")).getJSONObject("data");
        // After the station review passes, the record's state is "3", the permit number is stored
        // as "residentNo", and the first audit entry has state "1".
        assertEquals("3", server.getString("state"));
        assertEquals("JZZ20260001", server.getString("residentNo"));
        assertEquals("1", server.getJSONArray("tfDzjzzAuditOpinionList").getJSONObject(0).getString("state"));
    }

    @Test
    public void movingToAnotherBureauNeedsOneOfItsStations() throws Exception {
        JSONObject app = apply("居住人乙");
        ElctronicresidenceCheckActivity check = open("居住人乙");
        // Choosing a bureau from SelectPoliceActivity clears the station text to "" because the
        // old station belongs to the previous bureau.
        TestScreens.choose(check, R.id.layout_check_police, com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceActivity.class,
                "合肥市公安局包河分局");
        assertEquals("", text(check, R.id.check_police_station));
        check.findViewById(R.id.check_modify).performClick();
        // With no station chosen, the change is refused by a toast and the screen stays open.
        assertEquals("请选择派出所", ShadowToast.getTextOfLatestToast());

        TestScreens.choose(check, R.id.laout_check_police_station, PcsSlelctActivity.class, "包公派出所");
        check.findViewById(R.id.check_modify).performClick();
        // Once a station of the new bureau is chosen, the save finishes the screen, and the server
        // names show both the bureau and the station changed.
        StandIn.await(check::isFinishing);
        JSONObject server = HomeFixture.post("elc/detail", "id", app.getString("id")).getJSONObject("data");
        assertEquals("合肥市公安局包河分局", server.getString("xjName"));
        assertEquals("包公派出所", server.getString("pcsName"));
    }

    /** 界面私有字段的值（审核记录 id 由服务器异步取回） */}
