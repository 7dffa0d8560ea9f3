/*
 * Exercises the review of a temporary permit (applyType "2"). The test submits an application as
 * an ordinary user through elc/add, opens it as police through open(), reassigns the station with
 * check_modify, and reopens it to confirm the change was stored. On the reopened screen,
 * check_modify leads on to the review. Rejecting without an opinion is refused by a toast; with an
 * opinion the screen finishes, and the server record shows state "5" with the opinion first in its
 * audit list.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.elctronicresidence_check;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 暂住证审核：警察从首页“暂住证审核”点开一份电子暂住证申请，可改派派出所，在页面下方审核；不通过须填意见
 */
@RunWith(RobolectricTestRunner.class)
public class TemporaryPermitCheckTest {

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

    @Test
    public void aChangedStationStaysWithTheApplicationAndRejectingNeedsAnOpinion() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "pass1234");
        // Two small distinct PNGs are uploaded, and their returned references are joined with a
        // comma as the "idCardImg" value.
        String front = TestScreens.upload(TestScreens.png(8, 8, 0x3366cc));
        String back = TestScreens.upload(TestScreens.png(8, 8, 0xcc6633));
        // This local named app is the submitted application record, not the Android Application.
        JSONObject app = HomeFixture.post("elc/add", "token", user.getString("token"), "isSubmit", "true", "sex", "2",
                "linkPhone", user.getString("mobile"), "name", "暂住人甲", "idCard", "340104199001021234", "idCardImg", front + "," + back,
                "nowAddress", "{\"addressName\":\"安徽省,合肥市,包河区\",\"addressCode\":\"340111\",\"addressDetail\":\"望湖路3号\"}",
                "applyType", "2", "xj", "340104", "pcs", "pcs-340104001").getJSONObject("data");

        // 改派派出所：重新打开时显示新派出所
        ElctronicresidenceCheckActivity first = open();
        TestScreens.choose(first, R.id.check_police_station, PoliceSelectActivity.class, "稻香村派出所");
        first.findViewById(R.id.check_modify).performClick();
        // The reassignment is confirmed by polling elc/detail until "pcs" changes from the
        // submitted value to the chosen station's.
        StandIn.await(() -> "pcs-340104002".equals(HomeFixture.post("elc/detail", "id", app.getString("id")).getJSONObject("data").getString("pcs")));
        // The application is reopened from the home menu, so the displayed station comes from the
        // server and not from the first screen's state.
        ElctronicresidenceCheckActivity check = open();
        assertEquals("稻香村派出所", ((TextView) check.findViewById(R.id.check_police_station)).getText().toString());
        // The submitted sex "2" shows as 女, and the comma-joined nowAddress name shows joined
        // without separators.
        assertEquals("女", ((TextView) check.findViewById(R.id.check_sex)).getText().toString());
        assertEquals("安徽省合肥市包河区", ((TextView) check.findViewById(R.id.check_now_address)).getText().toString());
        assertEquals("派出所审核", ((TextView) check.findViewById(R.id.check_shtype)).getText().toString());

        check.findViewById(R.id.check_modify).performClick();
        // The review submit needs the screen's private shenheId, which is fetched asynchronously,
        // so the test waits for it to be set before rejecting.
        StandIn.await(() -> TestScreens.readField(check, "shenheId") != null);
        check.findViewById(R.id.check_no).performClick();
        check.findViewById(R.id.check_sure).performClick();
        // Choosing check_no and confirming with an empty opinion sends nothing and only raises the
        // toast.
        assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.check_opinion)).setText("现居住地址不详");
        check.findViewById(R.id.check_sure).performClick();
        // The screen finishes after the server accepts the rejection, and the success toast
        // follows.
        StandIn.await(check::isFinishing);
        assertEquals("审核完成", ShadowToast.getTextOfLatestToast());

        JSONObject server = HomeFixture.post("elc/detail", "id", app.getString("id")).getJSONObject("data");
        // After rejection the record's state is "5". The first audit entry holds the typed opinion
        // and the reviewing police user.
        assertEquals("5", server.getString("state"));
        JSONObject audit = server.getJSONArray("tfDzjzzAuditOpinionList").getJSONObject(0);
        assertEquals("现居住地址不详", audit.getString("opinion"));
        assertEquals("赵警官", audit.getString("username"));
    }

    /** 以警察账号从首页“暂住证审核”点开暂住人甲的申请 */
    private static ElctronicresidenceCheckActivity open() {
        ElctronicresidenceCheckListActivity list = PoliceHome.start(PoliceHome.openMenu("暂住证审核"));
        HomeFixture.awaitRow(list, R.id.recyclerView, "暂住人甲").performClick();
        // The list starts the review for a result, but only the intent is used here; no result is
        // sent back to the list.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ElctronicresidenceCheckActivity check = Robolectric.buildActivity(ElctronicresidenceCheckActivity.class, started.intent).setup().get();
        // Waiting for the name shows the application detail has loaded.
        StandIn.await(() -> "暂住人甲".equals(((TextView) check.findViewById(R.id.check_name)).getText().toString()));
        return check;
    }
}
