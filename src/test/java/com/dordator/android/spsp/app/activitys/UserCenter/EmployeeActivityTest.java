/*
 * Checks the employee detail screen against the staff record it shows. A certified owner, a
 * certified member and an owner's company are created, and the member is added as staff. The
 * screen is then opened twice for that staff id. With myIsOwner false, the phone and ID number
 * come back masked. With it true, they come back in full, and the change sheet's manager option
 * updates the record on the server.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/** 员工详情：法人看到完整号码并可把员工设为管理员；其他人看到打码的号码 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeActivityTest {

    static {
        // In a static initializer, this runs once when the class loads, before the runner builds
        // any test.
        StandIn.start();
    }

    /**
     * Only the id and myIsOwner extras vary between calls. isowner is always passed as 2, so the
     * role the screen starts from is fixed. setup() drives the activity through create, start and
     * resume before it is returned.
     */
    private static EmployeeActivity open(String staffId, boolean myIsOwner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeActivity.class)
                .putExtra("activityTitle", "员工详情").putExtra("id", staffId).putExtra("isowner", 2).putExtra("myIsOwner", myIsOwner);
        return Robolectric.buildActivity(EmployeeActivity.class, intent).setup().get();
    }

    @Test
    public void ownerSeesFullDetailsAndMakesTheEmployeeAManager() throws Exception {
        JSONObject member = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "林晓");
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "胡斌");
        // Appending the owner's mobile from index 7 onward makes the company name follow the
        // generated number rather than being a fixed string.
        JSONObject company = AuthFixture.company(owner, "庐阳胡斌印务有限公司" + owner.getString("mobile").substring(7), true);
        // The add call's reply is cast to a JSONObject, and its id is the staff id the detail
        // screen looks up. It is not the member's user id.
        String staffId = ((JSONObject) AuthFixture.call(owner, "user/staff/add", "authId", company.getString("id"),
                "userRefId", member.getString("id"))).getString("id");

        EmployeeActivity masked = open(staffId, false);
        // The real name arrives asynchronously, so the masking asserts wait until it is on screen.
        StandIn.await(() -> "林晓".equals(text(masked, R.id.realName)));
        String phone = member.getString("mobile");
        String id = member.getString("idCard");
        // For an 11-digit mobile, this keeps the first 3 digits, puts four stars in place of
        // digits 3–6, and keeps the last 4. For an 18-character ID, the next line keeps 6
        // characters, stars 8 and keeps the last 4.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(masked, R.id.phone));
        assertEquals(id.substring(0, 6) + "********" + id.substring(14), text(masked, R.id.shenfen_ID));

        EmployeeActivity screen = open(staffId, true);
        StandIn.await(() -> "林晓".equals(text(screen, R.id.realName)));
        assertEquals(phone, text(screen, R.id.phone));
        assertEquals(id, text(screen, R.id.shenfen_ID));
        View change = screen.findViewById(R.id.change);
        // The change control is shown only on the owner's view, and it opens the role sheet.
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.guanli).performClick();
        // After a successful role change, the screen closes itself, so the test waits on
        // isFinishing before reading the toast.
        StandIn.await(screen::isFinishing);
        assertEquals("修改用户角色成功", ShadowToast.getTextOfLatestToast());
        JSONArray staff = (JSONArray) AuthFixture.call(owner, "user/staff/list", "authId", company.getString("id"));
        // Scans the company's staff list for the same staff id. It returns as soon as the row is
        // found with isowner 3, so the throw below runs only when that id is missing from the
        // list.
        for (int i = 0; i < staff.size(); i++) {
            if (staffId.equals(staff.getJSONObject(i).getString("id"))) {
                assertEquals(3, staff.getJSONObject(i).getIntValue("isowner"));
                return;
            }
        }
        throw new AssertionError("员工不在单位中");
    }
}
