/*
 * Tests the certification status screen for two companies belonging to the same owner. For a
 * certified company, the screen shows its details with the legal representative's name and
 * registration number masked. Its button then opens the staff list with state 3 and closes the
 * status screen. For a pending company, the button opens the detail screen with the company id and
 * isSB false. Each case builds a fresh screen through open().
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/** 单位认证状态：通过后去从业人员，认证中去认证详情（带 id、state、isSB） */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuthSbActivityTest {

    static {
        StandIn.start();
    }

    /**
     * The state extra is copied from the company's authState, so the screen gets the same value
     * the server holds.
     */
    private static CompanyAuthSbActivity open(JSONObject company) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuthSbActivity.class)
                .putExtra("activityTitle", "单位认证").putExtra("id", company.getString("id"))
                .putExtra("state", company.getIntValue("authState")).putExtra("isSB", false);
        return Robolectric.buildActivity(CompanyAuthSbActivity.class, intent).setup().get();
    }

    @Test
    public void passedCompanyLeadsToStaffAndPendingOneToDetail() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "欧阳华");
        // true creates the company already certified, and the phone suffix keeps its name unique
        // for each run.
        JSONObject passed = AuthFixture.company(owner, "庐阳华信科技有限公司" + owner.getString("mobile").substring(7), true);

        CompanyAuthSbActivity screen = open(passed);
        // The details load asynchronously, so the test waits on the state text before it reads the
        // other fields.
        StandIn.await(() -> "认证成功".equals(text(screen, R.id.state)));
        assertEquals(passed.getString("name"), text(screen, R.id.name));
        assertEquals("一般企业", text(screen, R.id.type));
        assertEquals("三里庵派出所", text(screen, R.id.pcs));
        // The first character of the legal representative's name is replaced by an asterisk, so a
        // three-character name shows its last two.
        assertEquals("*阳华", text(screen, R.id.fr_name));
        // The 18-character number keeps its first six and last six characters, with six asterisks
        // between them.
        assertEquals("913401******000001", text(screen, R.id.number));
        assertFalse(text(screen, R.id.date).isEmpty());
        Button modify = screen.findViewById(R.id.modify);
        assertEquals("查看从业人员", modify.getText().toString());
        modify.performClick();
        Intent staff = shadowOf(screen).getNextStartedActivity();
        assertEquals(StaffAddListActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals(passed.getString("id"), staff.getStringExtra("id"));
        // The staff list is started with state 3.
        assertEquals(3, staff.getIntExtra("state", 0));
        // The status screen closes itself after it hands off to the staff list.
        assertTrue(screen.isFinishing());

        // A second, uncertified company for the same owner covers the pending branch on a new
        // screen.
        JSONObject pending = AuthFixture.company(owner, "庐阳华信贸易有限公司" + owner.getString("mobile").substring(7), false);
        CompanyAuthSbActivity second = open(pending);
        StandIn.await(() -> "认证中".equals(text(second, R.id.state)));
        second.findViewById(R.id.modify).performClick();
        Intent detail = shadowOf(second).getNextStartedActivity();
        assertEquals(CompanyAuthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pending.getString("id"), detail.getStringExtra("id"));
        // The default passed here is true, so the assertion fails if the isSB extra is missing,
        // not only if it is true.
        assertFalse(detail.getBooleanExtra("isSB", true));
    }
}
