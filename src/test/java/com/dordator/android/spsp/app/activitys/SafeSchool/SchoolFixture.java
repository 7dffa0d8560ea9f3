/*
 * Shared helpers for the school-safety tests. open obtains an authenticated school and launches
 * the screen behind a home-menu entry; the other helpers then drive that screen and check what it
 * did. The static school field is replaced by each open call and read by latestRecord, so
 * latestRecord only refers to the most recent open. Waiting for results that arrive later goes
 * through StandIn.await with a condition.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation.SafeduFanwei;
import com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation.SafeduType;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 校园安全测试用：认证通过的学校（单位法人已登录）从首页打开校园安全菜单；选日期时间；提交后的回答与服务器上的记录
 */
public final class SchoolFixture {

    /** 最近一次 open 注册的学校（带 owner，即登录的法人） */
    public static JSONObject school;

    /**
     * The private constructor means the class is used only through its static members.
     */
    private SchoolFixture() {
    }

    /** 新的已认证学校，从首页菜单 menu 打开界面 cls */
    public static <T extends Activity> T open(Class<T> cls, String menu) throws Exception {
        // Overwrites school on every call; latestRecord later reads this school's owner id.
        school = TradeFixture.company(AuthFixture.COMPANY, "实验小学");
        Intent intent = TradeFixture.fromMenu(menu);
        // Fails before any activity is built if the menu entry launches a different screen than
        // cls.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 点 commitId 提交，服务器保存后提示“提交成功”并关闭 */
    public static void submitted(Activity activity, int commitId) {
        activity.findViewById(commitId).performClick();
        // The toast is read only after the screen reports it is finishing, so the submission has
        // completed by then.
        StandIn.await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** 服务器上集合 collection（表单的保存地址 collection/save）中本学校法人提交的最新一条记录 */
    public static JSONObject latestRecord(String collection) {
        String owner = school.getJSONObject("owner").getString("id");
        // Lists the collection filtered by the owner's user id and treats element 0 as the latest
        // record. On an empty list, getJSONObject(0) throws rather than returning null.
        return HomeFixture.post(collection + "/list", "userId", owner).getJSONArray("data").getJSONObject(0);
    }

    /** 点 viewId 打开底部选项框，等列表 listId 排出后点文字为 name 的一项 */
    public static void sheet(Activity activity, int viewId, int listId, String name) {
        activity.findViewById(viewId).performClick();
        // A one-element array lets the lambda below store the dialog it finds; a local variable
        // could not be assigned inside the lambda.
        final android.app.Dialog[] sheet = new android.app.Dialog[1];
        // The condition holds only once the latest dialog is showing and a view with text name
        // exists under the root of the list's row 0. This keeps the click from happening before
        // the rows are laid out.
        StandIn.await(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && TestScreens.withText(TestScreens.row((com.dordator.android.weight.listViews.RecyclerView) sheet[0].findViewById(listId), 0).getRootView(), name) != null);
        // The list is looked up again from the same dialog. The click goes to the parent of the
        // matching text view, taken as the clickable row.
        com.dordator.android.weight.listViews.RecyclerView list = sheet[0].findViewById(listId);
        ((android.view.View) TestScreens.withText(list.getRecyclerView(), name).getParent()).performClick();
    }

    /** 点 viewId 打开日期、时间两个对话框（TimePickerView），选好并确定 */
    public static void pickDateTime(Activity activity, int viewId, int year, int month, int day, int hour, int minute) {
        activity.findViewById(viewId).performClick();
        // The date dialog is fetched as the latest dialog right after the click; the cast fails if
        // the view opened a different kind of dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive-button handling, so the time dialog is showing
        // before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle lets the chosen time be applied before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 安全教育、日常巡查、隐患上报、安全日志共用的表单：填主题，选日期（dateId），选活动类型（typeId）、面向范围（scopeId），
     * 填人数、负责人、内容，加一个附件
     */
    public static void fillTypeScopeForm(Activity form, int dateId, int typeId, int scopeId) throws Exception {
        fill(form, R.id.safedu_theme, "防溺水安全");
        // The month is zero-based, so 5 means June. The result is checked in safedu_time whichever
        // view dateId opens.
        TestScreens.pickDate(form, dateId, 2024, 5, 3);
        assertEquals("2024-06-03", text(form, R.id.safedu_time));
        // Type and scope are picked through the SafeduType and SafeduFanwei screens; the
        // assertions then read the form's text fields, not the picked rows.
        TestScreens.choose(form, typeId, SafeduType.class, "安全知识讲座");
        TestScreens.choose(form, scopeId, SafeduFanwei.class, "全校师生");
        assertEquals("安全知识讲座", text(form, R.id.activitytype));
        assertEquals("全校师生", text(form, R.id.safedu_fanwei));
        fill(form, R.id.safedu_joinnum, "300");
        fill(form, R.id.safeedu_person, "李老师");
        fill(form, R.id.safeedu_beizhu, "讲解防溺水知识");
        // Nothing is submitted here; the callers follow up with submitted.
        TestScreens.addPhoto(form, R.id.fjrecyclerView);
    }

    /** 共用表单的各项空值提示，依次补上 */
    public static void typeScopeChecks(Activity form) {
        // Each submit must name the first empty field, and filling that field moves on to the next
        // message, so the steps follow the form's check order. The content field is never filled,
        // so the last message is about it and nothing gets submitted.
        TestScreens.submitExpecting(form, R.id.commit, "请输入宣传主题");
        fill(form, R.id.safedu_theme, "消防安全");
        TestScreens.submitExpecting(form, R.id.commit, "请选择开展时间");
        // The date, type and scope fields get their text set directly, skipping the pickers; only
        // their non-empty checks are being tested.
        fill(form, R.id.safedu_time, "2024-06-03");
        TestScreens.submitExpecting(form, R.id.commit, "请选择活动类型");
        fill(form, R.id.activitytype, "主题班会");
        TestScreens.submitExpecting(form, R.id.commit, "请选择面向范围");
        fill(form, R.id.safedu_fanwei, "学生");
        TestScreens.submitExpecting(form, R.id.commit, "请输入参与人数");
        fill(form, R.id.safedu_joinnum, "40");
        TestScreens.submitExpecting(form, R.id.commit, "请输入负责人");
        fill(form, R.id.safeedu_person, "王老师");
        TestScreens.submitExpecting(form, R.id.commit, "请输入安全教育主要内容");
    }
}
