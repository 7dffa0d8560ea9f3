/*
 * Robolectric tests of the street-photo report. agreeAndOpenForm goes from the home menu through
 * the terms screen to the report form. The first test fills each field through its real picker: a
 * popup list, chained date and time dialogs, an area screen started for a result, album photos and
 * the plate keyboard dialog. It then checks the codes and text the server stored. The second test
 * sets fields directly and confirms the order of the form's checks. tearDown clears the
 * RefreshSender observers after each test.
 */
package com.dordator.android.spsp.app.activitys.PatRandom;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.material.widget.CheckBox;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivityPatRandom;
import com.dordator.android.spsp.app.activitys.Comm.CarTypeActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.spsp.app.activitys.Traffic.MenuRoot;
import com.dordator.android.spsp.app.widget.KeybordView;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;

/** 随手拍：同意协议后举报交通违法（违法行为、时间、区划、位置、照片、车辆类型、车牌）；协议与举报表单的检查 */
@RunWith(RobolectricTestRunner.class)
public class PatRandomTest {

    static {
        // Static initializer: runs once per class load, before any test.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes every observer registered on the RefreshSender instance, so screens from one
        // test stay out of the next.
        RefreshSender.getInstances().deleteObservers();
    }

    /** 从首页菜单进入，同意协议，打开举报表单 */
    private PatRandomAddActivity agreeAndOpenForm() {
        PatRandomCopyRightActivity terms = MenuRoot.open("随手拍", PatRandomCopyRightActivity.class);
        // Without the box checked, the agree button only shows a toast; the null check proves it
        // started nothing.
        terms.findViewById(R.id.btnTy).performClick();
        assertEquals("请阅读并同意本协议！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms).getNextStartedActivity());
        ((CheckBox) terms.findViewById(R.id.ckXY)).setChecked(true);
        terms.findViewById(R.id.btnTy).performClick();
        // After agreeing, the terms screen finishes itself and starts the form; the form is built
        // from that exact intent.
        assertTrue(terms.isFinishing());
        Intent intent = shadowOf(terms).getNextStartedActivity();
        assertEquals(PatRandomAddActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PatRandomAddActivity.class, intent).setup().get();
    }

    @Test
    public void violationIsReportedWithPlateTypeAreaAndPhotos() throws Exception {
        JSONObject me = HomeFixture.login(app, "随手拍甲");
        PatRandomAddActivity add = agreeAndOpenForm();

        // 违法行为：从底部弹出的列表中选
        add.findViewById(R.id.ll_pataction).performClick();
        // The popup may appear after a delay, so the test waits until one exists and is showing
        // before reading its content.
        StandIn.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        TestScreens.withText(pop.getContentView(), "闯红灯").performClick();
        // Picking an item also dismisses the popup.
        assertFalse(pop.isShowing());
        assertEquals("闯红灯", text(add, R.id.pat_action));

        // 违法时间：先日期后时间
        add.findViewById(R.id.ll_pattime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is shown as 05 in the assertion below.
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the date confirm; the time dialog only becomes the latest
        // dialog after this.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-05-06 08:30", text(add, R.id.pat_time));

        // 行政区划：逐级选到区，按确定
        add.findViewById(R.id.ll_patquhua).performClick();
        // The area screen is started for a result; the recorded intent is reused both to build
        // that screen and to deliver its result back.
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(AreaSelectActivityPatRandom.class.getName(), started.intent.getComponent().getClassName());
        AreaSelectActivityPatRandom area = Robolectric.buildActivity(AreaSelectActivityPatRandom.class, started.intent).setup().get();
        RecyclerView areas = area.findViewById(R.id.recyclerView);
        for (String name : new String[]{"安徽省", "合肥市", "蜀山区"}) {
            // Each level loads asynchronously; the name's parent row is clicked because that row,
            // not the text, handles the click.
            StandIn.await(() -> TestScreens.row(areas, 0) != null && TestScreens.withText(areas.getRecyclerView(), name) != null);
            ((View) TestScreens.withText(areas.getRecyclerView(), name).getParent()).performClick();
        }
        // The street level appearing proves the district click was handled before confirming.
        StandIn.await(() -> TestScreens.withText(areas.getRecyclerView(), "三里庵街道") != null);
        shadowOf(area).clickMenuItem(R.id.tb_ok);
        // Hands the area screen's result intent to the form as a RESULT_OK reply to the same
        // request.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        // The form shows the names joined without separators, while the server stores them
        // comma-separated with the district code, as checked below.
        assertEquals("安徽省合肥市蜀山区", text(add, R.id.pat_quhua));

        ((EditText) add.findViewById(R.id.pat_address)).setText("长江西路与潜山路交口");
        RecyclerView photos = add.findViewById(R.id.patrecyclerView);
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            TestScreens.row(photos, i).findViewById(R.id.addico).performClick();
            TestScreens.pickFromAlbum(add, TestScreens.png(64, 48, 0x3366CC + i));
            // A visible delete button on the slot marks that photo's upload as finished.
            StandIn.await(() -> add.findViewById(R.id.patrecyclerView) != null && TestScreens.row(photos, slot).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        }
        // 另加一张，再一张还在上传时删去它：新照片仍填进最后的空格（随后删去，照片仍为三张）
        TestScreens.addPhoto(add, photos);
        TestScreens.deleteDuringUpload(add, photos, 4, 3);
        StandIn.await(() -> photos.getRecyclerView().getAdapter().getItemCount() == 5);
        // Deleting row 3 leaves the three photos whose paths are counted at the end.
        TestScreens.row(photos, 3).findViewById(R.id.delete).performClick();
        TestScreens.choose(add, R.id.ll_patcartype, CarTypeActivity.class, "小型汽车");
        // Keys are pressed in order, so the stored plate is their concatenation.
        typePlate(add, "皖", "A", "B", "1", "2", "3", "4");

        add.findViewById(R.id.btn_fssq).performClick();
        StandIn.await(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONArray reports = HomeFixture.post("patrandom/list", "userId", me.getString("id")).getJSONArray("data");
        assertEquals(1, reports.size());
        JSONObject r = reports.getJSONObject(0);
        // Action, area and vehicle type are stored as codes, while the address and plate are
        // stored as text.
        assertEquals("02", r.getString("illgalAction"));
        assertEquals("2024-05-06 08:30", r.getString("illgalTime"));
        assertEquals("340104", r.getString("addressCode"));
        assertEquals("安徽省,合肥市,蜀山区", r.getString("addressName"));
        assertEquals("长江西路与潜山路交口", r.getString("loactionAddress"));
        assertEquals("02", r.getString("carType"));
        assertEquals("皖AB1234", r.getString("carNum"));
        assertEquals(3, r.getString("images").split(",").length);
    }

    @Test
    public void reportChecksEachFieldInOrder() throws Exception {
        HomeFixture.login(app, "随手拍乙");
        PatRandomAddActivity add = agreeAndOpenForm();
        submitExpecting(add, R.id.btn_fssq, "请选择违法行为!");
        ((TextView) add.findViewById(R.id.pat_action)).setText("闯红灯");
        submitExpecting(add, R.id.btn_fssq, "请选择违法时间!");
        ((TextView) add.findViewById(R.id.pat_time)).setText("2024-05-06 08:30");
        submitExpecting(add, R.id.btn_fssq, "请选择行政区划!");
        ((TextView) add.findViewById(R.id.pat_quhua)).setText("安徽省合肥市");
        ((EditText) add.findViewById(R.id.pat_address)).setText("");
        submitExpecting(add, R.id.btn_fssq, "请输入当前位置!");
        ((EditText) add.findViewById(R.id.pat_address)).setText("长江西路");
        submitExpecting(add, R.id.btn_fssq, "请上传框内照片！");
        RecyclerView photos = add.findViewById(R.id.patrecyclerView);
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            TestScreens.row(photos, i).findViewById(R.id.addico).performClick();
            TestScreens.pickFromAlbum(add, TestScreens.png(32, 32, 0x112233 * (i + 1)));
            StandIn.await(() -> TestScreens.row(photos, slot).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        }
        submitExpecting(add, R.id.btn_fssq, "请选择车辆类型!");
        ((TextView) add.findViewById(R.id.pat_cartype)).setText("小型汽车");
        submitExpecting(add, R.id.btn_fssq, "请选择车牌号码!");
        // Six keys give a plate one character shorter than the seven used in the first test, which
        // fails the format check.
        typePlate(add, "皖", "A", "1", "2", "3", "4");
        submitExpecting(add, R.id.btn_fssq, "车牌号码格式不正确！");
    }

    /** 点车牌框，用底部的车牌键盘输入 */
    private static void typePlate(PatRandomAddActivity add, String... keys) {
        // The keyboard opens on a touch ACTION_DOWN at point (1,1), not on a click, so a raw
        // MotionEvent is dispatched to the plate field.
        add.findViewById(R.id.pat_carcode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The keyboard lives in the dialog just opened, so it is looked up there rather than in
        // the activity.
        KeybordView keyboard = sheet.findViewById(R.id.txtKey);
        for (String key : keys) {
            TestScreens.withText(keyboard, key).performClick();
        }
        // "确定" closes the keyboard and commits the typed plate to the form.
        TestScreens.withText(keyboard, "确定").performClick();
    }

}
