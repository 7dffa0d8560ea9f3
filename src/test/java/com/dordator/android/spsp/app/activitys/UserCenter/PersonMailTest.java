/*
 * Checks the company contact list. An owner's company gets one or two added members, and the list
 * shows the owner plus each member, sorted by the first letter of the name. Each mobile is masked.
 * A tap opens EmployeeActivity with myIsOwner false. A long press asks for confirmation and then
 * deletes the staff record on the server. The second test shows that the delete targets the person
 * the dialog was opened for, even if the list reloads while the dialog is open.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 单位通讯录：按首字母列出在职人员（手机号打码），点开员工详情，长按确认后删除 */
@RunWith(RobolectricTestRunner.class)
public class PersonMailTest {

    static {
        // Runs once at class load, before either test.
        StandIn.start();
    }

    @Test
    public void listsMembersAndDeletesOne() throws Exception {
        // The member is only registered, not certified. Judging by the second test, its realName
        // is then the phone number itself, so it sorts under "#".
        String phone = TestUsers.newPhone();
        JSONObject member = TestUsers.register(phone, "staff123");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "张伟");
        JSONObject company = AuthFixture.company(owner, "蜀山张伟电子有限公司" + phone.substring(7), true);
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", member.getString("id"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonMail.class)
                .putExtra("activityTitle", "从业人员通讯录").putExtra("id", company.getString("id"));
        PersonMail screen = Robolectric.buildActivity(PersonMail.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.country_lvcountry);
        // The count of 2 is the owner plus the one added member.
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        // 数字开头的归到 #，排在字母之后
        assertEquals("张伟", ((MyUnitListSortModel) list.getAdapter().getItem(0)).getRealName());
        assertEquals("Z", ((MyUnitListSortModel) list.getAdapter().getItem(0)).getSortLetters());
        assertEquals("#", ((MyUnitListSortModel) list.getAdapter().getItem(1)).getSortLetters());
        TextView mobile = list.getAdapter().getView(1, null, list).findViewById(R.id.mobile);
        // The member's 11-digit mobile is shown with the first 3 and last 4 digits kept and four
        // stars between them.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), mobile.getText().toString());

        // The tapped row's view is built fresh from the adapter and passed with position and id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmployeeActivity.class.getName(), detail.getComponent().getClassName());
        // The default passed is true, so this assert fails both when the extra is true and when it
        // is missing.
        assertFalse(detail.getBooleanExtra("myIsOwner", true));
        String staffId = detail.getStringExtra("id");

        // The long-click listener is called directly with the member's row, which makes the screen
        // open its confirmation AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除该员工吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work the positive button posts can run before the test
        // waits for the delete result.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
        JSONArray staff = (JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"));
        assertEquals(1, staff.size());
        // Only one staff record remains, and its id differs from the id the detail screen was
        // opened with, so the deleted row was that member's.
        assertFalse(staffId.equals(staff.getJSONObject(0).getString("id")));
    }

    @Test
    public void theConfirmationDeletesThePersonItWasOpenedForAfterTheListReloads() throws Exception {
        String first = TestUsers.newPhone();
        JSONObject leaving = TestUsers.register(first, "staff123");
        String second = TestUsers.newPhone();
        JSONObject member = TestUsers.register(second, "staff123");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "陈静");
        JSONObject company = AuthFixture.company(owner, "庐阳陈静商贸有限公司" + second.substring(7), true);
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", leaving.getString("id"));
        AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"), "userRefId", member.getString("id"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonMail.class)
                .putExtra("activityTitle", "从业人员通讯录").putExtra("id", company.getString("id"));
        ActivityController<PersonMail> controller = Robolectric.buildActivity(PersonMail.class, intent).setup();
        final ListView list = controller.get().findViewById(R.id.country_lvcountry);
        // The count of 3 is the owner plus the two added members.
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        // Row order comes from the sort, so the second member's index is found by matching
        // realName, which equals the phone for these uncertified users.
        int row = 0;
        while (!second.equals(((MyUnitListSortModel) list.getAdapter().getItem(row)).getRealName())) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();

        // 确认框还开着时另一人被删，列表重新载入
        AuthFixture.removeStaff(owner, company, first);
        // Pausing and resuming makes the screen reload. The count drops to 2, so indexes shift
        // under the open dialog.
        controller.pause().resume();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
        JSONArray staff = (JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"));
        assertEquals(1, staff.size());
        // Only the owner remains. Confirming removed the second member the dialog belonged to, not
        // whoever now sits at that row.
        assertEquals("陈静", staff.getJSONObject(0).getString("realName"));
    }
}
