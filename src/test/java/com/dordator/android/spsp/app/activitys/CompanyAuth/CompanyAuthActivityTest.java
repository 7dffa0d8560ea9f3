/*
 * Tests the unit certification form opened from the unit list. A certified user fills it in and
 * submits; the unit then appears as pending on the server and in the list, and its row opens the
 * status screen. Other tests check that a user whose real-name record is still pending is sent to
 * real-name certification. They also check that each missing unit field, and the extra fields some
 * unit types need, stops the submit. sms is also used by CompanyAuth2ActivityTest.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Comm.CompanyTypeAcyivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/** 单位认证：从“我的单位认证”添加，填表（类型、地区、地图、派出所、验证码）提交后待审核并列在表中；提交前的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuthActivityTest {

    static {
        // Runs once when the class loads, before any test in it.
        StandIn.start();
    }

    private static CompanyAuthActivity openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuthActivity.class).putExtra("activityTitle", "单位认证");
        return Robolectric.buildActivity(CompanyAuthActivity.class, intent).setup().get();
    }

    /** 点“发送验证码”，等倒计时开始，回答收到的验证码 */
    static String sms(android.app.Activity screen, String phone) {
        // Clicks send, and treats a countdown label ending in s后重新获取 as proof the request went
        // through; the code is then read from the server.
        final TextView button = screen.findViewById(R.id.tv_yzm);
        button.performClick();
        StandIn.await(() -> button.getText().toString().endsWith("s后重新获取"));
        return TestUsers.code(phone);
    }

    @Test
    public void addedCertificationIsPendingAndListed() throws Exception {
        JSONObject user;
        try {
            // A checked exception from the setup is rethrown unchecked.
            user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "孙立");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String name = "蜀山立信商贸有限公司" + user.getString("mobile").substring(7);
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuthListActivity.class).putExtra("activityTitle", "单位认证");
        // The controller is kept so the list can be paused and resumed after the submit.
        ActivityController<CompanyAuthListActivity> listController = Robolectric.buildActivity(CompanyAuthListActivity.class, listIntent).setup();
        CompanyAuthListActivity list = listController.get();
        // The add button starts the form; the test builds the form from that same intent.
        list.findViewById(R.id.add).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(CompanyAuthActivity.class.getName(), addIntent.getComponent().getClassName());

        CompanyAuthActivity form = Robolectric.buildActivity(CompanyAuthActivity.class, addIntent).setup().get();
        // 法人与手机号来自本人的实名资料
        StandIn.await(() -> "孙立".equals(text(form, R.id.et_boss)));
        assertEquals(user.getString("mobile"), text(form, R.id.tel));
        assertEquals(user.getString("idCard"), text(form, R.id.et_sf_boss));
        // 换一张身份证正面照片，提交的是新照片
        StandIn.await(() -> TestScreens.readField(form, "image4") != null);
        Object profileFront = TestScreens.readField(form, "image3");
        AuthFixture.pickPhoto(form, R.id.sf_positive);
        // image3 changes only when the new photo's upload reply arrives.
        StandIn.await(() -> !profileFront.equals(TestScreens.readField(form, "image3")));
        String idPhotos = TestScreens.readField(form, "image3") + "," + TestScreens.readField(form, "image4");
        fill(form, R.id.et_company, name);
        TestScreens.choose(form, R.id.rl_type, CompanyTypeAcyivity.class, "一般企业");
        assertEquals("一般企业", text(form, R.id.tv_company_type));
        fill(form, R.id.et_reg_number, "91340104MA2RTEST01");
        AuthFixture.chooseArea(form, R.id.rl_location, AreaSelectLeast3Activity.class, "安徽省", "合肥市", "蜀山区", "稻香村街道");
        assertEquals("安徽省合肥市蜀山区稻香村街道", text(form, R.id.tv_location));
        fill(form, R.id.et_address, "潜山路100号");
        fill(form, R.id.et_road, "稻香村街道");
        AuthFixture.chooseMapPoint(form, R.id.rl_maplocation, 31.8521, 117.2617);
        TestScreens.choose(form, R.id.rl_police, PoliceSelectActivity.class, "稻香村派出所");
        fill(form, R.id.et_yzm, sms(form, user.getString("mobile")));
        form.findViewById(R.id.commit).performClick();
        StandIn.await(form::isFinishing);
        // A successful submit closes the form with this toast.
        assertEquals("提交成功，等待验证！", ShadowToast.getTextOfLatestToast());

        JSONArray mine = (JSONArray) AuthFixture.call(user, "company/list", "userId", user.getString("id"));
        assertEquals(1, mine.size());
        JSONObject saved = mine.getJSONObject(0);
        assertEquals(name, saved.getString("name"));
        assertEquals(2, saved.getIntValue("authState"));
        // Choosing 一般企业 stores the COMPANY category on the server.
        assertEquals(AuthFixture.COMPANY, saved.getString("category"));
        assertEquals("一般企业", saved.getString("categoryName"));
        // orgRefId is set from the chosen police station.
        assertEquals("pcs-340104002", saved.getString("orgRefId"));
        assertEquals("孙立", saved.getString("legalPerson"));
        assertEquals("31.8521", saved.getString("lat"));
        // images holds the two photo values joined by a comma, front first.
        assertEquals(idPhotos, saved.getString("images"));
        JSONObject address = JSON.parseObject(saved.getString("address"));
        assertEquals("340104002", address.getString("addressCode"));
        assertEquals("安徽省,合肥市,蜀山区,稻香村街道", address.getString("addressName"));

        // 回到列表：显示该单位，认证中
        listController.pause().resume();
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        View row = TestScreens.row(rows, 0);
        assertNotNull(TestScreens.withText(row, name));
        assertNotNull(TestScreens.withText(row, "认证中"));
        row.performClick();
        Intent status = shadowOf(list).getNextStartedActivity();
        assertEquals(CompanyAuthSbActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(saved.getString("id"), status.getStringExtra("id"));
        // state 2 matches the pending authState; isSB is read with a default of true, so false
        // shows the extra was actually set.
        assertEquals(2, status.getIntExtra("state", 0));
        assertFalse(status.getBooleanExtra("isSB", true));
    }

    @Test
    public void uncertifiedUserIsSentToRealNameAuth() throws Exception {
        // pendingUser leaves the real-name record unapproved.
        AuthFixture.pendingUser(RuntimeEnvironment.getApplication(), "郑明");
        CompanyAuthActivity form = openForm();
        StandIn.await(() -> "郑明".equals(text(form, R.id.et_boss)));
        // The submit is refused and PersonAuthActivity is started instead.
        submitExpecting(form, R.id.commit, "请先进行实名认证才能进行相关操作");
        assertEquals(PersonAuthActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMissingUnitFieldStopsTheSubmit() throws Exception {
        JSONObject user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "冯佳");
        CompanyAuthActivity form = openForm();
        StandIn.await(() -> "冯佳".equals(text(form, R.id.et_boss)));

        // Checks run in a fixed order; each fill moves the message on to the next field.
        submitExpecting(form, R.id.commit, "请输入单位名称！");
        fill(form, R.id.et_company, "合肥冯氏爆破工程有限公司" + user.getString("mobile").substring(7));
        submitExpecting(form, R.id.commit, "请选择单位类型！");
        // 爆破作业单位另要许可证和技术人员
        TestScreens.choose(form, R.id.rl_type, CompanyTypeAcyivity.class, "爆破作业单位");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_sb).getVisibility());
        submitExpecting(form, R.id.commit, "请上传爆破作业单位许可证");
        AuthFixture.pickPhoto(form, R.id.bpzyxkzPic);
        submitExpecting(form, R.id.commit, "请输入技术人员姓名");
        fill(form, R.id.et_js, "蒋工");
        submitExpecting(form, R.id.commit, "请选择所在地区！");
        AuthFixture.chooseArea(form, R.id.rl_location, AreaSelectLeast3Activity.class, "安徽省", "安庆市", "迎江区", "人民路街道");
        submitExpecting(form, R.id.commit, "请输入详细地址！");
        fill(form, R.id.et_address, "人民路1号");
        submitExpecting(form, R.id.commit, "请选择经纬度");
        AuthFixture.chooseMapPoint(form, R.id.rl_maplocation, 30.5088, 117.0500);
        submitExpecting(form, R.id.commit, "请选择派出所！");
        TestScreens.choose(form, R.id.rl_police, PoliceSelectActivity.class, "人民路派出所");
        // 宗教场所要登记证照片
        TestScreens.choose(form, R.id.rl_type, CompanyTypeAcyivity.class, "宗教活动场所");
        assertEquals("宗教活动场所登记证", text(form, R.id.card));
        assertEquals(View.GONE, form.findViewById(R.id.ll_sb).getVisibility());
        submitExpecting(form, R.id.commit, "请上传宗教活动场所登记证！");
        // With 一般企业 no extra document is needed, so only the SMS code is left to check.
        TestScreens.choose(form, R.id.rl_type, CompanyTypeAcyivity.class, "一般企业");
        submitExpecting(form, R.id.commit, "请输入验证码！");

        fill(form, R.id.et_yzm, "000000");
        form.findViewById(R.id.commit).performClick();
        // The server's rejection comes back as a toast; the form stays open and no unit is saved.
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(((JSONArray) AuthFixture.call(user, "company/list", "userId", user.getString("id"))).isEmpty());
    }
}
