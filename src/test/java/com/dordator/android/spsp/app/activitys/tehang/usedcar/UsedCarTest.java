/*
 * Robolectric tests for the used-car form. One test records a car with model, brand and color
 * picked from their list screens plus a suspicion note, then reads the saved record back. The
 * other submits after each field so that each check fires in order. TestScreens.choose drives each
 * picker and returns the chosen row as JSON, so its id can be compared with what the record
 * stores. The record stores ids for model, brand and color, and the color name as text as well.
 */
package com.dordator.android.spsp.app.activitys.tehang.usedcar;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 二手车：登记一辆车（车型、品牌、颜色、车价、可疑说明）；登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class UsedCarTest {

    /**
     * Type key passed to TradeFixture.company in both tests.
     */
    private static final String USED_CAR = "A37AE1176922DF66B1A969D271C3BD79";

    static {
        // Runs once when the class loads, before any test method.
        StandIn.start();
    }

    @Test
    public void usedCarIsRecorded() throws Exception {
        JSONObject company = TradeFixture.company(USED_CAR, "诚信二手车");
        UsedCarAddActivity add = TradeFixture.openFromMenu("二手车", UsedCarAddActivity.class);
        // The scan step on sfz runs first, and every field is then filled by hand.
        TradeSteps.ocrFails(add, R.id.sfz);
        String idCard = AuthFixture.idCard();
        fill(add, R.id.add_car_name, "陈卖家");
        fill(add, R.id.add_car_ID, idCard);
        fill(add, R.id.add_car_phone, "13312345678");
        fill(add, R.id.add_car_number, "LSVAB2BR5CE123456");
        // The record keeps ids, not labels: SUV is 02 and 银色 is 03, and the brand id is taken from
        // the chosen row and compared later.
        assertEquals("02", TestScreens.choose(add, R.id.ll_model, UsedCarModel.class, "SUV").getString("id"));
        String brand = TestScreens.choose(add, R.id.ll_brand, UsedCarBrand.class, "本田").getString("id");
        assertEquals("03", TestScreens.choose(add, R.id.ll_color, UsedCarColor.class, "银色").getString("id"));
        // After picking, the form shows the labels, not the ids.
        assertEquals("SUV", text(add, R.id.carModel));
        assertEquals("银色", text(add, R.id.carColor));
        fill(add, R.id.add_car_count, "85000");
        // btn_yes marks the car suspicious, which is saved as isSuspicious 1, and makes the
        // description required.
        add.findViewById(R.id.btn_yes).performClick();
        fill(add, R.id.add_car_description, "行驶证与车架号不符");
        TestScreens.addPhoto(add, R.id.recyclerView);
        // 第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // Read by the field name list, so renaming that field in UsedCarAddActivity breaks this
        // line.
        String removed = ((List<ImageModel>) TestScreens.readField(add, "list")).get(0).getUrl();
        TestScreens.deleteDuringUpload(add, grid, 1, 0);
        // One photo added, a second uploading and the first deleted leaves 1 photo plus the add
        // cell, so 2 items.
        StandIn.await(() -> grid.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.commit13);

        JSONObject rec = TradeFixture.latestRecord("usedCar", company);
        assertEquals("陈卖家", rec.getString("sellerName"));
        assertEquals(idCard, rec.getString("sellerId"));
        assertEquals("LSVAB2BR5CE123456", rec.getString("frameNum"));
        assertEquals("02", rec.getString("motorcycleType"));
        assertEquals(brand, rec.getString("brand"));
        assertEquals("03", rec.getString("color"));
        assertEquals("85000", rec.getString("value"));
        assertEquals("1", rec.getString("isSuspicious"));
        assertEquals("行驶证与车架号不符", rec.getString("suspiciousRemarks"));
        // colorName is saved alongside the color id.
        assertEquals("银色", rec.getString("colorName"));
        assertFalse(rec.getString("images").contains(removed));
    }

    @Test
    public void recordingChecksEachField() throws Exception {
        JSONObject company = TradeFixture.company(USED_CAR, "放心二手车");
        UsedCarAddActivity add = TradeFixture.openFromMenu("二手车", UsedCarAddActivity.class);
        // One message per submit in this order, so reordering the checks in UsedCarAddActivity
        // breaks the sequence.
        submitExpecting(add, R.id.commit13, "请输入姓名");
        fill(add, R.id.add_car_name, "陈卖家");
        submitExpecting(add, R.id.commit13, "请输入身份证号");
        fill(add, R.id.add_car_ID, "340104199001011230");
        submitExpecting(add, R.id.commit13, "身份证格式不正确");
        fill(add, R.id.add_car_ID, AuthFixture.idCard());
        submitExpecting(add, R.id.commit13, "请输入联系电话");
        fill(add, R.id.add_car_phone, "12345");
        submitExpecting(add, R.id.commit13, "联系电话格式不正确");
        fill(add, R.id.add_car_phone, "13312345678");
        submitExpecting(add, R.id.commit13, "请输入车架号");
        // Sixteen characters fail the length check.
        fill(add, R.id.add_car_number, "LSVAB2BR5CE12345");
        submitExpecting(add, R.id.commit13, "请输入17位数字及字母的车架号");
        // Seventeen characters including a dash pass the length check and fail the
        // letters-and-digits check, so length is checked first.
        fill(add, R.id.add_car_number, "LSVAB2BR5CE12345-");
        submitExpecting(add, R.id.commit13, "车架号必须为数字和字母组合");
        fill(add, R.id.add_car_number, "LSVAB2BR5CE123456");
        submitExpecting(add, R.id.commit13, "请选择车型");
        TestScreens.choose(add, R.id.ll_model, UsedCarModel.class, "轿车");
        submitExpecting(add, R.id.commit13, "请选择车品牌");
        TestScreens.choose(add, R.id.ll_brand, UsedCarBrand.class, "大众");
        submitExpecting(add, R.id.commit13, "请选择车颜色");
        TestScreens.choose(add, R.id.ll_color, UsedCarColor.class, "白色");
        submitExpecting(add, R.id.commit13, "请输入车价");
        // Eleven integer digits exceed the ten-digit limit that the message states.
        fill(add, R.id.add_car_count, "12345678901");
        submitExpecting(add, R.id.commit13, "车价的整数位最多输入10位，小数位最多两位！");
        fill(add, R.id.add_car_count, "85000");
        add.findViewById(R.id.btn_yes).performClick();
        submitExpecting(add, R.id.commit13, "请输入可疑说明");
        // Even after switching back with btn_no, the submit stops at the photo check because no
        // photo was added.
        add.findViewById(R.id.btn_no).performClick();
        submitExpecting(add, R.id.commit13, "请上传至少一张可疑照片,最多上传3张");
        // No failed submit may write a record.
        assertEquals(0, TradeFixture.records("usedCar", company).size());
    }
}
