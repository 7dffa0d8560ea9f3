/*
 * Covers the scene-survey flow for a police account, from the survey hub through the
 * base-information form, the photo form, the scene-analysis form and the history list. Most tests
 * seed a base record through baseRecord(), which logs in and posts straight to the server. They
 * then open screens by following the intents that the previous screen started, and check the
 * result against the server through surveys() and post(). setUp finishes every open activity
 * first, because the forms return to the history list or the hub by class name. The token and
 * userId fields are shared state, set only by baseRecord.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.base.AppManager;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 现场勘查：警察从首页“现场勘查”填写基本信息（案件类型、天气、风向），保存后到历史记录；
 * 从勘查首页填现场照片（五组），从历史记录填现场分析（人数、入口“其它”自填、出口），重新打开并修改；各表单的检查
 */
@RunWith(RobolectricTestRunner.class)
public class BriefurveyTest {

    static {
        // Static initializer; it runs once when the class loads, before any test.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // 请求答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
    }

    @Before
    public void setUp() {
        // 表单按类名回到历史记录或勘查首页，先前测试留下的界面不算
        AppManager.getAppManager().finishAllActivity();
    }

    @Test
    public void policeSavesTheBaseInformationFromTheHub() throws Exception {
        // The location is fixed before the form opens; the longitude shown on screen and saved
        // later is 117.25.
        AuthFixture.locateAt(31.86, 117.25);
        Briefurvey_MainActivity hub = PoliceHome.start(PoliceHome.openMenu("现场勘查"));
        hub.findViewById(R.id.briefurvey_main_base).performClick();
        Briefurvey_baseMessageActivity form = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        // The main investigator and the longitude are filled in asynchronously, so the test waits
        // for both before it touches the form.
        StandIn.await(() -> !text(form, R.id.briefrevy_basemessage_zhukan_person).isEmpty()
                && !text(form, R.id.briefrevy_basemessage_jingdu).isEmpty());

        // choose opens the given picker activity and returns the chosen text into the field.
        TestScreens.choose(form, R.id.briefrevy_basemessage_anjiantype, Briefurvey_baseMessage_AnjianType.class, "盗窃");
        TestScreens.choose(form, R.id.briefrevy_basemessage_weather, Briefurvey_baseMessage_Weather.class, "晴");
        TestScreens.choose(form, R.id.briefrevy_basemessage_wind, Briefurvey_baseMessage_Wind.class, "东风");
        assertEquals("盗窃", text(form, R.id.briefrevy_basemessage_anjiantype));
        // Choosing "not a homicide" and "is a criminal case" is saved as isLifeCase "0" and
        // isCriminal "1".
        form.findViewById(R.id.briefrevy_basemessage_nomingan).performClick();
        form.findViewById(R.id.briefrevy_basemessage_isxingan).performClick();
        pickTime(form, R.id.briefrevy_basemessage_anfastartime, 2024, 5, 1, 20, 5);
        // Month and day are not padded here, so 5 and 1 show as "5-1", while the minute 5 shows as
        // "05".
        assertEquals("2024-5-1 20:05", text(form, R.id.briefrevy_basemessage_anfastartime));
        fillTimesAndPeople(form);
        // checkbox1 is saved as protectMeasures "1".
        form.findViewById(R.id.save_methed_checkbox1).performClick();
        form.findViewById(R.id.briefrevy_basemessage_commit).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Intent history = shadowOf(form).getNextStartedActivity();
        assertEquals(Briefurvey_HistoryListActivity.class.getName(), history.getComponent().getClassName());

        // surveys() lists the newest record first, so index 0 is the one just saved.
        JSONObject rec = surveys().getJSONObject(0);
        // The case type is stored both as the code "01" and as its name.
        assertEquals("01", rec.getString("caseType"));
        assertEquals("盗窃", rec.getString("caseTypeName"));
        assertEquals("晴", rec.getString("weatherStateName"));
        assertEquals("东风", rec.getString("windDirectionName"));
        assertEquals("0", rec.getString("isLifeCase"));
        assertEquals("1", rec.getString("isCriminal"));
        assertEquals("1", rec.getString("protectMeasures"));
        assertEquals("117.25", rec.getString("longitude"));
        Briefurvey_HistoryListActivity list = PoliceHome.start(history);
        View row = HomeFixture.awaitRow(list, R.id.recyclerView, "盗窃");
        // The row shows the saved address, so the check only needs it to contain the street part
        // of what was typed.
        assertTrue(((TextView) row.findViewById(R.id.tv_address)).getText().toString().contains("长江西路1号"));
    }

    @Test
    public void photosAndSceneAnalysisAreAddedFromTheHistory() throws Exception {
        // Logs in as the police account and seeds one base record, which is also the most recent
        // one.
        JSONObject base = baseRecord();
        // 勘查首页的现场照片填在最近的一条记录上
        Briefurvey_MainActivity hub = PoliceHome.start(PoliceHome.openMenu("现场勘查"));
        // 照片界面要等最近一条记录取到后才打开；之前打开过的界面（如二级手势的验证界面）不算
        shadowOf(hub.getApplication()).clearNextStartedActivities();
        hub.findViewById(R.id.briefurvey_main_photo).performClick();
        // The photo screen opens only after the latest record has been fetched, so the test waits
        // for the intent to appear.
        StandIn.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent photoIntent = shadowOf(hub).getNextStartedActivity();
        // The hub passes the id of the latest record, which is the seeded one.
        assertEquals(base.getString("id"), photoIntent.getStringExtra("id"));
        Briefurvey_picType_photoActivity photos = PoliceHome.start(photoIntent);
        // Each pair joins a photo grid with its description field; each of the four groups gets
        // one photo and the same description.
        int[][] groups = {{R.id.briefrevy_pictype_photo_fangweigridView, R.id.briefrevy_pictype_photo_fangweides},
                {R.id.briefrevy_pictype_photo_geimaogridView, R.id.briefrevy_pictype_photo_geimaodes},
                {R.id.briefrevy_pictype_photo_zhongdianbuweigridView, R.id.briefrevy_pictype_photo_zhongdianbuweides},
                {R.id.briefrevy_pictype_photo_ximugridView, R.id.briefrevy_pictype_photo_ximudes}};
        for (int[] g : groups) {
            TestScreens.addPhoto(photos, g[0]);
            fill(photos, g[1], "后窗撬痕");
        }
        photos.findViewById(R.id.briefrevy_pictype_photo_commitbtn).performClick();
        StandIn.await(photos::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Briefurvey_HistoryListActivity list = PoliceHome.start(shadowOf(photos).getNextStartedActivity());
        // Photos are queried by infoRefId with dataType "1".
        JSONObject saved = post("tfJakkScenePhotos/query", "infoRefId", base.getString("id"), "dataType", "1");
        assertEquals(1, saved.getJSONArray("positionPhotoList").size());
        assertEquals("后窗撬痕", saved.getJSONArray("detailPhotoList").getJSONObject(0).getString("description"));
        // The list for "other" photos is empty because no group in the loop fills it.
        assertEquals(0, saved.getJSONArray("otherPhotoList").size());
        // The record's state reads "2" once photos are saved.
        assertEquals("2", surveys().getJSONObject(0).getString("state"));

        HomeFixture.awaitRow(list, R.id.recyclerView, "盗窃").findViewById(R.id.tv_analysis).performClick();
        Briefurvey_ScencAnalysisActivity scene = PoliceHome.start(shadowOf(list).getNextStartedActivity());
        // The case nature comes from the base record, so it already reads "盗窃".
        assertEquals("盗窃", text(scene, R.id.briefrevy_scencpic_anjianxingzhi));
        TestScreens.choose(scene, R.id.briefrevy_scencpic_renshuNM, Briefurvey_ScencAnalysis_renshuo.class, "二人");
        TestScreens.choose(scene, R.id.briefrevy_scencpic_zuoanrukou, Briefurvey_ScencAnalysis_Zuoanrukou.class, "其它");
        // Choosing "其它" as the entrance shows the free-text field for it.
        assertEquals(View.VISIBLE, scene.findViewById(R.id.ll_briefrevy_scencpic_zuoanrukou_other).getVisibility());
        fill(scene, R.id.briefrevy_scencpic_zuoanrukou_other, "通风口");
        TestScreens.choose(scene, R.id.briefrevy_scencpic_zuoanchukou, Briefurvey_ScencAnalysis_Zuoanchukou.class, "窗");
        // An ordinary exit such as "窗" keeps the free-text field for the exit hidden.
        assertEquals(View.GONE, scene.findViewById(R.id.ll_briefrevy_scencpic_zuoanchukou_other).getVisibility());
        // baoliu2 is saved as proposalFirst "2", and fangfan5 with describe3 as proposalThird "5"
        // and its content.
        scene.findViewById(R.id.briefrevy_scencpic_baoliu2).performClick();
        scene.findViewById(R.id.briefrevy_scencpic_wind1).performClick();
        scene.findViewById(R.id.briefrevy_scencpic_fangfan5).performClick();
        fill(scene, R.id.describe3, "加装防盗网");
        scene.findViewById(R.id.briefrevy_scencpic_commit).performClick();
        StandIn.await(scene::isFinishing);

        // Analysis is queried by the base record's own id, unlike the photo query, which uses
        // infoRefId.
        JSONObject analysis = post("tfJakkScen/query", "id", base.getString("id"));
        assertEquals("其它", analysis.getString("crimeEntranceStr"));
        assertEquals("通风口", analysis.getString("otherEntrance"));
        assertEquals("窗", analysis.getString("crimeExitStr"));
        assertEquals("二人", analysis.getString("crimeCountStr"));
        assertEquals("2", analysis.getString("proposalFirst"));
        assertEquals("5", analysis.getString("proposalThird"));
        assertEquals("加装防盗网", analysis.getString("proposalThirdContent"));
        // The state moves to "3" once the analysis is saved.
        assertEquals("3", surveys().getJSONObject(0).getString("state"));
    }

    @Test
    public void aSurveyIsReopenedFromTheHistoryAndChanged() throws Exception {
        JSONObject base = baseRecord();
        // Uses the token field that baseRecord has just set. Entrance code "6" is the one that
        // shows as "其它" when the form is reopened below.
        HomeFixture.post("tfJakkScen/save", "token", token, "infoRefId", base.getString("id"), "crimeEntrance", "6", "otherEntrance", "通风口",
                "crimeExit", "2", "crimerCount", "1", "proposalFirst", "1", "proposalFirstContent", "", "proposalSecondContent", "", "proposalThirdContent", "");
        Briefurvey_HistoryListActivity list = history();

        HomeFixture.awaitRow(list, R.id.recyclerView, "盗窃").findViewById(R.id.tv_base).performClick();
        Briefurvey_baseMessageActivity form = PoliceHome.start(shadowOf(list).getNextStartedActivity());
        StandIn.await(() -> "盗窃".equals(text(form, R.id.briefrevy_basemessage_anjiantype)));
        // The stored "2024-5-1 20:05" comes back zero-padded as "2024-05-01 20:05".
        assertEquals("2024-05-01 20:05", text(form, R.id.briefrevy_basemessage_anfastartime));
        assertEquals("晴", text(form, R.id.briefrevy_basemessage_weather));
        fill(form, R.id.briefrevy_basemessage_anfalocation, "长江西路3号");
        form.findViewById(R.id.briefrevy_basemessage_commit).performClick();
        StandIn.await(form::isFinishing);
        JSONObject changed = surveys().getJSONObject(0);
        // Only the address is changed; the state reads "3", since an analysis was already saved
        // above.
        assertEquals("长江西路3号", changed.getString("happenAddress"));
        assertEquals("3", changed.getString("state"));

        HomeFixture.awaitRow(list, R.id.recyclerView, "盗窃").findViewById(R.id.tv_analysis).performClick();
        Briefurvey_ScencAnalysisActivity scene = PoliceHome.start(shadowOf(list).getNextStartedActivity());
        // The waits cover the asynchronous reload of the saved analysis, including the hidden
        // field for the other entrance.
        StandIn.await(() -> "其它".equals(text(scene, R.id.briefrevy_scencpic_zuoanrukou)));
        assertEquals(View.VISIBLE, scene.findViewById(R.id.ll_briefrevy_scencpic_zuoanrukou_other).getVisibility());
        assertEquals("通风口", text(scene, R.id.briefrevy_scencpic_zuoanrukou_other));
        TestScreens.choose(scene, R.id.briefrevy_scencpic_renshuNM, Briefurvey_ScencAnalysis_renshuo.class, "三人");
        scene.findViewById(R.id.briefrevy_scencpic_commit).performClick();
        StandIn.await(scene::isFinishing);
        JSONObject analysis = post("tfJakkScen/query", "id", base.getString("id"));
        assertEquals("三人", analysis.getString("crimeCountStr"));
        // Changing only the number of people keeps the saved other-entrance text.
        assertEquals("通风口", analysis.getString("otherEntrance"));
    }

    @Test
    public void theLocationButtonLocatesAReopenedSurveyAgain() throws Exception {
        JSONObject base = baseRecord();
        // Opens the form straight from an intent with the record id and state 0, without going
        // through the hub.
        Intent edit = new Intent().putExtra("id", base.getString("id")).putExtra("state", 0);
        Briefurvey_baseMessageActivity form = Robolectric.buildActivity(Briefurvey_baseMessageActivity.class, edit).setup().get();
        // The reopened form first shows the longitude stored on the record.
        StandIn.await(() -> "117.25".equals(text(form, R.id.briefrevy_basemessage_jingdu)));
        AuthFixture.locateAt(31.87, 117.26);
        form.findViewById(R.id.img_location).performClick();
        // After a new fix is set, the location button replaces the stored longitude with 117.26.
        StandIn.await(() -> "117.26".equals(text(form, R.id.briefrevy_basemessage_jingdu)));
    }

    @Test
    public void formsCheckTheirFields() throws Exception {
        Briefurvey_MainActivity hub = PoliceHome.start(PoliceHome.openMenu("现场勘查"));
        // The login switches after the hub is already open, so the photo button looks up records
        // for police2, who has none.
        TestUsers.logIn(RuntimeEnvironment.getApplication(), "police2", "police123"); // 还没有勘查记录的警察
        hub.findViewById(R.id.briefurvey_main_photo).performClick();
        StandIn.await(() -> "请先填写基本信息".equals(ShadowToast.getTextOfLatestToast()));

        hub.findViewById(R.id.briefurvey_main_base).performClick();
        Briefurvey_baseMessageActivity form = PoliceHome.start(shadowOf(hub).getNextStartedActivity());
        submitExpecting(form, R.id.briefrevy_basemessage_commit, "请选择案件类型！");
        // The case type is typed directly instead of being picked, which is enough to pass this
        // check.
        fill(form, R.id.briefrevy_basemessage_anjiantype, "抢劫");
        submitExpecting(form, R.id.briefrevy_basemessage_commit, "请选择是否命案！");
        form.findViewById(R.id.briefrevy_basemessage_nomingan).performClick();
        form.findViewById(R.id.briefrevy_basemessage_noxingan).performClick();
        fill(form, R.id.briefrevy_basemessage_anfastartime, "2024-5-2 10:00");
        fill(form, R.id.briefrevy_basemessage_anfaendtime, "2024-5-2 09:00");
        // The start time 10:00 is later than the end time 09:00 on the same day, so the time-order
        // check fires.
        submitExpecting(form, R.id.briefrevy_basemessage_commit, "案发开始时间不能大于结束时间！");

        // Logs back in as police3 and seeds a record for the photo and analysis checks.
        JSONObject base = baseRecord();
        Intent audited = new Intent().putExtra("id", base.getString("id")).putExtra("state", 4);
        Briefurvey_picType_photoActivity photos = Robolectric.buildActivity(Briefurvey_picType_photoActivity.class, audited).setup().get();
        // With the state extra at 4, the photo form refuses to save before it checks anything
        // else.
        submitExpecting(photos, R.id.briefrevy_pictype_photo_commitbtn, "已审核状态不可以修改");
        Intent open = new Intent().putExtra("id", base.getString("id")).putExtra("state", 0);
        photos = Robolectric.buildActivity(Briefurvey_picType_photoActivity.class, open).setup().get();
        submitExpecting(photos, R.id.briefrevy_pictype_photo_commitbtn, "请至少上传一张照片，最多两张！");
        // The same state-0 intent also opens the analysis form.
        Briefurvey_ScencAnalysisActivity scene = Robolectric.buildActivity(Briefurvey_ScencAnalysisActivity.class, open).setup().get();
        scene.findViewById(R.id.briefrevy_scencpic_baoliu3).performClick();
        // Choosing baoliu3 requires re-survey comments, and none are entered.
        submitExpecting(scene, R.id.briefrevy_scencpic_commit, "请输入复勘意见");
    }

    /**
     * Set only by baseRecord; tests that post with the token must call it first.
     */
    private String token;
    private String userId;

    /** 警察（police3）登录后在服务器上存的一条基本信息 */
    private JSONObject baseRecord() {
        // Logs in as police3 each time and keeps the token and id for later posts.
        JSONObject police = PoliceHome.login();
        token = police.getString("token");
        userId = police.getString("id");
        HomeFixture.post("tfJakkBaseInfo/save", "token", token, "optUser", userId, "state", "0", "caseType", "01", "isLifeCase", "0",
                "isCriminal", "1", "happenTime", "2024-5-1 20:05", "happenEndTime", "2024-5-1 22:00", "happenAddress", "长江西路1号",
                "assignOrg", "1", "recvTime", "2024-5-1 22:10", "recvUser", "刘警官", "assignMode", "1", "isAssign", "0", "isReport", "0",
                "handleTime", "2024-5-1 22:15", "inquestTime", "2024-5-2 8:00", "inquestEndTime", "2024-5-2 10:00",
                "inquestAddress", "长江西路1号", "longitude", "117.25", "latitude", "31.86", "protectPerson", "门卫老周",
                "protectOrg", "小区物业", "protectMeasures", "1", "protectTime", "2024-5-1 22:20", "otherProtectMeasures", "",
                "flipDegree", "2", "weatherState", "1", "windDirection", "2", "sunshineCondition", "1", "directUser", "刘警官",
                "primaryInquestUser", "刘警官", "assistInquestUser", "陈警官", "caseDesc", "");
        // Returns the server's copy of the record, which includes the id it was given.
        return surveys().getJSONObject(0);
    }

    /** 从首页“现场勘查”打开历史记录 */
    private static Briefurvey_HistoryListActivity history() {
        // Opens the hub from the home menu and follows the intent started by its history button.
        Briefurvey_MainActivity hub = PoliceHome.start(PoliceHome.openMenu("现场勘查"));
        hub.findViewById(R.id.briefurvey_main_history).performClick();
        return PoliceHome.start(shadowOf(hub).getNextStartedActivity());
    }

    /** 本警察账号的勘查记录，新的在前 */
    private static JSONArray surveys() {
        // Logs in again to get the account id, then lists records by optUser.
        String id = PoliceHome.login().getString("id");
        return HomeFixture.post("tfJakkBaseInfo/list", "optUser", id).getJSONArray("data");
    }

    private static JSONObject post(String path, String... kv) {
        // Unwraps the "data" object from the server reply.
        return HomeFixture.post(path, kv).getJSONObject("data");
    }

    /** 其余时间、地点、人员 */
    private static void fillTimesAndPeople(Briefurvey_baseMessageActivity form) {
        // These times use the zero-padded format, unlike the one picked by pickTime.
        fill(form, R.id.briefrevy_basemessage_anfaendtime, "2024-05-01 22:00");
        fill(form, R.id.briefrevy_basemessage_anfalocation, "合肥市蜀山区长江西路1号");
        fill(form, R.id.briefrevy_basemessage_jiekantime, "2024-05-01 22:10");
        fill(form, R.id.briefrevy_basemessage_chujingtime, "2024-05-01 22:15");
        fill(form, R.id.briefrevy_basemessage_kanyanstarttime, "2024-05-02 08:00");
        fill(form, R.id.briefrevy_basemessage_kanyanendtime, "2024-05-02 10:00");
        fill(form, R.id.briefrevy_basemessage_kanyanaddress, "合肥市蜀山区长江西路1号");
        fill(form, R.id.briefrevy_basemessage_baohupersonname, "门卫老周");
        fill(form, R.id.briefrevy_basemessage_baohupersoncompany, "小区物业");
        fill(form, R.id.briefrevy_basemessage_baohutime, "2024-05-01 22:20");
        fill(form, R.id.briefrevy_basemessage_fandongchengdu, "一般");
        fill(form, R.id.briefrevy_basemessage_light1, "自然光");
        fill(form, R.id.briefrevy_basemessage_xiekan_person, "陈警官");
    }

    /** 点 id 打开时间弹窗（MyDatesPickerDialog），选年、月（1-12）、日、时、分并确定 */
    private static void pickTime(Briefurvey_baseMessageActivity form, int id, int year, int month, int day, int hour, int minute) {
        form.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs pending main-thread work so that the picked time is in the field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
