/*
 * Robolectric tests of the real-name screen. open builds it with a title extra. sms requests a
 * code and waits for the countdown before reading the issued code. The first test fills every
 * field and checks that the server record turns pending with the entered values. The second test
 * follows the screen's checks in order, shows that a wrong code keeps the record unchanged, and
 * then submits an expiry date that is stored.
 */
package com.dordator.android.spsp.app.activitys.PersonAuth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/** 实名认证：身份证照片、姓名、号码、地址、有效期、短信验证码 → 提交后待审核；提交前的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class PersonAuthActivityTest {

    static {
        // Static initializer: runs once per class load, before any test.
        StandIn.start();
    }

    private static PersonAuthActivity open() {
        // The screen is given its title through the "activityTitle" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonAuthActivity.class).putExtra("activityTitle", "实名认证");
        return Robolectric.buildActivity(PersonAuthActivity.class, intent).setup().get();
    }

    /** 点“发送验证码”，等倒计时开始，回答收到的验证码 */
    private static String sms(PersonAuthActivity screen, String phone) {
        final TextView button = screen.findViewById(R.id.tv_yzm);
        button.performClick();
        // Waiting for the countdown text means the send request has gone through, so the code read
        // next has been issued.
        StandIn.await(() -> button.getText().toString().endsWith("s后重新获取"));
        return TestUsers.code(phone);
    }

    @Test
    public void submittedAuthIsPendingOnTheServer() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "auth1234");
        PersonAuthActivity screen = open();
        // The contact number is prefilled from the logged-in user's mobile.
        assertEquals(user.getString("mobile"), ((TextView) screen.findViewById(R.id.contact_tel)).getText().toString());

        AuthFixture.pickPhoto(screen, R.id.img1);
        // 证件识别没有替身，识别不出时提示自行填写
        StandIn.await(() -> "身份证信息获取不完全，请自行补全".equals(ShadowToast.getTextOfLatestToast()));
        // The back photo is picked after the front-recognition toast, so that toast is not
        // overwritten before it is checked.
        AuthFixture.pickPhoto(screen, R.id.img2);
        String idCard = AuthFixture.idCard();
        fill(screen, R.id.et_name, "李明");
        fill(screen, R.id.et_sf_num, idCard);
        AuthFixture.chooseArea(screen, R.id.area, AreaSelectActivity2.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        // The screen shows the four names joined without separators.
        assertEquals("安徽省合肥市蜀山区三里庵街道", ((TextView) screen.findViewById(R.id.txt_area)).getText().toString());
        fill(screen, R.id.et_sf_address, "黄山路88号");
        // Marks the id card as long-term, which is why no expiry date is picked here and
        // isLongTime is stored as "1".
        screen.findViewById(R.id.date_long).performClick();
        fill(screen, R.id.et_yzm, sms(screen, user.getString("mobile")));
        screen.findViewById(R.id.txt_yes).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals("提交成功，正在审核中", ShadowToast.getTextOfLatestToast());

        JSONObject saved = AuthFixture.serverUser(user);
        // Submitting moves authState to 2, while a failed submit leaves it at 1.
        assertEquals(2, saved.getIntValue("authState"));
        assertEquals("李明", saved.getString("realName"));
        assertEquals(idCard, saved.getString("idCard"));
        assertEquals("1", saved.getString("isLongTime"));
        // Front and back photos give two comma-separated paths.
        assertEquals(2, saved.getString("idPhotos").split(",").length);
        JSONObject address = JSON.parseObject(saved.getString("idAddress"));
        // The street chosen above is stored by its code inside the idAddress JSON.
        assertEquals("340104001", address.getString("addressCode"));
        assertEquals("黄山路88号", address.getString("addressDetail"));
    }

    @Test
    public void eachMissingOrWrongFieldStopsTheSubmit() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "auth1234");
        PersonAuthActivity screen = open();

        submitExpecting(screen, R.id.txt_yes, "请上传身份证正面照片！");
        AuthFixture.pickPhoto(screen, R.id.img1);
        submitExpecting(screen, R.id.txt_yes, "请上传身份证背面照片！");
        AuthFixture.pickPhoto(screen, R.id.img2);
        submitExpecting(screen, R.id.txt_yes, "请输入真实姓名！");
        fill(screen, R.id.et_name, "王芳");
        fill(screen, R.id.et_sf_num, "34010419900101123");
        submitExpecting(screen, R.id.txt_yes, "您输入的身份证号格式不正确！");
        fill(screen, R.id.et_sf_num, AuthFixture.idCard());
        submitExpecting(screen, R.id.txt_yes, "请选择身份证地址！");
        AuthFixture.chooseArea(screen, R.id.area, AreaSelectActivity2.class, "安徽省", "芜湖市", "镜湖区", "汀棠街道");
        submitExpecting(screen, R.id.txt_yes, "请输入详细地址！");
        fill(screen, R.id.et_sf_address, "北京东路1号");
        // 短期证件要选到期日
        submitExpecting(screen, R.id.txt_yes, "请选择到期时间！");
        screen.findViewById(R.id.ll_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 8 in DatePicker's zero-based count shows as 09.
        picker.updateDate(2031, 8, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2031-09-05", ((TextView) screen.findViewById(R.id.txt_dq_time)).getText().toString());
        submitExpecting(screen, R.id.txt_yes, "请输入验证码！");

        // No code has been requested yet in this test, so this one was never issued and is
        // refused.
        fill(screen, R.id.et_yzm, "000000");
        screen.findViewById(R.id.txt_yes).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The refused code saved nothing: authState is still 1.
        assertEquals(1, AuthFixture.serverUser(user).getIntValue("authState"));

        fill(screen, R.id.et_yzm, sms(screen, user.getString("mobile")));
        screen.findViewById(R.id.txt_yes).performClick();
        StandIn.await(screen::isFinishing);
        JSONObject saved = AuthFixture.serverUser(user);
        assertEquals(2, saved.getIntValue("authState"));
        assertEquals("2031-09-05", saved.getString("expireDate"));
        // The stored address carries the code of the area chosen in this test.
        assertTrue(saved.getString("idAddress").contains("340202002"));
    }
}
