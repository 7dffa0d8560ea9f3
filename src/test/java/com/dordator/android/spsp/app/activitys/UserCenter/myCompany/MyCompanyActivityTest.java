/*
 * Tests joining a company from the "my company" screen. AuthFixture creates a certified owner,
 * companies with or without certification, and a second certified user, created last, whose
 * membership is checked through AuthFixture.call. The search helper clicks from MyCompanyActivity
 * into CommSearchActivity; a result row opens CompanyDetailActivity, whose join button sends the
 * request. Each screen is rebuilt from the intent the previous one started, so each hop is checked
 * by its target class and extras. Afterwards the screens are reopened and the server is queried to
 * confirm the stored state.
 */
package com.dordator.android.spsp.app.activitys.UserCenter.myCompany;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;

/** 我的单位：搜索已认证的单位，在详情中申请加入，之后显示为审核中；未认证的单位搜不到，申请中不能再申请 */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyActivityTest {

    static {
        // Runs once when the class loads, before any test.
        StandIn.start();
    }

    private static MyCompanyActivity openMine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class).putExtra("activityTitle", "我的单位");
        return Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
    }

    /** 点 viewId 打开单位搜索，搜 key；回答搜索界面 */
    private static CommSearchActivity search(MyCompanyActivity mine, int viewId, String key) {
        // The search screen is started from the given view of this screen, so its intent is read
        // from this screen's shadow.
        mine.findViewById(viewId).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(CommSearchActivity.class.getName(), next.getComponent().getClassName());
        // Asserts the intent carries fromType 256, as this button sets it.
        assertEquals(256, next.getIntExtra("fromType", 0));
        CommSearchActivity search = Robolectric.buildActivity(CommSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.edtKey)).setText(key);
        search.findViewById(R.id.search).performClick();
        return search;
    }

    private static CompanyDetailActivity openDetail(Intent intent) {
        return Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void joinsAFoundCompanyAndShowsItPending() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "马骏");
        // substring(7) of the 11-digit mobile keeps its last four digits, e.g. "13000000042" gives
        // "0042", so each owner's company names differ.
        String name = "庐阳马骏文化传媒有限公司" + owner.getString("mobile").substring(7);
        JSONObject company = AuthFixture.company(owner, name, true);
        JSONObject me = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "陶然");

        MyCompanyActivity mine = openMine();
        // The join button shows once the screen's request returns with no current company, and the
        // current-company panel stays hidden.
        StandIn.await(() -> mine.findViewById(R.id.btnInputCompany).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.fraCurentCompany).getVisibility());

        CommSearchActivity search = search(mine, R.id.btnInputCompany, name);
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        // Row 0 is null until the search results arrive.
        StandIn.await(() -> TestScreens.row(results, 0) != null);
        TestScreens.row(results, 0).performClick();
        Intent detailIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen is opened with the company's server id.
        assertEquals(company.getString("id"), detailIntent.getStringExtra("id"));

        CompanyDetailActivity detail = openDetail(detailIntent);
        StandIn.await(() -> name.equals(text(detail, R.id.et_company)));
        assertEquals("一般企业", text(detail, R.id.txtCompanyType));
        assertEquals("马骏", text(detail, R.id.txtLinkMan));
        assertEquals("安徽省合肥市蜀山区三里庵街道", text(detail, R.id.txtArea));
        // The detail list holds exactly one entry for this company.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getRecyclerView().getAdapter().getItemCount());
        View join = detail.findViewById(R.id.btnInputCompany);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The detail screen finishes itself once the join succeeds, so waiting on that waits for
        // the request.
        StandIn.await(detail::isFinishing);
        assertEquals("已成功加入单位,等待审核!", ShadowToast.getTextOfLatestToast());

        MyCompanyActivity again = openMine();
        // Reopening loads the pending membership; the change button stays hidden while it is
        // pending.
        StandIn.await(() -> name.equals(text(again, R.id.txtCompanyName)));
        assertEquals("审核中", text(again, R.id.state));
        assertEquals("马骏", text(again, R.id.txtOwner));
        assertEquals(View.GONE, again.findViewById(R.id.btnChangeCompany).getVisibility());
        again.findViewById(R.id.fraCurentCompany).performClick();
        Intent current = shadowOf(again).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), current.getComponent().getClassName());
        assertEquals(company.getString("id"), current.getStringExtra("id"));
        // The state extra passed on to the detail screen equals the stateNum the server reports,
        // both "3".
        assertEquals("3", current.getStringExtra("state"));
        assertEquals("3", ((JSONObject) AuthFixture.call(me, "company/mine/detail")).getString("stateNum"));
    }

    @Test
    public void uncertifiedCompaniesAreNotFoundAndPendingUsersCannotJoinAnother() throws Exception {
        JSONObject owner = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "严明");
        String tail = owner.getString("mobile").substring(7);
        // Created without certification; the search below uses its exact name.
        AuthFixture.company(owner, "蜀山严明未审咨询有限公司" + tail, false);
        JSONObject first = AuthFixture.company(owner, "蜀山严明甲咨询有限公司" + tail, true);
        JSONObject second = AuthFixture.company(owner, "蜀山严明乙咨询有限公司" + tail, true);
        JSONObject me = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), "柏青");

        MyCompanyActivity mine = openMine();
        StandIn.await(() -> mine.findViewById(R.id.btnInputCompany).getVisibility() == View.VISIBLE);
        CommSearchActivity search = search(mine, R.id.btnInputCompany, "蜀山严明未审咨询有限公司" + tail);
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        // The empty-result text appears instead of any rows.
        StandIn.await(() -> TestScreens.withText(results, "没有找到相关结果") != null);
        assertNull(TestScreens.row(results, 0));

        // Joins the first company through the server directly, leaving this user with a pending
        // application.
        AuthFixture.call(me, "company/join/save", "authId", first.getString("id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class).putExtra("id", second.getString("id"));
        CompanyDetailActivity detail = openDetail(intent);
        StandIn.await(() -> second.getString("name").equals(text(detail, R.id.et_company)));
        detail.findViewById(R.id.btnInputCompany).performClick();
        // The refusal comes from the server, so its toast is awaited.
        StandIn.await(() -> "单位申请中不能更换单位".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike a successful join, a refused one leaves the detail screen open.
        assertFalse(detail.isFinishing());
        // The pending company on the server is still the first one.
        assertEquals(first.getString("id"), ((JSONObject) AuthFixture.call(me, "company/mine/detail")).getJSONObject("current").getString("id"));
    }
}
