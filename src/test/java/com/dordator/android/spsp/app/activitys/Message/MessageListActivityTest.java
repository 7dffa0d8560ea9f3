/*
 * Tests the message centre, opened the way the home menu opens it. It covers paging, long-press
 * delete, answering join requests, and tapping each kind of message to open its matching screen
 * with the right extras. Most tests first create server data as one user, such as a shared trip, a
 * company join request or an application, then open the list as the recipient and find the message
 * by its text. message() polls and scrolls until the text appears, and tap() clicks it and checks
 * the started screen's class and title. Tests with a review step switch between the police account
 * and the applicant with police() and back(), so the message that appears depends on who is logged
 * in.
 */
package com.dordator.android.spsp.app.activitys.Message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CarGps.GpsCarLocationActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.CivilApplyDetailActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit.GaCivilApplyCheckActivity;
import com.dordator.android.spsp.app.activitys.EleAnBaoCard.EleanbaocardDetailActivity;
import com.dordator.android.spsp.app.activitys.EleAnBaoCard.EleanbaocardListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym.GaPassengerAutonymDetailActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant.GaTenantDetailActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintDetailActivity;
import com.dordator.android.spsp.app.activitys.SafeTravel.ShareActivity;
import com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity.BanSecurityDetailActivity;
import com.dordator.android.spsp.app.activitys.SecurityManage.JuBao.MyJuBaoDetailActivity;
import com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeRenPoliceDetailActivity;
import com.dordator.android.spsp.app.activitys.tehang.passengerAutonym.PassengerAutonymDetailActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.CompanyAuth.StaffAddListActivity;
import com.dordator.android.spsp.app.activitys.Crowdfunding.DetailActivity;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintTodayStateActivity;
import com.dordator.android.spsp.app.activitys.TongJi.TongJiActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.ZiXun.ZiXunDetailActivity;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/**
 * 消息中心（首页菜单“消息”）：分页、长按删除、同意与不同意加入单位的申请，点消息按 code 打开对应界面
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    static {
        // Runs once when the class loads, before the first test.
        StandIn.start();
    }

    /** 像首页点菜单那样经 MenuHelper 打开“消息”（不带 category），回答消息列表 */
    public static MessageListActivity openMessages() {
        // The main screen itself may start screens as it opens (for example the lock screen), so
        // its started Intents are drained until none is left. After that, the next Intent is the
        // one started by the menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 首页自己打开过的不算
        }
        // The menu is found on the server by name and opened with the same helper the home grid
        // uses, so the Intent carries the menu's own title and no category.
        JSONObject menu = HomeFixture.post("menu/list", "name", "消息").getJSONArray("data").getJSONObject(0);
        MenuHelper.open(main, 3, menu, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("消息", intent.getStringExtra("activityTitle"));
        assertNull(intent.getStringExtra("category"));
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    private static android.support.v7.widget.RecyclerView rows(MessageListActivity screen) {
        // Rows live in the RecyclerView inside the UITableView, and paging is driven by scrolling
        // that inner view.
        return ((UITableView) screen.findViewById(R.id.messageRecyclerView)).getRecyclerView();
    }

    /** 等列表出现文字为 text 的消息（不在已载入的行中就上滑，载入下一页），回答这条消息（layout28） */
    public static View message(MessageListActivity screen, String text) {
        // Each check first lays out so new rows are attached, then looks for the text. If the text
        // is not there it scrolls 300 px and reports false, so a later check can see rows from the
        // next page.
        final android.support.v7.widget.RecyclerView rows = rows(screen);
        StandIn.await(() -> {
            HomeFixture.layout(screen);
            if (TestScreens.withText(rows, text) != null) {
                return true;
            }
            rows.scrollBy(0, 300);
            return false;
        });
        // The match is a view inside the row, so the loop climbs parents until it reaches the
        // row's layout28 container, which holds the message's buttons and state.
        View view = TestScreens.withText(rows, text);
        while (view.getId() != R.id.layout28) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** 点消息 text，回答它打开的界面的 Intent（界面类为 cls，标题为 title） */
    public static Intent tap(MessageListActivity screen, String text, Class<? extends Activity> cls, String title) {
        message(screen, text).performClick();
        // A click starts at most one screen, and its class and title are checked before the Intent
        // is returned for further checks.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("activityTitle"));
        return next;
    }

    /** 以预置的警察账号 police3 登录（消息预置数据的收件人） */
    public static void police() {
        // police3 is the recipient of the preset messages, so every test that taps a preset
        // message logs in as this account first.
        TestUsers.logIn(RuntimeEnvironment.getApplication(), "police3", "police123");
    }

    @Test
    public void pagesTenAtATimeAndAnEmptyPageKeepsThePageCounter() throws Exception {
        JSONObject me = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "msg12345");
        JSONObject friend = TestUsers.serverUser(TestUsers.register(TestUsers.newPhone(), "pwd12345").getString("mobile"), "pwd12345");
        String trip = TestUsers.post("travel/add", "token", friend.getString("token"), "lxType", "1", "destination", "合肥南站").getString("data");
        // Eleven shares make eleven messages for this user, one more than a page holds.
        for (int i = 0; i < 11; i++) {
            TestUsers.post("travel/share/add", "token", friend.getString("token"), "share_id", trip,
                    "share_user_id", friend.getString("id"), "userIds", me.getString("id"), "lxType", "1");
        }

        MessageListActivity screen = openMessages();
        android.support.v7.widget.RecyclerView rows = rows(screen);
        // The first page brings ten rows. The page counter then reads 2, the next page to request.
        StandIn.await(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals(2, page(screen));
        HomeFixture.layout(screen);
        // Scrolling 5000 px reaches the end of the list, which loads the next page: 10 + 1 = 11
        // rows, and the counter moves to 3.
        rows.scrollBy(0, 5000);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 11 && page(screen) == 3);
        // 第 3 页没有消息：行数不变，页码仍为 3
        HomeFixture.layout(screen);
        // The third request returns nothing. After loading stops, the row count stays 11 and the
        // counter stays 3 instead of moving past the empty page.
        rows.scrollBy(0, 5000);
        StandIn.await(() -> !isLoading(screen));
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals(3, page(screen));
    }

    private static int page(MessageListActivity screen) {
        return (Integer) field(screen, "page");
    }

    private static boolean isLoading(MessageListActivity screen) {
        return (Boolean) field(screen, "isLoading");
    }

    /**
     * Reads a private field through reflection. getDeclaredField looks only at the object's own
     * class, not its superclasses, and any reflection failure is turned into a test failure.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void longPressDeletesAMessage() throws Exception {
        JSONObject me = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "msg12345");
        JSONObject friend = TestUsers.serverUser(TestUsers.register(TestUsers.newPhone(), "pwd12345").getString("mobile"), "pwd12345");
        String trip = TestUsers.post("travel/add", "token", friend.getString("token"), "lxType", "2", "destination", "天鹅湖").getString("data");
        TestUsers.post("travel/share/add", "token", friend.getString("token"), "share_id", trip,
                "share_user_id", friend.getString("id"), "userIds", me.getString("id"), "lxType", "2");

        MessageListActivity screen = openMessages();
        // A long press opens a confirm dialog, and its tv view is the confirm action.
        message(screen, "出行分享").performLongClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tv).performClick();
        // Deleting shows a toast and reloads the list. The condition waits for both the toast and
        // an empty, settled list, so the server check below runs after the delete.
        StandIn.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(screen).getAdapter().getItemCount() == 0
                && !isLoading(screen));
        assertTrue(TestUsers.post("message/list", "token", me.getString("token")).getJSONArray("data").isEmpty());
    }

    @Test
    public void agreeAddsTheApplicantToTheStaffAndDisagreeRefusesTheOther() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        JSONObject yes = AuthFixture.certifiedUser(app, "钱夫人");
        JSONObject no = AuthFixture.certifiedUser(app, "孙小美");
        JSONObject owner = AuthFixture.certifiedUser(app, "阿土伯");
        // The part of the owner's mobile from index 7 on is added to the company name, so the name
        // follows the owner's number and the message text below can be matched exactly.
        String name = "蜀山阿土伯百货有限公司" + owner.getString("mobile").substring(7);
        JSONObject company = AuthFixture.company(owner, name, true);
        // Two join requests to the same company give two messages in the owner's list.
        AuthFixture.call(yes, "company/join/save", "authId", company.getString("id"));
        AuthFixture.call(no, "company/join/save", "authId", company.getString("id"));

        MessageListActivity screen = openMessages();
        View request = message(screen, "钱夫人申请加入" + name);
        assertEquals(View.VISIBLE, request.findViewById(R.id.btn_agree).getVisibility());
        // isShown also requires every parent to be visible, so the button is really on screen and
        // not just set to VISIBLE.
        assertTrue(request.findViewById(R.id.btn_agree).isShown());
        request.findViewById(R.id.btn_agree).performClick();
        // Agreeing closes the message screen, so a fresh screen is opened below to see the
        // answered state.
        StandIn.await(screen::isFinishing);
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());

        MessageListActivity again = openMessages();
        View answered = message(again, "钱夫人申请加入" + name);
        // 已处理的消息不带 flag：不显示按钮，显示 buttons 的文字
        assertEquals(View.GONE, answered.findViewById(R.id.btn_agree).getVisibility());
        // An answered request hides its buttons and shows its result text instead.
        assertEquals("已同意", text(answered, R.id.messageState));
        assertTrue(answered.findViewById(R.id.messageState).isShown());
        message(again, "孙小美申请加入" + name).findViewById(R.id.btn_disagree).performClick();
        // Disagreeing also closes the screen, and the staff list below shows the result of both
        // answers.
        StandIn.await(again::isFinishing);

        Intent intent = new Intent(app, StaffAddListActivity.class).putExtra("activityTitle", "从业人员")
                .putExtra("id", company.getString("id")).putExtra("state", 3).putExtra("isSB", false);
        StaffAddListActivity staff = Robolectric.buildActivity(StaffAddListActivity.class, intent).setup().get();
        ListView list = staff.findViewById(R.id.country_lvcountry);
        // The staff list is loaded from the server into a ListView adapter; two entries are
        // expected once it fills.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(names(list).contains("钱夫人"));
        assertFalse(names(list).contains("孙小美"));
        // The refused applicant's company state on the server reads "4".
        assertEquals("4", ((JSONObject) AuthFixture.call(no, "company/mine/detail")).getString("stateNum"));
    }

    /**
     * Names are joined with a trailing comma each, and callers test membership with contains on
     * that joined string.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((MyUnitListSortModel) list.getAdapter().getItem(i)).getRealName()).append(',');
        }
        return out.toString();
    }

    @Test
    public void gpsMessageShowsTheDeviceOnTheMap() {
        police();
        Intent next = tap(openMessages(), "电瓶车位置提醒", GpsCarLocationActivity.class, "当前位置");
        // A GPS message carries the device id and brand as extras. The map screen then loads the
        // address and centres on the device.
        assertEquals("GPS860001", next.getStringExtra("deviceID"));
        assertEquals("雅迪", next.getStringExtra("brandName"));
        GpsCarLocationActivity map = Robolectric.buildActivity(GpsCarLocationActivity.class, next).setup().get();
        StandIn.await(() -> text(map, R.id.tv_address).length() > 0);
        assertEquals("安徽省合肥市蜀山区长江西路与潜山路交口", text(map, R.id.tv_address));
        assertEquals("雅迪", text(map, R.id.tv_brand));
        HomeFixture.layout(map);
        // Checked to within 1e-4 degrees, because the latitude comes back as a double from the
        // map's centre.
        assertEquals(31.8639, AuthFixture.centerLatitude(map), 1e-4);
    }

    @Test
    public void statisticsMessageShowsTheCountsOfItsPeriod() {
        police();
        Intent next = tap(openMessages(), "使用统计", TongJiActivity.class, "使用统计");
        // A statistics message carries its period type and the period's first and last day, and
        // the screen shows both days joined by " 至 ".
        assertEquals("tj-month", next.getStringExtra("type"));
        assertEquals("2025-12-01", next.getStringExtra("sTime"));
        assertEquals("2025-12-31", next.getStringExtra("eTime"));
        TongJiActivity stats = Robolectric.buildActivity(TongJiActivity.class, next).setup().get();
        com.dordator.android.weight.listViews.RecyclerView list = stats.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(list, 0) != null);
        assertEquals("2025-12-01 至 2025-12-31", text(stats, R.id.tv_time));
        View crowd = TestScreens.withText(list.getRecyclerView(), "协查通告");
        // The count sits in the same row as the matched label, so it is read from the label's
        // parent.
        assertEquals("4", text((View) crowd.getParent(), R.id.tv_count));
    }

    @Test
    public void newsMessagesOpenTheNewsDetail() {
        police();
        MessageListActivity screen = openMessages();
        Intent news = tap(screen, "公安机关开展夏季治安打击整治行动", ZiXunDetailActivity.class, "平安播报详情");
        assertEquals("news-0001", news.getStringExtra("id"));
        // The default passed to getBooleanExtra is the opposite of the expected value, so each
        // assert proves the extra was really set.
        assertFalse(news.getBooleanExtra("isTehang", true));
        Intent trade = tap(screen, "印章刻制业登记须知", ZiXunDetailActivity.class, "特行布控详情");
        assertEquals("thcms-0001", trade.getStringExtra("id"));
        // The trade notice carries an empty icon extra, not a missing one.
        assertEquals("", trade.getStringExtra("icon"));
        assertTrue(trade.getBooleanExtra("isTehang", false));
    }

    @Test
    public void crowdHelpMessagesOpenTheNoticeWithTheTitleOfItsKind() {
        police();
        MessageListActivity screen = openMessages();
        // Both kinds open the same detail screen; only the title changes with the kind.
        assertEquals("crow-zt-1", tap(screen, "协助追逃", DetailActivity.class, "协助追逃详情").getStringExtra("id"));
        assertEquals("crow-xr-1", tap(screen, "协助寻人", DetailActivity.class, "协助寻人详情").getStringExtra("id"));
    }

    @Test
    public void patientStatesMessageOpensTheDaysStates() {
        police();
        Intent next = tap(openMessages(), "患者当日状态", PaintTodayStateActivity.class, "患者当日状态");
        // A day's-states message uses the same date as both start and end of the range.
        assertEquals("2025-12-06", next.getStringExtra("sTime"));
        assertEquals("2025-12-06", next.getStringExtra("eTime"));
    }
    /** user（带 token）调用 path（名、值交替），回答 data */
    private static JSONObject as(JSONObject user, String path, String... kv) {
        // The call's data is cast to JSONObject, so this helper suits only calls whose data is an
        // object.
        return (JSONObject) AuthFixture.call(user, path, kv);
    }

    /** 服务器上的警察账号 police3（带 token） */
    private static JSONObject policeUser() {
        return TestUsers.serverUser("police3", "police123");
    }

    /** 重新以 user（密码 pass1234）登录 */
    private static void back(JSONObject user) {
        // Logs back in with password pass1234, so a test can see messages addressed to the
        // applicant after the police step.
        TestUsers.logIn(RuntimeEnvironment.getApplication(), user.getString("mobile"), "pass1234");
    }

    @Test
    public void sharedTripMessageOpensTheTrip() {
        JSONObject me = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "msg12345");
        JSONObject friend = TestUsers.serverUser(TestUsers.register(TestUsers.newPhone(), "pwd12345").getString("mobile"), "pwd12345");
        String trip = TestUsers.post("travel/add", "token", friend.getString("token"), "lxType", "1", "destination", "合肥南站").getString("data");
        TestUsers.post("travel/share/add", "token", friend.getString("token"), "share_id", trip,
                "share_user_id", friend.getString("id"), "userIds", me.getString("id"), "lxType", "1");

        Intent next = tap(openMessages(), "出行分享", ShareActivity.class, "出行分享");
        // The trip id returned by travel/add arrives as the aqcxId extra on the share screen.
        assertEquals(trip, next.getStringExtra("aqcxId"));
    }

    @Test
    public void explosivesApplicationGoesToThePoliceAndItsReviewToTheApplicant() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "褚建国");
        JSONObject apply = as(owner, "civilApply/add", "companyName", "蜀山褚建国爆破工程有限公司");
        police();
        // The application message goes to the police account and opens the review screen for the
        // application's id.
        Intent review = tap(openMessages(), "褚建国提交了民爆申请，请审核", GaCivilApplyCheckActivity.class, "详情");
        assertEquals(apply.getString("id"), review.getStringExtra("id"));

        // The review is done directly on the server as the police user. The result message is then
        // opened as the applicant.
        as(policeUser(), "civilApply/check", "id", apply.getString("id"), "ifAgreet", "1", "userName", "赵警官", "opinion", "同意");
        back(owner);
        Intent result = tap(openMessages(), "民爆申请审核结果", CivilApplyDetailActivity.class, "详情");
        assertEquals(apply.getString("id"), result.getStringExtra("id"));
    }

    @Test
    public void tenantRegistrationOpensThePoliceDetail() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "韩梅芳");
        JSONObject company = AuthFixture.company(owner, "蜀山韩梅芳旅馆" + owner.getString("mobile").substring(7), true);
        // The tenant is registered under the owner's certified company. The police message opens
        // the tenant detail for that record.
        JSONObject tenant = as(owner, "tenant/add", "enterpriseRefId", company.getString("id"), "name", "杨光", "hasId", "1");
        police();
        Intent next = tap(openMessages(), "韩梅芳登记了租客信息，请审核", GaTenantDetailActivity.class, "详情");
        assertEquals(tenant.getString("id"), next.getStringExtra("id"));
    }

    @Test
    public void guardCardApplicationOpensThePendingListAndItsReviewTheCard() throws Exception {
        JSONObject applicant = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "卫东来");
        JSONObject card = as(applicant, "elebaoan/add", "name", "卫东来");
        police();
        Intent pending = tap(openMessages(), "卫东来申请了电子保安证，请审核", EleanbaocardListActivity.class, "列表");
        // The application message opens a pending list, not a single card; 0 is the default, so
        // the assert proves type 1 was passed.
        assertEquals(1, pending.getIntExtra("type", 0));
        assertEquals("list", pending.getStringExtra("recordType"));

        as(policeUser(), "elebaoan/check", "id", card.getString("id"), "auditState", "1");
        back(applicant);
        Intent result = tap(openMessages(), "电子保安证审核结果", EleanbaocardDetailActivity.class, "详情");
        assertEquals(card.getString("id"), result.getStringExtra("id"));
        // After review, the applicant's message opens the card itself, with recordType "back"
        // instead of "list".
        assertEquals("back", result.getStringExtra("recordType"));
    }

    @Test
    public void guardServiceApplicationOpensTheWorkflowForApproval() throws Exception {
        JSONObject applicant = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "蒋大为");
        String workId = "work-" + applicant.getString("mobile");
        // The work id is built from the applicant's mobile so it matches that applicant's
        // submission, and the police message must pass the same work id on.
        as(applicant, "workflow/add", "wfId", "wf-bafw", "workId", workId, "WFKCCols", "[{}]");
        police();
        Intent next = tap(openMessages(), "蒋大为提交了保安服务公司设立许可，请审批", BanSecurityDetailActivity.class, "详情");
        assertEquals("wf-bafw", next.getStringExtra("wfid"));
        assertEquals(workId, next.getStringExtra("workId"));
        // The workflow screen is opened with flag "2" and the workflow's display name.
        assertEquals("2", next.getStringExtra("flag"));
        assertEquals("保安服务公司设立许可", next.getStringExtra("wfName"));
    }

    @Test
    public void guardReportOpensTheReportForTheCompany() throws Exception {
        JSONObject reporter = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "沈从军");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "郑保国");
        JSONObject company = AuthFixture.company(owner, "蜀山郑保国保安服务有限公司" + owner.getString("mobile").substring(7), true);
        JSONObject report = as(reporter, "jubao/add", "enterpriseRefId", company.getString("id"), "eventDesc", "保安员值班饮酒");
        // Here the message is opened without switching to the police account first.
        Intent next = tap(openMessages(), "沈从军提交了一条保安举报，请受理", MyJuBaoDetailActivity.class, "详情");
        assertEquals(report.getString("id"), next.getStringExtra("juBaoId"));
    }

    @Test
    public void patientRegistrationOpensThePatientDetail() {
        // Registered by another police account (police2) and read by police3. Both the id and
        // paint_id extras carry the patient's id.
        JSONObject patient = as(TestUsers.serverUser("police2", "police123"), "paint/add", "patName", "冯某某");
        police();
        Intent next = tap(openMessages(), "李警官登记了患者冯某某", PaintDetailActivity.class, "详情");
        assertEquals(patient.getString("id"), next.getStringExtra("id"));
        assertEquals(patient.getString("id"), next.getStringExtra("paint_id"));
        assertEquals("002", next.getStringExtra("userType"));
    }

    @Test
    public void gridRecordOpensThePoliceView() throws Exception {
        JSONObject member = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "许网格");
        // A grid member's population record produces a police message that opens the police view
        // of that record.
        JSONObject person = as(member, "tfGridPerson/save", "name", "吕某");
        police();
        Intent next = tap(openMessages(), "许网格录入了人口信息", WangGeRenPoliceDetailActivity.class, "详情");
        assertEquals(person.getString("id"), next.getStringExtra("id"));
    }

    @Test
    public void passengerRecordGoesToThePoliceAndItsReviewToTheCompany() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "施运通");
        JSONObject company = AuthFixture.company(owner, "蜀山施运通客运有限公司" + owner.getString("mobile").substring(7), true);
        JSONObject record = as(owner, "passengerAutonym/add", "enterpriseRefId", company.getString("id"), "name", "乘客甲");
        police();
        // The company's passenger record goes to the police review screen. Both this screen and
        // the company's result screen use the same title.
        Intent review = tap(openMessages(), "施运通登记了乘客实名信息，请审核", GaPassengerAutonymDetailActivity.class, "乘客实名详情");
        assertEquals(record.getString("id"), review.getStringExtra("id"));

        // State "2" is sent as the review on the server. The applicant then receives a result
        // message that opens the company-side detail of the same record.
        as(policeUser(), "passengerAutonym/check", "id", record.getString("id"), "state", "2");
        back(owner);
        Intent result = tap(openMessages(), "乘客实名审核结果", PassengerAutonymDetailActivity.class, "乘客实名详情");
        assertEquals(record.getString("id"), result.getStringExtra("id"));
    }
}
