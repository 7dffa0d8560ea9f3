/*
 * Exercises the safe-travel screens end to end. The device position is set through the shadow
 * LocationManager, the WalkService requested by a ride or walk screen is built and started here,
 * and the main looper clock is advanced to trigger timed location updates. The long test opens a
 * night ride, checks the trip and its points on the server, shares it with two friends, places an
 * alarm call, ends the ride, views it as a friend, then runs a night walk. The short test checks
 * the GPS, location, destination and driver-info messages.
 */
package com.dordator.android.spsp.app.activitys.SafeTravel;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.FriendsCircle.ContractChooseListActivity;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.Traffic.MenuRoot;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.services.WalkService;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/**
 * 平安出行：夜车、夜路的开启，定位服务记录轨迹，分享给联系人，一键报警，结束；好友在分享界面查看行程；
 * 各界面自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class SafeTravelTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the service started by runWalkService, so tearDown can destroy it; it is null when no
     * service is running.
     */
    private ServiceController<WalkService> service;

    @Before
    public void setUp() {
        // Both permissions are granted and GPS is enabled before every test; the second test
        // switches GPS off itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // tearDown destroys any service still running and clears RefreshSender observers, so
        // screens from one test receive no notifications in the next.
        if (service != null) {
            service.destroy();
        }
        RefreshSender.getInstances().deleteObservers();
    }

    /** 设备当前所在位置 */
    private void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Setting the time to the current clock gives each fix a fresh timestamp.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** 界面启动的定位服务 */
    private void runWalkService(android.app.Activity screen) {
        // The screen only requests the service. Here the service is built from that intent and
        // started with flags 0 and start id 1, so it actually runs, and it is kept for tearDown.
        Intent intent = shadowOf(screen).getNextStartedService();
        assertEquals(WalkService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(WalkService.class, intent).create().startCommand(0, 1);
    }

    /** 按开启按钮，等按钮变为 openedLabel；只在还没定位时重按：按下后开启请求已发出，再按会再开一次行程 */
    private static void open(android.app.Activity screen, String openedLabel) {
        StandIn.await(() -> {
            // The toast is reset before each press, so the check only sees what that press
            // produced. Any toast other than "no location yet" ends the retry loop.
            ShadowToast.reset();
            screen.findViewById(R.id.btn).performClick();
            return !"暂未取得定位信息，请稍后".equals(ShadowToast.getTextOfLatestToast());
        });
        // The button label is awaited separately because the label only changes once the open
        // request completes.
        StandIn.await(() -> openedLabel.equals(text(screen, R.id.btn)));
    }

    private static int points(String tripId) {
        // Counts the coordinate records the server holds for the trip.
        return HomeFixture.post("coordinate/list", "refId", tripId).getJSONArray("data").size();
    }

    @Test
    public void nightRideIsTrackedSharedWithTwoContactsAndEndedAndTheFriendSeesItThenANightWalk() throws Exception {
        JSONObject me = HomeFixture.login(app, "出行甲");
        String token = PreferencesUtil.getInstatnce(app).getToken();
        String[] friends = new String[2];
        String[] friendTokens = new String[2];
        for (int i = 0; i < 2; i++) {
            String phone = TestUsers.newPhone();
            friends[i] = TestUsers.register(phone, "pwd123").getString("id");
            friendTokens[i] = TestUsers.serverUser(phone, "pwd123").getString("token");
            // Each friend is added under this user's token, so both show up in the contact list
            // used for sharing later.
            HomeFixture.post("friend/add", "token", token, "friendId", friends[i], "name", "好友" + (i + 1), "type", "1");
        }
        // Sets the starting position before the ride screen opens.
        moveTo(31.8206, 117.2272);

        SafeTravelMainActivity main = MenuRoot.open("平安出行", SafeTravelMainActivity.class);
        main.findViewById(R.id.lvYeChe).performClick();
        YeCheActivity ride = Robolectric.buildActivity(YeCheActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        runWalkService(ride);
        ((EditText) ride.findViewById(R.id.tv_target_address)).setText("合肥南站");
        ((EditText) ride.findViewById(R.id.driver_msg)).setText("皖A8T123 出租车");
        open(ride, "退出夜车模式");
        assertEquals("目的地：合肥南站", text(ride, R.id.tv_target));
        // The opened ride leaves its trip id in the refId preference; every later server query
        // uses it.
        String tripId = PreferencesUtil.getInstatnce(app).getString("refId");
        JSONObject trip = HomeFixture.post("travel/detail", "id", tripId).getJSONObject("data");
        assertEquals(me.getString("id"), trip.getString("userId"));
        assertEquals("皖A8T123 出租车", trip.getString("remarks"));

        // 行驶中：定位服务每 10 秒定位一次，位置上传并记入轨迹
        moveTo(31.8100, 117.2300);
        // idleFor moves the main looper clock forward 10 seconds to trigger one location update.
        // The await then expects the point count to reach 1, and 2 after the second move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(() -> points(tripId) == 1);
        moveTo(31.8000, 117.2350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(() -> points(tripId) == 2);
        String walkTemp = PreferencesUtil.getInstatnce(app).getString("walkTemp");
        // The local walkTemp preference holds the same two points under zuobiao_list.
        assertEquals(2, JSONObject.parseObject(walkTemp).getJSONArray("zuobiao_list").size());

        // 分享给两位联系人
        ride.findViewById(R.id.callPolice1).performClick();
        IntentForResult started = shadowOf(ride).getNextStartedActivityForResult();
        assertEquals(ContractChooseListActivity.class.getName(), started.intent.getComponent().getClassName());
        ContractChooseListActivity choose = Robolectric.buildActivity(ContractChooseListActivity.class, started.intent).setup().get();
        assertEquals("分享", text(choose, R.id.btn_ok));
        RecyclerView contacts = choose.findViewById(R.id.recyclerView);
        // Waiting for row 1 ensures both friends are listed. Pressing share with nobody selected
        // must only show the message.
        StandIn.await(() -> TestScreens.row(contacts, 1) != null);
        submitExpecting(choose, R.id.btn_ok, "请选择联系人！");
        TestScreens.row(contacts, 0).performClick();
        TestScreens.row(contacts, 1).performClick();
        choose.findViewById(R.id.btn_ok).performClick();
        StandIn.await(choose::isFinishing);
        // Friend two's inbox holds exactly one message, with code 17 and recordid pointing at this
        // trip. Friend one only gets a message-count check.
        JSONArray inbox = HomeFixture.post("message/list", "token", friendTokens[1]).getJSONArray("data");
        assertEquals(1, inbox.size());
        assertEquals("17", inbox.getJSONObject(0).getString("code"));
        assertEquals(tripId, inbox.getJSONObject(0).getString("recordid"));
        assertEquals(1, HomeFixture.post("message/list", "token", friendTokens[0]).getJSONArray("data").size());

        // 一键报警：拨打 110 并记下报警
        ride.findViewById(R.id.callPolice).performClick();
        // The call button inside the alert dialog starts an ACTION_CALL intent. The alarm record
        // reaches the server later, so it is awaited.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.call).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(ride).getNextStartedActivity().getAction());
        StandIn.await(() -> HomeFixture.post("callPolice/list", "refId", tripId).getJSONArray("data").size() == 1);

        // 结束
        ride.findViewById(R.id.btn).performClick();
        // Confirming the end dialog uploads the end point. The last position set was 31.8000,
        // which is stored and read back as endLatitude "31.8".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "上传终点成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开启夜车模式", text(ride, R.id.btn));
        assertEquals("31.8", HomeFixture.post("travel/detail", "id", tripId).getJSONObject("data").getString("endLatitude"));
        // onResume is called directly on the main screen, which was never paused; after it the
        // ride entry shows the plain 夜车 label again.
        main.onResume();
        assertEquals("夜车", text(main, R.id.tv_yeche));

        // 好友从消息打开分享的行程
        Intent shared = new Intent(app, ShareActivity.class).putExtra("aqcxId", inbox.getJSONObject(0).getString("recordid"));
        // The friend's view is opened from the message's recordid, passed as the aqcxId extra.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shared).setup().get();
        // Two recorded points together with the ended state confirm that the friend sees the
        // finished trip.
        StandIn.await(() -> "已记录 2 个位置".equals(text(share, R.id.tv_points)) && "已结束".equals(text(share, R.id.tv_state)));
        assertEquals("目的地：合肥南站", text(share, R.id.tv_target));

        // 夜路：只填目的地，进行中时首页显示“夜路进行中...”，夜车不能开启
        service.destroy();
        service = null;
        main.findViewById(R.id.lvYeLu).performClick();
        YeLuActivity walk = Robolectric.buildActivity(YeLuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        runWalkService(walk);
        ((EditText) walk.findViewById(R.id.tv_target_address)).setText("天鹅湖小区");
        open(walk, "退出夜路模式");
        main.onResume();
        assertEquals("夜路进行中...", text(main, R.id.tv_yelu));
        // While the walk is running, tapping the ride entry only shows the in-progress toast.
        main.findViewById(R.id.lvYeChe).performClick();
        assertEquals("夜路进行中...", ShadowToast.getTextOfLatestToast());
        walk.findViewById(R.id.btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending the walk restores the plain 夜路 label on the main screen; the await covers the
        // delay until it appears.
        StandIn.await(() -> "夜路".equals(text(main, R.id.tv_yelu)));
    }

    @Test
    public void screensCheckGpsLocationDestinationDriverInfoAndSharingBeforeStart() {
        HomeFixture.login(app, "出行乙");
        // With GPS off, both entries show the GPS message and start no screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SafeTravelMainActivity main = MenuRoot.open("平安出行", SafeTravelMainActivity.class);
        submitExpecting(main, R.id.lvYeChe, "请先打开GPS");
        submitExpecting(main, R.id.lvYeLu, "请先打开GPS");
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.lvYeChe).performClick();
        YeCheActivity ride = Robolectric.buildActivity(YeCheActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Sharing before the ride has been opened is refused.
        submitExpecting(ride, R.id.callPolice1, "您还未开启夜车模式！");
        // 还没有定位
        submitExpecting(ride, R.id.btn, "暂未取得定位信息，请稍后");
        // A position is set and the service started only now, so the previous press found no
        // location.
        moveTo(31.82, 117.22);
        runWalkService(ride);
        // Presses repeat until a location arrives and validation reaches the empty-destination
        // message.
        StandIn.await(() -> {
            ride.findViewById(R.id.btn).performClick();
            return "请输入目的地！".equals(ShadowToast.getTextOfLatestToast());
        });
        EditText target = ride.findViewById(R.id.tv_target_address);
        EditText driver = ride.findViewById(R.id.driver_msg);
        // Twenty-one characters, one over the 20-character limit.
        target.setText("一二三四五六七八九十一二三四五六七八九十一");
        submitExpecting(ride, R.id.btn, "目的地最多输入20个字符！");
        // A surrogate pair appended to an otherwise valid destination triggers the emoji message.
        target.setText("合肥站\uD83D\uDE00");
        submitExpecting(ride, R.id.btn, "请勿输入表情符号！");
        target.setText("合肥站");
        submitExpecting(ride, R.id.btn, "请输入车牌号/司机信息等！");
        driver.setText("一二三四五六七八九十一二三四五六七八九十一");
        submitExpecting(ride, R.id.btn, "车牌号/司机信息最多输入20个字符！");
        // After every refusal the ride is still not open.
        assertEquals("开启夜车模式", text(ride, R.id.btn));

        // A walk screen built without an intent refuses to share before it has been opened.
        YeLuActivity walk = Robolectric.buildActivity(YeLuActivity.class).setup().get();
        submitExpecting(walk, R.id.tv_share, "您还未开启夜路模式！");

    }
}
