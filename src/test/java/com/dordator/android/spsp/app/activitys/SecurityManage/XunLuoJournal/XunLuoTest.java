/*
 * Tests the patrol journal under Robolectric. Adding a log opens the patrol screen, which starts
 * WalksService. The test builds that service itself, moves the reported location with
 * AuthFixture.locateAt and advances the main looper to count the positions stored under the
 * walkTemps preference. It then restarts the service with a null intent and checks that the patrol
 * id and the recorded points persist. Finally, it ends the patrol and checks the stopped service,
 * the cleared id, the server record and the map centred on the last position. A second test covers
 * the address checks on the end screen.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.SecurityManage.SecurityFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.services.WalksService;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 巡逻：巡逻日志 → 开始巡逻（WalksService 记录轨迹）→ 结束巡逻提交日志 → 日志列表 → 详情 → 轨迹；巡逻地点的检查
 */
@RunWith(RobolectricTestRunner.class)
public class XunLuoTest {

    static {
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RefreshSender.getInstances().deleteObservers();
    }

    /**
     * walkTemps holds a JSON array of the recorded positions; an empty string counts as zero
     * points.
     */
    private int points() {
        String walk = PreferencesUtil.getInstatnce(app).getString("walkTemps");
        return walk.isEmpty() ? 0 : JSON.parseArray(walk).size();
    }

    @Test
    public void recordedPatrolIsEndedListedAndShowsItsTrack() throws Exception {
        String tail = TestUsers.newPhone().substring(7);
        JSONObject user = SecurityFixture.companyUser("吴" + tail, "蜀山吴氏保安服务有限公司" + tail);
        Intent listIntent = SecurityFixture.openMenu("巡逻日志", 0, XunLuoListActivity.class);
        XunLuoListActivity list = Robolectric.buildActivity(XunLuoListActivity.class, listIntent).setup().get();
        shadowOf(list).clickMenuItem(R.id.tb_add);
        XunLuoActivity patrol = Robolectric.buildActivity(XunLuoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // 巡逻中：服务建好巡逻记录后每隔一段时间记一个位置
        AuthFixture.locateAt(31.8600, 117.2500);
        // Robolectric only records the start request, so the service is built from that intent to
        // keep its extras, such as enterpriseRefId.
        Intent serviceIntent = shadowOf(patrol).getNextStartedService();
        assertEquals(user.getString("companyId"), serviceIntent.getStringExtra("enterpriseRefId"));
        ServiceController<WalksService> service = Robolectric.buildService(WalksService.class, serviceIntent).create().startCommand(0, 1);
        // The first point is recorded once the service has started, before any interval passes.
        StandIn.await(() -> points() == 1);
        AuthFixture.locateAt(31.8610, 117.2510);
        // Advancing the main looper by one INTERVAL runs the next scheduled sample, which picks up
        // the second location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WalksService.INTERVAL));
        StandIn.await(() -> points() == 2);
        // refid is the id of the patrol record in progress; it must later match the server log id
        // and the id passed to the track screen.
        String refid = PreferencesUtil.getInstatnce(app).getString("refid");

        // 系统杀掉服务后重启它（intent 为空）：仍是这条巡逻记录，已记下的轨迹还在
        service.destroy();
        service = Robolectric.buildService(WalksService.class).create();
        service.get().onStartCommand(null, 0, 2);
        assertEquals(refid, PreferencesUtil.getInstatnce(app).getString("refid"));
        assertTrue(points() >= 2);

        // 结束巡逻：带轨迹打开，提交后巡逻界面关闭、服务停止
        patrol.findViewById(R.id.btn_xunluo_end).performClick();
        Intent endIntent = shadowOf(patrol).getNextStartedActivity();
        assertEquals(XunLuoEndActivity.class.getName(), endIntent.getComponent().getClassName());
        XunLuoEndActivity end = Robolectric.buildActivity(XunLuoEndActivity.class, endIntent).setup().get();
        // The end screen shows the start time taken from the startTime preference.
        assertEquals(PreferencesUtil.getInstatnce(app).getString("startTime"),
                ((TextView) end.findViewById(R.id.edt_xunluo_start_time)).getText().toString());
        ((EditText) end.findViewById(R.id.detail_xunluo_ren)).setText("吴" + tail);
        ((EditText) end.findViewById(R.id.xunluo_edt_address)).setText("大蜀山东门至西门" + tail);
        ((EditText) end.findViewById(R.id.detail_xunluo_explain)).setText("一切正常，无异常情况");
        end.findViewById(R.id.xunluo_edt_commit).performClick();
        StandIn.await(end::isFinishing);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());
        // Submitting the end screen also closes the patrol screen.
        assertTrue(patrol.isFinishing());
        assertEquals(WalksService.class.getName(), shadowOf(end).getNextStoppedService().getComponent().getClassName());
        // 结束的巡逻不再留作进行中
        assertEquals("", PreferencesUtil.getInstatnce(app).getString("refid"));
        service.destroy();

        // The newest log with dataType "2" is expected at index 0, and its id equals refid, which
        // shows that ending the patrol updated the same record.
        JSONObject log = HomeFixture.post("xunluo/list", "enterpriseRefId", user.getString("companyId"), "dataType", "2")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(refid, log.getString("id"));
        assertEquals("吴" + tail, log.getString("patrolName"));
        assertTrue(log.getLongValue("endDate") >= log.getLongValue("startDate"));

        // 日志列表 → 详情 → 轨迹（地图移到最后一个位置）
        list = Robolectric.buildActivity(XunLuoListActivity.class, listIntent).setup().get();
        SecurityFixture.clickRow((RecyclerView) list.findViewById(R.id.recyclerView), "大蜀山东门至西门" + tail);
        XunLuoDetailActivity detail = Robolectric.buildActivity(XunLuoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "一切正常，无异常情况".equals(((TextView) detail.findViewById(R.id.detail_xunluo_explain)).getText().toString()));
        assertEquals("吴" + tail, ((TextView) detail.findViewById(R.id.detail_xunluo_man)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.detail_xunluo_week)).getText().toString().startsWith("星期"));
        detail.findViewById(R.id.detail_xunluo_map).performClick();
        Intent trackIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(refid, trackIntent.getStringExtra("id"));
        XunLuoGuiJiActivity track = Robolectric.buildActivity(XunLuoGuiJiActivity.class, trackIntent).setup().get();
        // The track screen is laid out before reading the map's width and height.
        HomeFixture.layout(track);
        MapView map = track.findViewById(R.id.guijiMapView);
        StandIn.await(() -> {
            // The map's screen centre is converted to a LatLng. The 1e-4 degree tolerance tells
            // the last position (31.8610) apart from the first (31.8600), which differs by 0.001.
            LatLng center = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
            return Math.abs(center.latitude - 31.8610) < 1e-4;
        });
    }

    @Test
    public void patrolLogNeedsAPlainAddress() {
        TestUsers.loggedIn(app, "xunluo12");
        // The end screen is opened directly with the end and enterpriseRefId extras, without a
        // running patrol.
        Intent intent = new Intent(app, XunLuoEndActivity.class).putExtra("end", "2026-12-17 10:30").putExtra("enterpriseRefId", "x");
        XunLuoEndActivity end = Robolectric.buildActivity(XunLuoEndActivity.class, intent).setup().get();
        end.findViewById(R.id.xunluo_edt_commit).performClick();
        assertEquals("请输入巡逻地点", ShadowToast.getTextOfLatestToast());
        ((EditText) end.findViewById(R.id.xunluo_edt_address)).setText("北门\uD83D\uDE00");
        end.findViewById(R.id.xunluo_edt_commit).performClick();
        assertEquals("巡逻地点不能输入表情", ShadowToast.getTextOfLatestToast());
        assertFalse(end.isFinishing());
    }
}
