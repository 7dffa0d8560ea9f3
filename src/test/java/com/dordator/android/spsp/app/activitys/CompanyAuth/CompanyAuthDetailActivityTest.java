/*
 * Runs the company certification detail screen under Robolectric for a pending company and then
 * resubmits it with a changed name. A fixture creates a certified owner and an uncertified
 * company, and the screen opens with state 2. The test waits for the form to load and checks each
 * displayed field. It checks that a submit without an SMS code is refused, then submits with a
 * code. Last, it reads the company back from the server to confirm the new name, authState 2, the
 * police station reference, and that the owner still has one company.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 单位认证详情（认证表单片段）：显示已提交的认证，修改后重新提交待审核 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAuthDetailActivityTest {

    static {
        // The static block runs once when the class loads, before any test method builds an
        // activity.
        StandIn.start();
    }

    @Test
    public void showsTheCertificationAndResubmitsChanges() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "韩梅");
        // substring(7) keeps the characters after the seventh, so the company name changes with
        // each fixture phone number.
        String tail = owner.getString("mobile").substring(7);
        // false creates the company uncertified, which is why the screen shows it as in progress
        // with a modify button.
        JSONObject company = AuthFixture.company(owner, "瑶海韩记餐饮有限公司" + tail, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyAuthDetailActivity.class)
                .putExtra("activityTitle", "单位认证详情").putExtra("id", company.getString("id"))
                .putExtra("state", 2).putExtra("isSB", false);
        CompanyAuthDetailActivity screen = Robolectric.buildActivity(CompanyAuthDetailActivity.class, intent).setup().get();

        final EditText name = screen.findViewById(R.id.et_company);
        // The form fills asynchronously, so the test waits for the name field to match before it
        // asserts the other fields.
        StandIn.await(() -> company.getString("name").equals(name.getText().toString()));
        assertEquals("认证中", ((TextView) screen.findViewById(R.id.sh_state)).getText().toString());
        assertEquals("一般企业", ((TextView) screen.findViewById(R.id.tv_sell_type)).getText().toString());
        assertEquals("安徽省合肥市蜀山区三里庵街道", ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("三里庵派出所", ((TextView) screen.findViewById(R.id.tv_police)).getText().toString());
        assertEquals("117.25,31.86", ((TextView) screen.findViewById(R.id.tv_maplocation)).getText().toString());
        assertEquals("修改认证", ((TextView) screen.findViewById(R.id.txt_commit)).getText().toString());

        name.setText("瑶海韩记餐饮管理有限公司" + tail);
        screen.findViewById(R.id.commit).performClick();
        // The first click has no verification code, so it must stop at this toast without
        // finishing the screen.
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_yzm)).setText(CompanyAuthActivityTest.sms(screen, owner.getString("mobile")));
        screen.findViewById(R.id.commit).performClick();
        // The screen finishes once the resubmission is done, so waiting on isFinishing puts the
        // server read below after the write.
        StandIn.await(screen::isFinishing);
        assertEquals("提交成功，等待验证！", ShadowToast.getTextOfLatestToast());

        JSONObject saved = AuthFixture.serverCompany(company.getString("id"));
        assertEquals("瑶海韩记餐饮管理有限公司" + tail, saved.getString("name"));
        assertEquals(2, saved.getIntValue("authState"));
        assertEquals("pcs-340104001", saved.getString("orgRefId"));
        assertFalse(saved.getString("images").contains("null"));
        // Resubmitting updates the existing record rather than adding one, so the owner's company
        // list still holds a single entry.
        assertEquals(1, ((com.alibaba.fastjson.JSONArray) TestUsers.post("company/list", "userId", owner.getString("id")).get("data")).size());
    }
}
