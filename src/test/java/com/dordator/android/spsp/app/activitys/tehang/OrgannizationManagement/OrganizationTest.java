/*
 * Walks the organisation screens for a certified company. The company's own organisation, opened
 * from the menu, is read-only and lists the owner and one staff member added through the API. A
 * sub-organisation is then added, renamed and given that staff member, found by phone search. Each
 * step checks the server through HomeFixture.post as well as the screen. Screens are reopened from
 * the same Intents so they reload their data.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 组织管理：本单位的组织与人员，添加下级机构并进入，改名，搜索本单位人员加入该机构 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @After
    public void tearDown() {
        // 请求答完再结束，回答不落到下一个测试里
        StandIn.settleRequests();
    }

    @Test
    public void subOrganisationIsAddedOpenedAndStaffed() throws Exception {
        JSONObject company = TradeFixture.company(AuthFixture.COMPANY, "长江建筑公司");
        String phone = TestUsers.newPhone();
        JSONObject worker = TestUsers.register(phone, "staff123");
        // Adds the new user to the company as staff, which is why the person tab later shows 2
        // people.
        HomeFixture.post("user/staff/add", "token", company.getJSONObject("owner").getString("token"),
                "authId", company.getString("id"), "userRefId", worker.getString("id"));

        // 本单位的组织：机构名为单位名，不能改；人员为单位的法人和员工
        OrganizationActivity org = TradeFixture.openScreenFromMenu("组织管理", OrganizationActivity.class);
        // 机构信息的 Fragment 要等单位详情回答后才加入，在此之前界面上还没有机构名
        StandIn.await(() -> org.findViewById(R.id.detail_orgname) != null && "长江建筑公司".equals(text(org, R.id.detail_orgname)));
        assertFalse(org.findViewById(R.id.detail_orgname).isEnabled());
        assertEquals(View.GONE, org.findViewById(R.id.commit).getVisibility());
        // The person name matches the name given to the owner in TradeFixture.company.
        assertEquals("王经理", text(org, R.id.detail_personname));
        org.findViewById(R.id.tab_person).performClick();
        ListView people = org.findViewById(R.id.country_lvcountry);
        // The adapter is set only when the member list answers. The count of 2 is the owner plus
        // the added staff member.
        StandIn.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);

        // 下级机构列表 → 添加
        Intent listIntent = TradeFixture.clickOpens(org, R.id.rl_down, OrganizationListActivity.class);
        // The list is opened with the company id in the extra id, and that organisation becomes
        // the parent of the new one.
        assertEquals(company.getString("id"), listIntent.getStringExtra("id"));
        OrganizationListActivity list = TradeFixture.open(OrganizationListActivity.class, listIntent);
        OrganizationAddActivity add = TradeFixture.addFromList(list, OrganizationAddActivity.class);
        assertEquals("长江建筑公司", text(add, R.id.add_uporg));
        fill(add, R.id.add_orgname, "工程部");
        TradeFixture.submitAndFinish(add, R.id.commit);
        // org/list with parentId returns the children. Exactly one child named as entered shows
        // the add saved once.
        JSONArray orgs = HomeFixture.post("org/list", "parentId", company.getString("id")).getJSONArray("data");
        assertEquals(1, orgs.size());
        assertEquals("工程部", orgs.getJSONObject(0).getString("name"));
        // nextOrgNum comes back as text and is parsed. Its value of 1 matches the single child
        // just added.
        assertEquals(1, Integer.parseInt(HomeFixture.post("org/detail", "id", company.getString("id"))
                .getJSONObject("data").getString("nextOrgNum")));

        // 进入工程部：改名
        OrganizationListActivity list2 = TradeFixture.open(OrganizationListActivity.class, listIntent);
        // The row is matched by name. Its Intent carries the child's id, so the same
        // OrganizationActivity opens for the child.
        Intent subIntent = TradeFixture.rowOpens(list2, R.id.recyclerView, "工程部", OrganizationActivity.class);
        assertEquals(orgs.getJSONObject(0).getString("id"), subIntent.getStringExtra("id"));
        OrganizationActivity sub = TradeFixture.open(OrganizationActivity.class, subIntent);
        StandIn.await(() -> "工程部".equals(text(sub, R.id.detail_orgname)));
        // Unlike the company's own organisation, the child's name field is editable.
        assertTrue(sub.findViewById(R.id.detail_orgname).isEnabled());
        fill(sub, R.id.detail_orgname, "工程一部");
        TradeFixture.submitAndFinish(sub, R.id.commit);
        assertEquals("工程一部", HomeFixture.post("org/detail", "id", orgs.getJSONObject(0).getString("id"))
                .getJSONObject("data").getString("name"));

        // 工程部的人员：搜索本单位的员工加入
        OrganizationActivity sub2 = TradeFixture.open(OrganizationActivity.class, subIntent);
        sub2.findViewById(R.id.tab_person).performClick();
        assertEquals(View.VISIBLE, sub2.findViewById(R.id.add).getVisibility());
        Intent searchIntent = TradeFixture.clickOpens(sub2, R.id.add, CommSearchActivity.class);
        // The search screen must be opened with fromType 1792. The default of 0 passed to
        // getIntExtra makes a missing extra fail this check.
        assertEquals(1792, searchIntent.getIntExtra("fromType", 0));
        CommSearchActivity search = TradeFixture.open(CommSearchActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.edtKey)).setText(phone);
        search.findViewById(R.id.search).performClick();
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        // Waits for the first result row. The phone number belongs only to this test's worker, so
        // exactly 1 result is expected.
        StandIn.await(() -> TestScreens.row(results, 0) != null);
        assertEquals(1, results.getRecyclerView().getAdapter().getItemCount());
        TestScreens.row(results, 0).performClick();
        // Tapping the result raises a confirmation dialog, and its positive button confirms the
        // add.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click runs before the test waits for the
        // search screen to finish.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(search::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        OrganizationActivity sub3 = TradeFixture.open(OrganizationActivity.class, subIntent);
        ListView members = sub3.findViewById(R.id.country_lvcountry);
        // The child has exactly 1 member, and that member's userRefId is the worker registered at
        // the start.
        StandIn.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        assertEquals(worker.getString("id"),
                ((com.dordator.android.spsp.app.models.OrgListSortModel) members.getAdapter().getItem(0)).getUserRefId());
    }
}
