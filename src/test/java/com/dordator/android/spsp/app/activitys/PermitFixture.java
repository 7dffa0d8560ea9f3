/*
 * Static helpers shared by the permit tests. They open a feature from the home menu, create an
 * approved company for an owner and click an item in the latest dialog. They also pick a date in
 * the system or custom dialog, and click or open rows of asynchronously loaded lists. The dialog
 * and date helpers idle the main looper after clicking, so tasks posted by the click run before
 * the caller asserts.
 */
package com.dordator.android.spsp.app.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用（个人证件与申请）：经首页菜单打开功能，填写、点选底部弹出的选项和日期，
 * 某行业已通过认证的单位，点按钮后检查提示
 */
public final class PermitFixture {

    /** 印章刻制、开锁服务（单位类型字典的 value） */
    public static final String SEAL = "D367BE8BDFC8EB554500F6F53509DDAB";
    /**
     * Passed as the category argument of company(); kept as opaque values.
     */
    public static final String LOCKSMITH = "45E9057ABA67F74930E0085D13BD0377";

    /**
     * Holds only static members; no instances.
     */
    private PermitFixture() {
    }

    /** 已实名认证的个人从首页点名为 name 的菜单，回答打开的界面 */
    public static Intent fromMenu(String name) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looks up the menu record by name on the server and takes the first match; an empty
        // result makes getJSONObject(0) throw.
        MenuHelper.open(home, 3, HomeFixture.post("menu/list", "name", name).getJSONArray("data").getJSONObject(0), 1);
        // Returns the intent the home screen started for that menu entry.
        return shadowOf(home).getNextStartedActivity();
    }

    /** owner 在合肥蜀山三里庵街道的某类（category）单位，已审核通过 */
    public static JSONObject company(JSONObject owner, String name, String category) {
        // The save call needs a fresh SMS code for the owner's mobile, and it reuses the owner's
        // real name, id number and mobile as the legal person.
        JSONObject company = (JSONObject) AuthFixture.call(owner, "company/save", "msgCode", TestUsers.code(owner.getString("mobile")),
                "name", name, "category", category, "regNum", "91340100MA2N000002",
                "address", "{\"addressName\":\"安徽省,合肥市,蜀山区,三里庵街道\",\"addressCode\":\"340104001\",\"addressDetail\":\"长江西路2号\"}",
                "orgRefId", "pcs-340104001", "legalPerson", owner.getString("realName"), "legalPersonId", owner.getString("idCard"),
                "legalPersonPhone", owner.getString("mobile"), "linkPhone", owner.getString("mobile"));
        // Approves the company (authState 3); the object returned below is the save response, so
        // only its id is sure to match the approved record.
        TestUsers.post("company/shenhe", "id", company.getString("id"), "authState", "3", "checkOpinion", "材料齐全");
        return company;
    }

    /** 在最近弹出的对话框里点文字为 choice 的一项（底部弹出的选项列表或按钮） */
    public static void sheet(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Dialogs use one of two list ids; if neither is present, the item is looked for anywhere
        // in the window.
        RecyclerView list = dialog.findViewById(R.id.recyclerView) != null ? dialog.findViewById(R.id.recyclerView)
                : dialog.findViewById(R.id.hunyinRecycleView);
        if (list != null) {
            // Reading row 0 makes the list's rows available before the text search below.
            TestScreens.row(list, 0);
        } else {
            TestScreens.layout(root);
        }
        View item = TestScreens.withText(root, choice);
        // Climbs from the matched text to the nearest ancestor with a click listener; the choice
        // must sit inside such a view.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点 id 打开系统日期对话框，选 year-month(1-12)-day 并确定 */
    public static void date(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a month from 1 to 12 and DatePicker counts from zero, so month 9 is passed
        // as 8.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点 id 打开日期弹窗（MyDatePickerDialog），选 year-month(1-12)-day 并确定 */
    public static void myDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点列表 list 中含文字 text 的一行（等它出现） */
    public static void clickRow(RecyclerView list, String text) {
        // Waits for both the first row and the wanted text, because rows can appear before all
        // data has been bound.
        StandIn.await(() -> TestScreens.row(list, 0) != null && TestScreens.withText(list.getRecyclerView(), text) != null);
        View item = TestScreens.withText(list.getRecyclerView(), text);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** 等列表 screen 上 listId 的第一行出现（应含文字 text），点它，回答打开的界面的 Intent */
    public static Intent openFirstRow(Activity screen, int listId, String text) {
        RecyclerView rows = screen.findViewById(listId);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        // Fails early if the first row is not the expected one, before a click opens the wrong
        // screen.
        org.junit.Assert.assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), text));
        TestScreens.row(rows, 0).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

}
