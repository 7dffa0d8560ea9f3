/*
 * Robolectric tests for the police review of a pending company. AuthFixture first creates a
 * certified owner and an unreviewed company on the server. openDetail then opens the pending list
 * from the police home menu, clicks the company's row and builds the detail activity from the
 * intent the list launched for result. Robolectric only records such launches and does not start
 * them itself. On the detail screen, the pass or fail button opens an opinion dialog, and
 * confirming it makes the detail finish. Each test then checks the result intent handed back to
 * the list and the record the server now holds.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.enterpriseAuthenticationManage;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PoliceHome;
import com.dordator.android.spsp.app.xmpp.RefreshSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.dordator.android.spsp.app.activitys.HomeFixture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 单位认证审核：警察从首页“单位认证审核”打开待审核列表，点开一个单位，通过（单位用户随即能进本行业的菜单）或不通过（须填意见）
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAuthenticationTest {

    static {
        // Runs once, when the class is initialized and before any test method, so every test
        // shares whatever StandIn.start sets up.
        StandIn.start();
    }

    /**
     * Robolectric's application for the running test; it is passed to AuthFixture.certifiedUser
     * when the company owner is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, whether it passed or failed. PoliceHome is settled first, and then
     * every observer on the RefreshSender instance is removed. That instance outlives the test's
     * activities, which could otherwise still be notified during the next test.
     */
    @After
    public void tearDown() {
        PoliceHome.settle();
        RefreshSender.getInstances().deleteObservers();
    }

    /** 以警察账号打开待审核列表，点开名为 name 的单位 */
    private EnterpriseAuthenticationDetailActivity openDetail(String name) {
        // The list is reached through the home menu entry labelled with the review title, and the
        // returned intent is turned into a running list activity.
        EnterpriseAuthenticationListActivity list = PoliceHome.start(PoliceHome.openMenu("单位认证审核"));
        // awaitRow returns the laid-out row containing the company name; clicking it makes the
        // list start the detail screen for a result.
        HomeFixture.awaitRow(list, R.id.recyclerView, name).performClick();
        // The recorded launch is read back and checked to target the detail class before that
        // activity is built by hand below.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EnterpriseAuthenticationDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        EnterpriseAuthenticationDetailActivity detail = Robolectric.buildActivity(EnterpriseAuthenticationDetailActivity.class, started.intent).setup().get();
        // The detail fills its fields after a server reply, so the company name appearing in
        // auth_company is the sign that the record has been bound.
        StandIn.await(() -> name.equals(((TextView) detail.findViewById(R.id.auth_company)).getText().toString()));
        return detail;
    }

    /** 单位用户 owner 在该行业（enterpriseType）可进的单位 */
    private static JSONArray tradeCompanies(JSONObject owner, String enterpriseType) {
        // Calls the server as owner and returns the companies that user may enter for the given
        // enterpriseType. Approval is expected to change this result from empty to exactly one
        // entry.
        return (JSONArray) AuthFixture.call(owner, "company/trade/list", "enterpriseType", enterpriseType);
    }

    @Test
    public void approvingACompanyLetsItsUserIntoItsTradeMenus() throws Exception {
        // The company is created with the flag false and is expected to show as 待审核. Before
        // review, the owner sees no companies for TH006.
        JSONObject owner = AuthFixture.certifiedUser(app, "法人甲");
        JSONObject company = AuthFixture.company(owner, "审核单位甲", false);
        assertEquals(0, tradeCompanies(owner, "TH006").size());

        EnterpriseAuthenticationDetailActivity detail = openDetail("审核单位甲");
        assertEquals("待审核", ((TextView) detail.findViewById(R.id.auth_states)).getText().toString());
        assertEquals("法人甲", ((TextView) detail.findViewById(R.id.auth_faren)).getText().toString());
        assertEquals("一般企业", ((TextView) detail.findViewById(R.id.auth_company_type)).getText().toString());

        // layout_yes opens an opinion dialog just as layout_no does, and in both cases the confirm
        // button is nopass_sure.
        detail.findViewById(R.id.layout_yes).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.opinion)).setText("材料齐全");
        sheet.findViewById(R.id.nopass_sure).performClick();
        // The detail finishes only after the review is submitted, so its result intent is read
        // after this wait.
        StandIn.await(detail::isFinishing);
        // The list receives state 3 after an approval. The default 0 would show up if no state
        // extra had been set at all.
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("state", 0));

        // The server record must hold the same state and the typed opinion, and the owner's TH006
        // list must now contain exactly this company.
        JSONObject server = AuthFixture.serverCompany(company.getString("id"));
        assertEquals(3, server.getIntValue("authState"));
        assertEquals("材料齐全", server.getString("checkOpinion"));
        JSONArray mine = tradeCompanies(owner, "TH006");
        assertEquals(1, mine.size());
        assertEquals(company.getString("id"), mine.getJSONObject(0).getString("id"));
    }

    @Test
    public void rejectingNeedsAnOpinionAndKeepsTheCompanyOut() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(app, "法人乙");
        JSONObject company = AuthFixture.company(owner, "审核单位乙", false);
        EnterpriseAuthenticationDetailActivity detail = openDetail("审核单位乙");
        detail.findViewById(R.id.layout_no).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Confirming with an empty opinion is refused with a toast. The same sheet is then filled
        // and confirmed again, so the dialog stays usable after the refusal.
        sheet.findViewById(R.id.nopass_sure).performClick();
        assertEquals("请输入审批意见", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.opinion)).setText("营业执照不符");
        sheet.findViewById(R.id.nopass_sure).performClick();
        StandIn.await(detail::isFinishing);
        // A rejection returns state 4, and the server stores that same state together with the
        // opinion.
        assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("state", 0));

        JSONObject server = AuthFixture.serverCompany(company.getString("id"));
        assertEquals(4, server.getIntValue("authState"));
        assertEquals("营业执照不符", server.getString("checkOpinion"));
    }
}
