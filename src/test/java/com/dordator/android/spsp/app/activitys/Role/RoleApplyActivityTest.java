/*
 * Drives the role application screen end to end under Robolectric. chooseRole picks from the role
 * dialog. chooseArea launches the area picker from a row, walks it with AuthFixture.walkAreas and
 * feeds its bundle back through receiveResult. Each test creates its own certified user and reads
 * back only that user's records from village/list by userId. The first test also follows the
 * record into the RoleListActivity that launched the screen and reopens it for editing.
 */
package com.dordator.android.spsp.app.activitys.Role;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/** 特权申请：选角色和区域提交，“我的特权”中显示为审核中并可再打开修改；提交前的检查与重复申请 */
@RunWith(RobolectricTestRunner.class)
public class RoleApplyActivityTest {

    static {
        // Runs once when the class is loaded, so it comes before every test and every activity
        // built here.
        StandIn.start();
    }

    private static RoleApplyActivity open(Intent intent) {
        // setup() moves the activity through create, start and resume, so the returned screen has
        // inflated views that can be clicked.
        return Robolectric.buildActivity(RoleApplyActivity.class, intent).setup().get();
    }

    private static Intent applyIntent() {
        // activityTitle is the only extra, so unlike the edit intent sent from the list, a screen
        // opened this way gets no record id.
        return new Intent(RuntimeEnvironment.getApplication(), RoleApplyActivity.class).putExtra("activityTitle", "特权申请");
    }

    /** 点“角色类型”，在弹出的角色表里点 name */
    private static void chooseRole(RoleApplyActivity screen, final String name) {
        screen.findViewById(R.id.role).performClick();
        // A one-element array lets the await lambda keep the dialog it found, since a lambda can
        // only capture effectively final locals.
        final Dialog[] sheet = new Dialog[1];
        // Waits until the newest dialog is showing and its list has a first row, so the role
        // options are loaded before one is looked up by text.
        StandIn.await(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && sheet[0].findViewById(R.id.recyclerView) != null
                && TestScreens.row((RecyclerView) sheet[0].findViewById(R.id.recyclerView), 0) != null);
        // The click goes to the parent of the matching text view, i.e. the whole row, and the role
        // field must then show that name.
        RecyclerView roles = sheet[0].findViewById(R.id.recyclerView);
        ((View) TestScreens.withText(roles.getRecyclerView(), name).getParent()).performClick();
        assertEquals(name, ((TextView) screen.findViewById(R.id.role)).getText().toString());
    }

    /** 区域表的第 i 行 */
    private static View areaRow(RoleApplyActivity screen, int i) {
        // The lowercase recyclerview id names the area table, a different view from the
        // recyclerView in the role sheet and the list screen.
        return TestScreens.row((RecyclerView) screen.findViewById(R.id.recyclerview), i);
    }

    /** 点第 i 行的区域打开 picker，依次点 names，结果交回 */
    private static Bundle chooseArea(RoleApplyActivity screen, int i, Class<? extends Activity> picker, String... names) {
        // The click must launch a picker for result, and the assertion fails if the screen chose
        // another picker class than the caller expects.
        areaRow(screen, i).findViewById(R.id.txtTilte).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the exact intent the screen sent, so request extras such as
        // flag reach it, and walkAreas clicks names in order and returns its result bundle.
        Bundle result = AuthFixture.walkAreas(Robolectric.buildActivity(picker, started.intent).setup().get(), names);
        // Delivers the bundle to the screen as RESULT_OK for the original request, as a real
        // picker finishing would.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(result));
        // Returns the request extras sent to the picker, not the result, so callers can check what
        // the screen asked for.
        return started.intent.getExtras();
    }

    @Test
    public void appliedRoleIsListedAsPendingAndReopensForEditing() throws Exception {
        // Starts from the list screen to prove its apply button opens RoleApplyActivity, and keeps
        // the controller so the list can be paused and resumed later.
        JSONObject user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "卫东");
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), RoleListActivity.class).putExtra("activityTitle", "我的特权");
        ActivityController<RoleListActivity> listController = Robolectric.buildActivity(RoleListActivity.class, listIntent).setup();
        RoleListActivity list = listController.get();
        list.findViewById(R.id.apply).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RoleApplyActivity.class.getName(), next.getComponent().getClassName());

        RoleApplyActivity apply = open(next);
        chooseRole(apply, "网格员");
        chooseArea(apply, 0, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "合肥市", "蜀山区", "琥珀街道");
        // The area field joins the picked levels with commas, whereas the list row further down
        // shows them run together.
        assertEquals("安徽省,合肥市,蜀山区,琥珀街道", ((TextView) areaRow(apply, 0).findViewById(R.id.txtTilte)).getText().toString());
        apply.findViewById(R.id.login_ok).performClick();
        // The screen finishes itself after a successful submit, so isFinishing is the signal that
        // the server accepted the record.
        StandIn.await(apply::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        // Exactly one record for this user proves that one submit created one role.
        JSONArray roles = (JSONArray) AuthFixture.call(user, "village/list", "userId", user.getString("id"));
        assertEquals(1, roles.size());
        JSONObject role = roles.getJSONObject(0);
        assertEquals("2", role.getString("villageType"));
        assertEquals("网格员", role.getString("villageTypeName"));
        assertEquals("1", role.getString("state"));
        // The chosen street's addressCode is stored both on the record and inside the JSON array
        // held in villageArea.
        assertEquals("340104003", role.getString("addressCode"));
        assertEquals("340104003", JSON.parseArray(role.getString("villageArea")).getJSONObject(0).getString("addressCode"));

        // Relies on the list reloading when it resumes, so the new record shows up without
        // rebuilding the activity.
        listController.pause().resume();
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        View row = TestScreens.row(rows, 0);
        assertNotNull(TestScreens.withText(row, "网格员"));
        assertNotNull(TestScreens.withText(row, "安徽省合肥市蜀山区琥珀街道"));
        assertNotNull(TestScreens.withText(row, "审核中"));
        // Tapping the row must open the form again with the record id, so the screen loads the
        // saved role and areas instead of a blank form.
        row.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(role.getString("id"), edit.getStringExtra("id"));
        RoleApplyActivity again = open(edit);
        // The saved values load asynchronously, so the role field is awaited before the area row
        // is read.
        StandIn.await(() -> "网格员".equals(((TextView) again.findViewById(R.id.role)).getText().toString()));
        assertEquals("安徽省,合肥市,蜀山区,琥珀街道", ((TextView) areaRow(again, 0).findViewById(R.id.txtTilte)).getText().toString());
    }

    @Test
    public void roleAndAreasAreCheckedAndARoleIsAppliedOnce() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "蒋蓉");
        RoleApplyActivity apply = open(applyIntent());

        // The messages come in the order the screen validates: role first, then area, then each
        // row's completeness, then duplicates.
        submitExpecting(apply, R.id.login_ok, "请选择角色类型");
        areaRow(apply, 0).findViewById(R.id.txtTilte).performClick();
        // Without a role, the area row opens no picker and only shows a toast.
        assertEquals("请先选择角色", ShadowToast.getTextOfLatestToast());

        // 网格员可选多个区域，不能重复
        chooseRole(apply, "网格员");
        submitExpecting(apply, R.id.login_ok, "请选择区域");
        // The opr button on row 0 adds a second row, and that row stays empty, which gives the
        // "第2项" message below once row 0 is filled.
        areaRow(apply, 0).findViewById(R.id.opr).performClick();
        chooseArea(apply, 0, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "芜湖市", "弋江区", "中南街道");
        submitExpecting(apply, R.id.login_ok, "请选择第2项区域");
        chooseArea(apply, 1, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "芜湖市", "弋江区", "中南街道");
        // Two rows with the same street are rejected, and the message numbers the rows from 1.
        submitExpecting(apply, R.id.login_ok, "第1项与第2项的区域相同,请重新选择");
        chooseArea(apply, 1, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "芜湖市", "弋江区", "马塘街道");
        apply.findViewById(R.id.login_ok).performClick();
        StandIn.await(apply::isFinishing);
        // Several areas are stored as their codes joined by commas in row order, row 0 then row 1.
        assertEquals("340203001,340203002",
                ((JSONArray) AuthFixture.call(user, "village/list", "userId", user.getString("id"))).getJSONObject(0).getString("addressCode"));

        // 村（居）委会干部的区域至少到区县；同一角色只能申请一次
        RoleApplyActivity second = open(applyIntent());
        chooseRole(second, "村（居）委会干部");
        Bundle extras = chooseArea(second, 0, AreaSelectLeast3Activity.class, "安徽省", "安庆市", "大观区", "玉琳路街道");
        // For this role the screen opens AreaSelectLeast3Activity and sends flag 1 in the request.
        assertEquals(1, extras.getInt("flag"));
        second.findViewById(R.id.login_ok).performClick();
        StandIn.await(second::isFinishing);
        RoleApplyActivity third = open(applyIntent());
        chooseRole(third, "网格员");
        chooseArea(third, 0, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class,
                "安徽省", "合肥市", "庐阳区", "杏花村街道");
        third.findViewById(R.id.login_ok).performClick();
        // Applying for 网格员 a second time is refused with a toast; the screen stays open and the
        // server still holds only the two earlier records.
        StandIn.await(() -> "您已申请过该角色，请在我的特权中修改".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(third.isFinishing());
        assertEquals(2, ((JSONArray) AuthFixture.call(user, "village/list", "userId", user.getString("id"))).size());
    }
}
