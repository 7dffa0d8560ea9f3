/*
 * Static helpers shared by the security, workflow and patrol tests. They create a user with a
 * certified company, open a home-menu entry through MenuHelper and capture the intent it starts,
 * and find dynamic-form inputs by their hint text. They also drive date dialogs and picker screens
 * that return a result, and click list rows by the text they show. openMenu builds a new
 * MainActivity on every call, while the other helpers work on screens the caller has already
 * built.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.MainActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 保安业务、工作流、巡逻测试的准备：有已认证单位的用户，从首页经 MenuHelper 打开菜单，
 * 按提示找动态表单的输入框，选日期，经选项界面选一项，点列表中含某文字的一行。
 */
public final class SecurityFixture {

    /**
     * Only static helpers exist, so the class is never instantiated.
     */
    private SecurityFixture() {
    }

    /** 已实名认证、单位认证已通过（本人为法人）的用户，companyId 为单位 id */
    public static JSONObject companyUser(String realName, String companyName) throws Exception {
        JSONObject user = AuthFixture.certifiedUser(RuntimeEnvironment.getApplication(), realName);
        JSONObject company = AuthFixture.company(user, companyName, true);
        // companyId is added to the user's JSON so tests can pass it as enterpriseRefId and
        // compare it with intent extras.
        user.put("companyId", company.getString("id"));
        return user;
    }

    /** 像首页那样按用户类别 mode（0 单位、2 公安）打开名为 name 的菜单，回答打开 expected 的 Intent */
    public static Intent openMenu(String name, int mode, Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("activityTitle", "首页");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        JSONObject menu = null;
        // menu/list filtered by name may return more than one entry, so the loop keeps only an
        // exact name match; with duplicates, the last one wins.
        JSONArray found = HomeFixture.post("menu/list", "name", name).getJSONArray("data");
        for (int i = 0; i < found.size(); i++) {
            if (name.equals(found.getJSONObject(i).getString("name"))) {
                menu = found.getJSONObject(i);
            }
        }
        // The menu name is used as the failure message when no entry matches.
        assertNotNull(name, menu);
        MenuHelper.open(home, 3, menu, mode);
        // Opening a menu can start other activities first. Any started intent for a different
        // class is taken off the queue and the wait goes on, and it ends only when the next intent
        // is for the expected class.
        StandIn.await(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            if (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
                shadowOf(home).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent next = shadowOf(home).getNextStartedActivity();
        // The started screen must carry the menu name as its activityTitle extra.
        assertEquals(name, next.getStringExtra("activityTitle"));
        return next;
    }

    /** root 之下提示文字为 hint 的输入框（动态表单的行） */
    public static TextView byHint(View root, String hint) {
        // This is a depth-first search that returns the first TextView, including an EditText,
        // whose hint string equals the given hint, or null when there is none.
        if (root instanceof TextView && ((TextView) root).getHint() != null && hint.equals(((TextView) root).getHint().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This fails with a null dereference when no view has the hint, and with a class-cast error
     * when the match is not an EditText.
     */
    public static void type(Activity screen, String hint, String text) {
        ((EditText) byHint(screen.getWindow().getDecorView(), hint)).setText(text);
    }

    /** 点提示为 hint 的日期行，在日期对话框中选 year-month(1-12)-day 并确定 */
    public static void pickDate(Activity screen, String hint, int year, int month, int day) {
        byHint(screen.getWindow().getDecorView(), hint).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so callers pass 1 to 12 and a month of 3 becomes
        // 2 here.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** 点提示为 hint 的选择行打开选项界面（请求码 1），选文字为 choice 的一项并把结果交回 caller */
    public static void choose(Activity caller, String hint, Class<? extends Activity> picker, String choice) {
        byHint(caller.getWindow().getDecorView(), hint).performClick();
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // Screens that use this helper must start the picker with request code 1.
        assertEquals(1, started.requestCode);
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The wait needs row 0 to exist, so the picker's list must have loaded before the choice
        // is looked for.
        StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), choice) != null);
        ((View) TestScreens.withText(list.getRecyclerView(), choice).getParent()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not return results between separately built activities, so the picker's
        // result intent is delivered to the caller by hand.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** 等列表出现含文字 text 的一行后点它 */
    public static void clickRow(RecyclerView list, String text) {
        // Row 0 must exist before the search, so a still-empty list cannot end the wait early.
        StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), text) != null);
        View view = TestScreens.withText(list.getRecyclerView(), text);
        // The climb stops at a direct child of the inner RecyclerView, which is the row view that
        // handles the click.
        while (view.getParent() != list.getRecyclerView()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
