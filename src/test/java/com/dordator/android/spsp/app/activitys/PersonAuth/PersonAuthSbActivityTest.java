/*
 * Drives the identity-verification screen from the registration flow through three paths: a full
 * submission that ends pending review and opens the home screen, a skip that opens the home screen
 * and leaves the auth state alone, and the fixed series of checks that block a submission. Each
 * test logs a user in first and then builds the screen with open(). It fills views by id and
 * checks both the toasts and the user record read back from the server through
 * AuthFixture.serverUser.
 */
package com.dordator.android.spsp.app.activitys.PersonAuth;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.PermitFixture.date;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 注册流程中的实名认证（没有界面打开它）：提交后待审核并进首页；跳过直接进首页；提交前的检查
 */
@RunWith(RobolectricTestRunner.class)
public class PersonAuthSbActivityTest {

    static {
        // Static initializer, so it runs once when the class loads, before any test method in this
        // class.
        StandIn.start();
    }

    /**
     * setup() takes the activity through its lifecycle to a visible state. Each call builds a new
     * instance, so the login must already be done for the screen to read it.
     */
    private static PersonAuthSbActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonAuthSbActivity.class).putExtra("activityTitle", "实名认证");
        return Robolectric.buildActivity(PersonAuthSbActivity.class, intent).setup().get();
    }

    @Test
    public void submittedAuthIsPendingAndGoesHome() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "sb123456");
        PersonAuthSbActivity screen = open();
        // The contact phone is filled from the logged-in user when the screen is created, which is
        // why TestUsers.loggedIn comes before open().
        assertEquals(user.getString("mobile"), ((TextView) screen.findViewById(R.id.contact_tel)).getText().toString());
        AuthFixture.pickPhoto(screen, R.id.img1);
        // After the front photo is picked, this toast says the ID details could not all be read,
        // so the name and number are typed in by hand below.
        StandIn.await(() -> "身份证信息获取不完全，请自行补全".equals(ShadowToast.getTextOfLatestToast()));
        AuthFixture.pickPhoto(screen, R.id.img2);
        String idCard = AuthFixture.idCard();
        fill(screen, R.id.et_name, "钱注册");
        fill(screen, R.id.et_sf_num, idCard);
        AuthFixture.chooseArea(screen, R.id.txt_area, AreaSelectActivity2.class, "安徽省", "安庆市", "迎江区", "人民路街道");
        fill(screen, R.id.et_sf_address, "人民路1号");
        // date_long marks the ID as long-term, so no expiry date is picked here and the saved
        // record reads isLongTime "1".
        screen.findViewById(R.id.date_long).performClick();
        screen.findViewById(R.id.tv_yzm).performClick();
        // The countdown suffix shows that the code request went out; only then is the code for
        // this mobile number looked up.
        StandIn.await(() -> ((TextView) screen.findViewById(R.id.tv_yzm)).getText().toString().endsWith("s后重新获取"));
        fill(screen, R.id.et_yzm, TestUsers.code(user.getString("mobile")));
        screen.findViewById(R.id.commit).performClick();
        // Submission is asynchronous, so the test waits for the screen to finish before it reads
        // the toast and the started intent.
        StandIn.await(screen::isFinishing);
        assertEquals("提交成功，正在审核中", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        JSONObject saved = AuthFixture.serverUser(user);
        // A submitted record is at authState 2, while the skip test shows a user left at 1.
        assertEquals(2, saved.getIntValue("authState"));
        assertEquals(idCard, saved.getString("idCard"));
        assertEquals("1", saved.getString("isLongTime"));
        // idAddress is stored as a JSON string, so it is parsed again to reach addressDetail.
        assertEquals("人民路1号", JSON.parseObject(saved.getString("idAddress")).getString("addressDetail"));
    }

    @Test
    public void skipGoesHomeWithoutAuth() {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "sb123456");
        PersonAuthSbActivity screen = open();
        screen.findViewById(R.id.skip).performClick();
        // Skip finishes the screen at once, with no request to wait for, so no await is needed.
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AuthFixture.serverUser(user).getIntValue("authState"));
    }

    /**
     * The checks run in a fixed order; each submitExpecting expects exactly one message, and the
     * field is then filled so that the next check becomes the first to fail.
     */
    @Test
    public void submitChecksPhotosNameAddressDateAndCode() throws Exception {
        TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "sb123456");
        PersonAuthSbActivity screen = open();
        submitExpecting(screen, R.id.commit, "请上传身份证正面照片！");
        AuthFixture.pickPhoto(screen, R.id.img1);
        submitExpecting(screen, R.id.commit, "请上传身份证背面照片！");
        AuthFixture.pickPhoto(screen, R.id.img2);
        submitExpecting(screen, R.id.commit, "请输入真实姓名！");
        fill(screen, R.id.et_name, "孙注册");
        fill(screen, R.id.et_sf_num, "340104199001011231");
        // This 18-digit number is rejected with the format message, while the value from
        // AuthFixture.idCard() passes the same check below.
        submitExpecting(screen, R.id.commit, "您输入的身份证号格式不正确！");
        fill(screen, R.id.et_sf_num, AuthFixture.idCard());
        submitExpecting(screen, R.id.commit, "请选择身份证地址！");
        AuthFixture.chooseArea(screen, R.id.txt_area, AreaSelectActivity2.class, "安徽省", "安庆市", "大观区", "德宽路街道");
        submitExpecting(screen, R.id.commit, "请输入详细地址！");
        fill(screen, R.id.et_sf_address, "大观路2号");
        // date_long is not clicked in this test, so an expiry date is required.
        submitExpecting(screen, R.id.commit, "请选择到期时间！");
        date(screen, R.id.txt_dq_time, 2032, 7, 8);
        // The helper takes the month as 7, and the field shows it zero-padded as "07".
        assertEquals("2032-07-08", ((TextView) screen.findViewById(R.id.txt_dq_time)).getText().toString());
        submitExpecting(screen, R.id.commit, "请输入验证码！");
        fill(screen, R.id.et_yzm, "000000");
        screen.findViewById(R.id.commit).performClick();
        // A wrong code gets an error toast after the server replies, and the screen stays open.
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
    }
}
