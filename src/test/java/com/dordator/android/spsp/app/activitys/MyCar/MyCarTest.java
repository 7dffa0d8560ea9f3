/*
 * Tests the car add and edit screens under Robolectric, against the server reached through
 * TestUsers. The first test goes from the list's add menu into MyCarAddActivity and fills each
 * field through the widgets a user touches: the plate keyboard sheet, three chooser screens, date
 * pickers and a photo. It saves, checks the stored record through myCars, then opens the car from
 * a new list and edits one field. The second test presses save repeatedly, fixing one field at a
 * time, and expects each validation toast in turn with the screen left open. The car counts of 1
 * and 0 assume the user given by TestUsers.loggedIn starts with no cars.
 */
package com.dordator.android.spsp.app.activitys.MyCar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.CarTypeActivity;
import com.dordator.android.spsp.app.activitys.Comm.CarUseTypeActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.UserCenter.TestUsers;
import com.dordator.android.spsp.app.activitys.tehang.usedcar.UsedCarBrand;
import com.dordator.android.spsp.app.widget.KeybordView;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.pickDate;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.addPhoto;

/** 我的车辆：添加（车牌键盘、三个选择界面、日期、照片）→ 列表显示 → 修改保存；保存前的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

    static {
        // Runs once when the class is initialised, so the server is up before either test logs in.
        StandIn.start();
    }

    @Test
    public void addedCarIsListedAndEditSaves() throws Exception {
        // The returned user's "id" is what myCars queries by.
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "car12345");

        MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        // The menu click does not create the add screen; Robolectric only records the intent,
        // which is then used to build it so any extras from the list arrive.
        shadowOf(list).clickMenuItem(R.id.tb_add);
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(MyCarAddActivity.class.getName(), addIntent.getComponent().getClassName());
        MyCarAddActivity add = Robolectric.buildActivity(MyCarAddActivity.class, addIntent).setup().get();

        // 车牌只能用底部的车牌键盘输入：先省份简称，再字母数字
        EditText plate = add.findViewById(R.id.et_chepai);
        // The plate is entered with a touch rather than setText: an ACTION_DOWN at (1,1) opens a
        // dialog holding the KeybordView, which getLatestDialog then returns.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        KeybordView keys = sheet.findViewById(R.id.txtKey);
        assertNotNull(TestScreens.withText(keys, "粤"));
        for (String key : new String[]{"京", "A", "D", "1", "2", "3", "4", "5"}) {
            TestScreens.withText(keys, key).performClick();
        }
        TestScreens.withText(keys, "确定").performClick();
        assertFalse(sheet.isShowing());
        assertEquals("京AD12345", plate.getText().toString());

        // choose opens the chooser from the field, picks the named row and returns the bundle sent
        // back; 小型汽车 carries value "02", the same code saved as plateType.
        Bundle type = TestScreens.choose(add, R.id.tv_car_type, CarTypeActivity.class, "小型汽车");
        assertEquals("02", type.getString("value"));
        // 非营运 is saved as nature "2".
        TestScreens.choose(add, R.id.tv_user_type, CarUseTypeActivity.class, "非营运");
        // The brand's id from the returned bundle is what gets saved, not its name.
        Bundle brand = TestScreens.choose(add, R.id.et_car_pinpai, UsedCarBrand.class, "丰田");
        assertEquals("小型汽车", text(add, R.id.tv_car_type));
        assertEquals("非营运", text(add, R.id.tv_user_type));
        assertEquals("丰田", text(add, R.id.et_car_pinpai));

        ((EditText) add.findViewById(R.id.et_car_jia_number)).setText("LSVAB2BR5CE123456");
        ((EditText) add.findViewById(R.id.et_car_fadongji_number)).setText("EA888123");
        // The month is zero-based: (2020, 0, 5) is January 5, shown on the add screen without
        // padding as 2020-1-5.
        pickDate(add, R.id.tv_register_date, 2020, 0, 5);
        pickDate(add, R.id.tv_fazheng_date, 2020, 0, 10);
        assertEquals("2020-1-5", text(add, R.id.tv_register_date));
        // Adds one photo, since save needs at least one.
        addPhoto(add, R.id.recyclerView);

        add.findViewById(R.id.save).performClick();
        // Waiting until the activity is finishing ensures save has completed before the server is
        // queried.
        StandIn.await(add::isFinishing);

        JSONArray cars = myCars(user);
        assertEquals(1, cars.size());
        JSONObject car = cars.getJSONObject(0);
        assertEquals("京AD12345", car.getString("carNum"));
        assertEquals("02", car.getString("plateType"));
        assertEquals("LSVAB2BR5CE123456", car.getString("carCode"));
        assertEquals(brand.getString("id"), car.getString("brand"));
        assertEquals("2", car.getString("nature"));
        assertEquals("2020-1-5", car.getString("regDate"));
        assertEquals("2020-1-10", car.getString("releaseDate"));
        // images holds one upload path of the form upload/<name>.png; the actual value is the
        // failure message.
        assertTrue(car.getString("images"), car.getString("images").matches("upload/\\w+\\.png"));

        // 列表显示新车，点它带 id 进入修改
        MyCarListActivity list2 = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        // The new list loads from the server, so row 0 is null until data arrives and is waited
        // for.
        RecyclerView rows = list2.findViewById(R.id.recyclerView);
        StandIn.await(() -> TestScreens.row(rows, 0) != null);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "京AD12345"));
        // A row click opens the same add screen, now carrying the car's id.
        TestScreens.row(rows, 0).performClick();
        Intent editIntent = shadowOf(list2).getNextStartedActivity();
        assertEquals(MyCarAddActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(car.getString("id"), editIntent.getStringExtra("id"));

        MyCarAddActivity edit = Robolectric.buildActivity(MyCarAddActivity.class, editIntent).setup().get();
        // In edit mode the record loads after setup, so the plate is awaited before other fields
        // are read.
        StandIn.await(() -> "京AD12345".equals(text(edit, R.id.et_chepai)));
        assertEquals("小型汽车", text(edit, R.id.tv_car_type));
        assertEquals("丰田", text(edit, R.id.et_car_pinpai));
        assertEquals("非营运", text(edit, R.id.tv_user_type));
        // The stored 2020-1-5 comes back zero-padded as 2020-01-05 when loaded for editing.
        assertEquals("2020-01-05", text(edit, R.id.tv_register_date));
        // With one saved photo the picture adapter reports 2 items.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recyclerView)).getRecyclerView().getAdapter().getItemCount());
        ((EditText) edit.findViewById(R.id.et_car_fadongji_number)).setText("EA888999");
        // Saving with an id updates the same record: the list stays at one car, engineCode
        // changes, and brand and images keep their earlier values.
        edit.findViewById(R.id.save).performClick();
        StandIn.await(edit::isFinishing);

        cars = myCars(user);
        assertEquals(1, cars.size());
        assertEquals("EA888999", cars.getJSONObject(0).getString("engineCode"));
        assertEquals(brand.getString("id"), cars.getJSONObject(0).getString("brand"));
        assertEquals(car.getString("images"), cars.getJSONObject(0).getString("images"));
    }

    @Test
    public void saveChecksPlateFrameNumberPhotoAndDates() throws Exception {
        JSONObject user = TestUsers.loggedIn(RuntimeEnvironment.getApplication(), "car12345");
        // Built with no intent extras, so the screen saves a new car.
        MyCarAddActivity add = Robolectric.buildActivity(MyCarAddActivity.class).setup().get();
        EditText plate = add.findViewById(R.id.et_chepai);
        EditText frame = add.findViewById(R.id.et_car_jia_number);

        // Each step fixes only what the previous toast named, so these toasts must come in this
        // order. For example, 京A1234 has too few characters and 京a12345 fails on the lower-case
        // letter.
        saveExpecting(add, "请输入车牌号码！");
        plate.setText("京A1234");
        saveExpecting(add, "您输入的车牌号码格式不正确！");
        plate.setText("京a12345");
        saveExpecting(add, "您输入的车牌号码格式不正确！");
        plate.setText("京A12345");
        saveExpecting(add, "请选择车辆类型！");
        TestScreens.choose(add, R.id.tv_car_type, CarTypeActivity.class, "小型汽车");
        saveExpecting(add, "请输入车架号！");
        // Seventeen digits fail for having no letters, 16 mixed characters fail on length, and 17
        // mixed characters pass.
        frame.setText("12345678901234567");
        saveExpecting(add, "车架号必须为数字和字母组合");
        frame.setText("LSVAB2BR5CE12345");
        saveExpecting(add, "车架号只能为17位字符，请重新输入");
        frame.setText("LSVAB2BR5CE123456");
        saveExpecting(add, "请至少上传一张照片，最多三张！");
        addPhoto(add, R.id.recyclerView);
        ((TextView) add.findViewById(R.id.tv_register_date)).setText("2021-5-1");
        ((TextView) add.findViewById(R.id.tv_fazheng_date)).setText("2021-4-1");
        // Dates are set as text directly, so 2021-5-1 registered after a 2021-4-1 issue date is
        // rejected.
        saveExpecting(add, "注册时间不能大于发证时间！");
        ((TextView) add.findViewById(R.id.tv_fazheng_date)).setText("2021-6-1");
        ((EditText) add.findViewById(R.id.et_dangan_number)).setText(new String(new char[51]).replace('\0', '1'));
        // A 51-character string of '1', made by replacing the nulls of a 51-char array, is one
        // over the 50-character limit.
        saveExpecting(add, "档案编号超出50个字符，请重新输入");

        // None of the rejected saves reached the server.
        assertEquals(0, myCars(user).size());
    }

    /**
     * Each call expects the named toast as the latest one, with the screen still open after save.
     */
    private static void saveExpecting(MyCarAddActivity add, String toast) {
        add.findViewById(R.id.save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * Asks the server for the user's cars through car/list and returns the data array.
     */
    private static JSONArray myCars(JSONObject user) {
        return TestUsers.post("car/list", "userId", user.getString("id")).getJSONArray("data");
    }
}
