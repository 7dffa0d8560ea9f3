/*
 * Tests the staff list of a certified company. It covers adding a user found through the shared
 * search screen, deleting by long press, and refusing to add someone already on the staff. The
 * add() helper walks from the list's add button through CommSearchActivity, its first result and
 * the confirmation dialog. After an add, or a change made outside the screen, the list is reloaded
 * by pausing and resuming the controller. Each test ends by checking the server's staff list. The
 * owner has a row of their own, so a company with no added staff shows one entry.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 从业人员：搜索用户添加为员工，长按删除；已在本单位的不能再添加 */
@RunWith(RobolectricTestRunner.class)
public class StaffAddListActivityTest {

    static {
        StandIn.start();
    }

    /**
     * open() returns the controller rather than the activity, so tests can pause and resume it to
     * make the list reload.
     */
    private static ActivityController<StaffAddListActivity> open(JSONObject company) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaffAddListActivity.class)
                .putExtra("activityTitle", "从业人员").putExtra("id", company.getString("id"))
                .putExtra("state", 3).putExtra("isSB", false);
        return Robolectric.buildActivity(StaffAddListActivity.class, intent).setup();
    }

    private static ListView rows(StaffAddListActivity screen) {
        return screen.findViewById(R.id.country_lvcountry);
    }

    /** 列表中姓名为 name 的行号，没有为 -1 */
    private static int position(ListView list, String name) {
        // Rows are matched on realName, and newly registered staff are looked up by their phone,
        // so their rows must carry the phone as realName.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((MyUnitListSortModel) list.getAdapter().getItem(i)).getRealName())) {
                return i;
            }
        }
        // -1 means no row has that name, so callers check for a position of zero or more.
        return -1;
    }

    /** 点“添加员工”，在搜索界面按手机号找到该用户并确认添加；回答搜索界面 */
    private static CommSearchActivity add(StaffAddListActivity screen, String phone) {
        // The started intent is read back and not run, and the search screen is then built by hand
        // from it.
        screen.findViewById(R.id.add).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommSearchActivity.class.getName(), next.getComponent().getClassName());
        // The search screen must be started with fromType 257 and the same company id as the staff
        // list.
        assertEquals(257, next.getIntExtra("fromType", 0));
        assertEquals(screen.getIntent().getStringExtra("id"), next.getStringExtra("id"));
        CommSearchActivity search = Robolectric.buildActivity(CommSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.edtKey)).setText(phone);
        search.findViewById(R.id.search).performClick();
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        // Search results arrive asynchronously, so the test waits for a first row before clicking
        // it.
        StandIn.await(() -> TestScreens.row(results, 0) != null);
        TestScreens.row(results, 0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-looper tasks are run, so work queued by the confirm button has started
        // before the caller begins waiting.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    @Test
    public void addsAFoundUserAndDeletesWithLongPress() throws Exception {
        String phone = TestUsers.newPhone();
        TestUsers.register(phone, "staff123");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "吴天");
        JSONObject company = AuthFixture.company(owner, "蜀山吴天建材有限公司" + phone.substring(7), true);

        ActivityController<StaffAddListActivity> controller = open(company);
        StaffAddListActivity screen = controller.get();
        assertEquals("添加员工", ((TextView) screen.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add).getVisibility());
        // Before any staff is added, only the owner's row is listed.
        StandIn.await(() -> rows(screen).getAdapter().getCount() == 1);

        CommSearchActivity search = add(screen, phone);
        StandIn.await(search::isFinishing);
        assertEquals("添加员工成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the screen reload its list, which then includes the new
        // member and gives two rows.
        controller.pause().resume();
        StandIn.await(() -> rows(screen).getAdapter().getCount() == 2);
        int member = position(rows(screen), phone);
        assertTrue(member >= 0);

        // 长按自己不提示删除
        Dialog before = ShadowDialog.getLatestDialog();
        ListView list = rows(screen);
        int self = position(list, "吴天");
        // The long-click listener is called directly with a freshly built row view; the position
        // is also passed as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(self, null, list), self, self);
        // assertSame on the latest dialog shows that the long click opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(member, null, list), member, member);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tv view in the tip is the control that confirms the delete.
        tip.findViewById(R.id.tv).performClick();
        // The test waits for both the toast and the reduced count, so the list has reloaded before
        // the server is queried.
        StandIn.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(screen).getAdapter().getCount() == 1);
        JSONArray staff = (JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"));
        // After the delete, the server holds one staff entry, the owner.
        assertEquals(1, staff.size());
        assertEquals("吴天", staff.getJSONObject(0).getString("realName"));
    }

    @Test
    public void theTipDeletesTheEmployeeItWasOpenedForAfterTheListReloads() throws Exception {
        String first = TestUsers.newPhone();
        JSONObject leaving = TestUsers.register(first, "staff123");
        String second = TestUsers.newPhone();
        JSONObject member = TestUsers.register(second, "staff123");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "郑安");
        JSONObject company = AuthFixture.company(owner, "瑶海郑安保洁有限公司" + second.substring(7), true);
        // Both employees are added through the API before the screen opens, so the first load
        // shows three rows: owner plus two.
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", leaving.getString("id"));
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", member.getString("id"));

        ActivityController<StaffAddListActivity> controller = open(company);
        StaffAddListActivity screen = controller.get();
        StandIn.await(() -> rows(screen).getAdapter().getCount() == 3);
        ListView list = rows(screen);
        // The row to delete is found by the second employee's phone.
        int row = position(list, second);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        Dialog tip = ShadowDialog.getLatestDialog();

        // 提示还开着时另一名员工被删，列表重新载入，行号前移
        AuthFixture.removeStaff(owner, company, first);
        // After the removal outside the screen, the reload drops the list to two rows, and the
        // chosen employee's row moves up by one.
        controller.pause().resume();
        StandIn.await(() -> rows(screen).getAdapter().getCount() == 2);
        // Confirming the tip after the reload must still remove the employee it was opened for, so
        // the server ends with only the owner.
        tip.findViewById(R.id.tv).performClick();
        StandIn.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(screen).getAdapter().getCount() == 1);
        JSONArray staff = (JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"));
        assertEquals(1, staff.size());
        assertEquals("郑安", staff.getJSONObject(0).getString("realName"));
    }

    @Test
    public void aPresentStaffCannotBeAddedAgain() throws Exception {
        String phone = TestUsers.newPhone();
        JSONObject member = TestUsers.register(phone, "staff123");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "何平");
        JSONObject company = AuthFixture.company(owner, "包河何平家政有限公司" + phone.substring(7), true);
        // The member is already on the staff through the API, so the search-and-add path meets an
        // existing employee.
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", member.getString("id"));

        StaffAddListActivity screen = open(company).get();
        CommSearchActivity search = add(screen, phone);
        // The duplicate is refused with a toast.
        StandIn.await(() -> "该人员已在本单位".equals(ShadowToast.getTextOfLatestToast()));
        // The search screen stays open on refusal, unlike the successful add in the first test.
        assertFalse(search.isFinishing());
        // The server still lists two entries, owner and member, so no duplicate was stored.
        assertEquals(2, ((JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"))).size());
    }
}
