/*
 * Runs the registration-time unit certification screen end to end. The user's own identity details
 * and the unit's details go in one submit; afterwards the home screen opens, and the server holds
 * a pending unit and a pending real-name record. A second test submits after filling each field in
 * turn, checking that the legal-person fields are validated first, in a fixed order, and that
 * nothing reaches the server.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.CompanyTypeAcyivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/** 注册时的单位认证：法人（本人）实名资料与单位资料一起提交，之后进入首页；法人部分的检查 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuth2ActivityTest {

    static {
        // Runs once when the class loads, before any test in it.
        StandIn.start();
    }

    private static CompanyAuth2Activity open() {
        // The form takes its title from the activityTitle extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuth2Activity.class).putExtra("activityTitle", "单位认证");
        return Robolectric.buildActivity(CompanyAuth2Activity.class, intent).setup().get();
    }

    @Test
    public void submitsCompanyAndLegalPersonThenOpensHome() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "sign1234");
        String phone = user.getString("mobile");
        CompanyAuth2Activity form = open();
        // The phone field starts out filled with the logged-in user's mobile.
        assertEquals(phone, ((TextView) form.findViewById(R.id.tel)).getText().toString());

        AuthFixture.pickPhoto(form, R.id.sf_positive);
        // After the front ID photo, the screen reports that the ID details are incomplete, so the
        // name and number are typed in below.
        StandIn.await(() -> "身份证信息获取不完全，请自行补全".equals(ShadowToast.getTextOfLatestToast()));
        AuthFixture.pickPhoto(form, R.id.sf_impositive);
        String idCard = AuthFixture.idCard();
        fill(form, R.id.et_boss, "周强");
        fill(form, R.id.et_sf_boss, idCard);
        AuthFixture.chooseArea(form, R.id.txt_area, AreaSelectActivity2.class, "安徽省", "合肥市", "包河区", "望湖街道");
        fill(form, R.id.et_sf_address, "望湖城5栋");
        form.findViewById(R.id.date_long).performClick();
        // The mobile from index 7 on is appended so that each run's unit name is different.
        String name = "包河周氏物流有限公司" + phone.substring(7);
        fill(form, R.id.et_company, name);
        TestScreens.choose(form, R.id.tv_company_type, CompanyTypeAcyivity.class, "一般企业");
        fill(form, R.id.et_reg_number, "91340111MA2RTEST02");
        AuthFixture.chooseArea(form, R.id.tv_location, AreaSelectLeast3Activity.class, "安徽省", "合肥市", "包河区", "包公街道");
        fill(form, R.id.et_address, "徽州大道8号");
        AuthFixture.chooseMapPoint(form, R.id.tv_maplocation, 31.8379, 117.3051);
        TestScreens.choose(form, R.id.tv_police, PoliceSelectActivity.class, "包公派出所");
        // 再选一次身份证地址：单位的派出所不变
        AuthFixture.chooseArea(form, R.id.txt_area, AreaSelectActivity2.class, "安徽省", "合肥市", "包河区", "望湖街道");
        // Choosing the ID-card area again must not reset the police station chosen for the unit.
        assertEquals("包公派出所", ((TextView) form.findViewById(R.id.tv_police)).getText().toString());
        fill(form, R.id.et_yzm, CompanyAuthActivityTest.sms(form, phone));
        form.findViewById(R.id.btn_commit).performClick();
        // A successful submit closes the form and starts MainActivity with the title 首页.
        StandIn.await(form::isFinishing);
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("首页", home.getStringExtra("activityTitle"));

        JSONArray mine = (JSONArray) AuthFixture.call(user, "company/list", "userId", user.getString("id"));
        assertEquals(1, mine.size());
        JSONObject company = mine.getJSONObject(0);
        assertEquals(name, company.getString("name"));
        assertEquals(2, company.getIntValue("authState"));
        assertEquals("周强", company.getString("legalPerson"));
        assertEquals(idCard, company.getString("legalPersonId"));
        assertEquals(phone, company.getString("linkPhone"));
        // orgRefId comes from the chosen police station, lng from the map point and addressCode
        // from the unit area.
        assertEquals("pcs-340111002", company.getString("orgRefId"));
        assertEquals("117.3051", company.getString("lng"));
        assertEquals("340111002", JSON.parseObject(company.getString("address")).getString("addressCode"));
        // 法人即本人：实名资料一并待审核
        JSONObject me = AuthFixture.serverUser(user);
        assertEquals(2, me.getIntValue("authState"));
        assertEquals("周强", me.getString("realName"));
        assertEquals(idCard, me.getString("idCard"));
        // The real-name record keeps the ID-card area's code, separate from the unit's code.
        assertEquals("340111003", JSON.parseObject(me.getString("idAddress")).getString("addressCode"));
    }

    @Test
    public void legalPersonFieldsAreCheckedFirst() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "sign1234");
        CompanyAuth2Activity form = open();

        // Each submit shows the first check that fails; filling that field moves on to the next
        // message.
        submitExpecting(form, R.id.btn_commit, "请上传法人正面身份证照片");
        AuthFixture.pickPhoto(form, R.id.sf_positive);
        submitExpecting(form, R.id.btn_commit, "请上传法人背面身份证照片");
        AuthFixture.pickPhoto(form, R.id.sf_impositive);
        submitExpecting(form, R.id.btn_commit, "请输入单位法人！");
        fill(form, R.id.et_boss, "陈静");
        submitExpecting(form, R.id.btn_commit, "请输入法人身份证号码！");
        // An 18-digit number that the form rejects as badly formed.
        fill(form, R.id.et_sf_boss, "340104199013011234");
        submitExpecting(form, R.id.btn_commit, "输入的法人身份证号格式不正确");
        fill(form, R.id.et_sf_boss, AuthFixture.idCard());
        submitExpecting(form, R.id.btn_commit, "请选择身份证地址！");
        AuthFixture.chooseArea(form, R.id.txt_area, AreaSelectActivity2.class, "安徽省", "合肥市", "庐阳区", "双岗街道");
        submitExpecting(form, R.id.btn_commit, "请输入详细地址！");
        fill(form, R.id.et_sf_address, "阜阳路2号");
        submitExpecting(form, R.id.btn_commit, "请选择到期时间！");
        form.findViewById(R.id.date_long).performClick();
        // The unit-name message means every legal-person check has passed.
        submitExpecting(form, R.id.btn_commit, "请输入单位名称！");
        assertFalse(form.isFinishing());
        // None of the refused submits created a unit on the server.
        assertTrue(((JSONArray) AuthFixture.call(user, "company/list", "userId", user.getString("id"))).isEmpty());
    }
}
