/*
 * Robolectric tests for the car rental screens. From the hub screen, one test adds a car through
 * the car list, choosing type and brand on chooser screens and an insurance date, and then edits
 * only its model. Another seeds a car, records a rental for it with seller area, sex and two
 * separate photo grids, and checks the stored rental. The third checks the messages of both forms
 * in order and confirms that none of those failed submits saved anything.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.Psychiatry.CareFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeFixture;
import com.dordator.android.spsp.app.activitys.tehang.TradeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.dordator.android.spsp.app.activitys.HomeFixture;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 汽车租赁：添加车辆（类型、品牌、保险期限）并在车辆列表中修改；选本企业的车登记租车；添加与租车登记时的各项检查 */
@RunWith(RobolectricTestRunner.class)
public class MotorVehicleTest {

    /**
     * Passed to TradeFixture.company as the trade for every company these tests create.
     */
    private static final String RENTAL = "40A65892B21C06A92773DEE668937340";

    static {
        // Runs once when the class is loaded, before any test method.
        StandIn.start();
    }

    @Test
    public void carIsAddedListedAndEdited() throws Exception {
        JSONObject company = TradeFixture.company(RENTAL, "顺达汽车租赁");
        MotorVehicleActivity hub = TradeFixture.openFromMenu("汽车租赁", MotorVehicleActivity.class);
        // Clicking moter_car_add on the hub yields the intent for the car list, which must carry
        // the company id.
        Intent listIntent = TradeFixture.clickOpens(hub, R.id.moter_car_add, MotorVehicleListActivity.class);
        assertEquals(company.getString("id"), listIntent.getStringExtra("enterpriseRefId"));
        MotorVehicleListActivity list = TradeFixture.open(MotorVehicleListActivity.class, listIntent);
        MotorVehicleAddActivity add = TradeFixture.addFromList(list, MotorVehicleAddActivity.class);

        fill(add, R.id.motor_car_number, "皖A12345");
        fill(add, R.id.motor_car_jias, "LSVAB2BR5CE123456");
        // The chooser returns a Bundle; for 小型汽车 its Value is 02, which the record stores as
        // motorcycleType while the screen shows the label.
        assertEquals("02", TestScreens.choose(add, R.id.car_type, SelectCarTypeActivity.class, "小型汽车").getString("Value"));
        // The Values entry of the brand chooser is what the record stores as brand, while the
        // screen shows 丰田.
        String brand = TestScreens.choose(add, R.id.car_pinpai, SelectCarPinPaiActivity.class, "丰田").getString("Values");
        assertEquals("小型汽车", text(add, R.id.motor_car_type));
        assertEquals("丰田", text(add, R.id.motor_car_pinpai));
        fill(add, R.id.motor_car_types, "卡罗拉 1.5L");
        fill(add, R.id.motor_number, "EA888123");
        fill(add, R.id.my_car_name, "周车主");
        fill(add, R.id.my_car_ID, AuthFixture.idCard());
        fill(add, R.id.my_car_phone, "13812345678");
        // The month argument counts from zero as in Calendar, so month 2 is shown and stored as
        // 03: 2027, 2, 5 gives 2027-03-05.
        TestScreens.pickDate(add, R.id.car_baoxian_date, 2027, 2, 5);
        assertEquals("2027-03-05", text(add, R.id.car_baoxian_date));
        TradeFixture.submitAndFinish(add, R.id.motor_add);

        // The saved car is looked up by company under the motor key.
        JSONObject car = TradeFixture.latestRecord("motor", company);
        assertEquals("皖A12345", car.getString("carNum"));
        assertEquals("02", car.getString("motorcycleType"));
        assertEquals(brand, car.getString("brand"));
        assertEquals("2027-03-05", car.getString("time"));

        // 车辆列表点这辆车：详情显示登记的各项，改型号后保存，类型、品牌不变
        MotorVehicleListActivity list2 = TradeFixture.open(MotorVehicleListActivity.class, listIntent);
        // A new list instance shows the saved car; clicking its row starts the detail with the
        // car's id.
        HomeFixture.awaitRow(list2, R.id.recyclerView, "皖A12345").performClick();
        Intent detailIntent = shadowOf(list2).getNextStartedActivity();
        assertEquals(car.getString("id"), detailIntent.getStringExtra("id"));
        MotorVehicleDetailActivity detail = TradeFixture.open(MotorVehicleDetailActivity.class, detailIntent);
        // The detail loads asynchronously, so the test waits for the plate before reading the
        // other fields.
        StandIn.await(() -> "皖A12345".equals(text(detail, R.id.detail_car_number)));
        assertEquals("小型汽车", text(detail, R.id.edit_car_type));
        assertEquals("丰田", text(detail, R.id.detail_car_pinpai));
        assertEquals("2027-03-05", text(detail, R.id.detail_car_baoxian_date));
        // Only the model is changed; the type and brand must stay the same after the save.
        fill(detail, R.id.detail_car_types, "卡罗拉 1.8L");
        TradeFixture.submitAndFinish(detail, R.id.detail_commit);
        car = TradeSteps.detail("motor", car.getString("id"));
        assertEquals("卡罗拉 1.8L", car.getString("model"));
        assertEquals("02", car.getString("motorcycleType"));
        assertEquals(brand, car.getString("brand"));
    }

    @Test
    public void rentalIsRecordedWithTheCompanysCar() throws Exception {
        JSONObject company = TradeFixture.company(RENTAL, "通达汽车租赁");
        // The car is created directly; its brand is the plain string brand-02, so the chooser is
        // not involved in this test.
        JSONObject car = TradeSteps.record(company, "motor/add", "carNum", "皖A54321", "carCode", "LSVAB2BR5CE654321",
                "motorcycleType", "02", "brand", "brand-02", "model", "凯美瑞", "engineCode", "E1", "name", "周车主",
                "idCard", AuthFixture.idCard(), "phone", "13812345678", "time", "2027-03-05");
        MotorVehicleActivity hub = TradeFixture.openFromMenu("汽车租赁", MotorVehicleActivity.class);
        Intent listIntent = TradeFixture.clickOpens(hub, R.id.moter_car_records, MotorVehicleRecordsListActivity.class);
        MotorVehicleRecordsListActivity list = TradeFixture.open(MotorVehicleRecordsListActivity.class, listIntent);
        // On the rental list, the tb_add menu item starts the rental form.
        shadowOf(list).clickMenuItem(R.id.tb_add);
        MotorVehicleRecordsAddActivity add = Robolectric.buildActivity(MotorVehicleRecordsAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The form shows the company name without any input.
        assertEquals("通达汽车租赁", text(add, R.id.records_company_name));

        // Choosing a plate returns the car id as carNumId, which the rental stores as jdcRefId.
        Bundle chosen = TestScreens.choose(add, R.id.records_car_number, SelectCarNumberActivity.class, "皖A54321");
        assertEquals(car.getString("id"), chosen.getString("carNumId"));
        fill(add, R.id.records_car_name, "吴租客");
        fill(add, R.id.records_car_phone, "13712345678");
        // Choosing 女 is expected to store sex as 2.
        CareFixture.sheet(add, R.id.records_sex, "女");
        // The area is chosen down to street level; the record keeps it as JSON in familyAddress
        // with an addressCode.
        AuthFixture.chooseArea(add, R.id.records_person_address, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        fill(add, R.id.records_detail_address, "长江西路2号");
        String licence = AuthFixture.idCard();
        fill(add, R.id.records_jiashizheng_number, licence);
        // One photo goes into each grid, the driver licence grid and the rental agreement grid.
        TestScreens.addPhoto(add, R.id.driverCardsRecyclerView);
        TestScreens.addPhoto(add, R.id.recordsDealRecyclerView);
        // 换掉驾驶证照片（picList 第一张）：新照片归驾驶证，租车协议照片（list）不变
        java.util.function.Function<String, String> photo = field ->
                ((com.dordator.android.spsp.app.models.ImageModel) ((java.util.List<?>) TestScreens.readField(add, field)).get(0)).getUrl();
        // The first agreement photo, from the list field, must stay as it is through the licence
        // changes below.
        String deal = photo.apply("list");
        // The first licence photo, from picList, before it is replaced.
        String oldLicence = photo.apply("picList");
        // Tapping addico on the first licence cell replaces that photo with one picked from the
        // album.
        TestScreens.row((com.dordator.android.weight.listViews.RecyclerView) add.findViewById(R.id.driverCardsRecyclerView), 0)
                .findViewById(R.id.addico).performClick();
        TestScreens.pickFromAlbum(add, TestScreens.png(16, 16, 0x993366));
        // Waits until the first licence URL changes; the next line shows that the agreement grid
        // was not touched.
        StandIn.await(() -> !oldLicence.equals(photo.apply("picList")));
        assertEquals(deal, photo.apply("list"));
        // 驾驶证第二张还在上传时删去第一张：新照片仍成为“添加”格前的那张
        com.dordator.android.weight.listViews.RecyclerView cards = add.findViewById(R.id.driverCardsRecyclerView);
        // The replaced licence photo is now the one deleted during the next upload.
        String removed = photo.apply("picList");
        TestScreens.deleteDuringUpload(add, cards, 1, 0);
        // Two items is one licence photo plus the add cell.
        StandIn.await(() -> cards.getRecyclerView().getAdapter().getItemCount() == 2);
        TradeFixture.submitAndFinish(add, R.id.records_commit_data);

        JSONObject rent = TradeFixture.latestRecord("motorRecords", company);
        assertEquals("皖A54321", rent.getString("carNum"));
        assertEquals(car.getString("id"), rent.getString("jdcRefId"));
        assertEquals("吴租客", rent.getString("name"));
        assertEquals(licence, rent.getString("driverNum"));
        assertEquals("2", rent.getString("sex"));
        assertEquals("340104001", JSON.parseObject(rent.getString("familyAddress")).getString("addressCode"));
        // With one agreement photo, zlImages is exactly its URL.
        assertEquals(deal, rent.getString("zlImages"));
        assertFalse(rent.getString("jszImages").contains(removed));
        MotorVehicleRecordsListActivity list2 = TradeFixture.open(MotorVehicleRecordsListActivity.class, listIntent);
        // The rental list row reads 租车人：, the name, two spaces and the phone.
        HomeFixture.awaitRow(list2, R.id.recyclerView, "租车人：吴租客  13712345678");
    }

    @Test
    public void addingACarAndARentalCheckEachField() throws Exception {
        JSONObject company = TradeFixture.company(RENTAL, "安达汽车租赁");
        // The company id is put in by hand, since both forms here are opened directly and not from
        // a list.
        Bundle extras = new Bundle();
        extras.putString("enterpriseRefId", company.getString("id"));
        MotorVehicleAddActivity add = Robolectric.buildActivity(MotorVehicleAddActivity.class, new Intent().putExtras(extras)).setup().get();
        submitExpecting(add, R.id.motor_add, "请输入车牌号码");
        // A plate one character short is expected to fail the plate check, and 皖A12345 passes it.
        fill(add, R.id.motor_car_number, "皖A1234");
        submitExpecting(add, R.id.motor_add, "请输入正确的车牌号码");
        fill(add, R.id.motor_car_number, "皖A12345");
        submitExpecting(add, R.id.motor_add, "请输入车架号");
        // A 16-character frame number fails; the message asks for 17 characters with digits and
        // letters.
        fill(add, R.id.motor_car_jias, "LSVAB2BR5CE12345");
        submitExpecting(add, R.id.motor_add, "请输入17位带有数字和字母的车架号");
        fill(add, R.id.motor_car_jias, "LSVAB2BR5CE123456");
        submitExpecting(add, R.id.motor_add, "请选择车辆类型");
        TestScreens.choose(add, R.id.car_type, SelectCarTypeActivity.class, "小型汽车");
        submitExpecting(add, R.id.motor_add, "请选择车辆品牌");
        TestScreens.choose(add, R.id.car_pinpai, SelectCarPinPaiActivity.class, "大众");
        submitExpecting(add, R.id.motor_add, "请输入车辆型号");
        fill(add, R.id.motor_car_types, "朗逸");
        // After the model, the engine number is the next required field.
        submitExpecting(add, R.id.motor_add, "请输入带有数字和字母的发动机号");
        fill(add, R.id.motor_number, "EA211");
        submitExpecting(add, R.id.motor_add, "请输入车主姓名");
        fill(add, R.id.my_car_name, "周车主");
        // The name passes, and a malformed ID is entered at once; the test never checks a missing
        // ID.
        fill(add, R.id.my_car_ID, "340104199001011230");
        submitExpecting(add, R.id.motor_add, "请输入正确格式的身份证号");
        fill(add, R.id.my_car_ID, AuthFixture.idCard());
        // Ten digits are expected to fail the mobile number check.
        fill(add, R.id.my_car_phone, "1381234567");
        submitExpecting(add, R.id.motor_add, "请输入正确的手机号码");
        fill(add, R.id.my_car_phone, "13812345678");
        // The insurance date is never picked, so the form stops here.
        submitExpecting(add, R.id.motor_add, "请选择车辆保险期限");

        // None of the submits above saved a car for this company.
        assertEquals(0, TradeFixture.records("motor", company).size());

        // A car with only plate and frame number is enough to appear in the plate chooser of the
        // rental form.
        TradeSteps.record(company, "motor/add", "carNum", "皖A67890", "carCode", "LSVAB2BR5CE678901");
        MotorVehicleRecordsAddActivity rent = Robolectric.buildActivity(MotorVehicleRecordsAddActivity.class, new Intent().putExtras(extras)).setup().get();
        submitExpecting(rent, R.id.records_commit_data, "请选择车牌号码");
        TestScreens.choose(rent, R.id.records_car_number, SelectCarNumberActivity.class, "皖A67890");
        submitExpecting(rent, R.id.records_commit_data, "请输入姓名");
        fill(rent, R.id.records_car_name, "吴租客");
        submitExpecting(rent, R.id.records_commit_data, "请输入租车人手机号码");
        // A number starting with 2 is expected to fail the renter phone check.
        fill(rent, R.id.records_car_phone, "23712345678");
        submitExpecting(rent, R.id.records_commit_data, "输入租车人手机号码格式不正确");
        fill(rent, R.id.records_car_phone, "13712345678");
        submitExpecting(rent, R.id.records_commit_data, "请选择租车人家庭住址");
        AuthFixture.chooseArea(rent, R.id.records_person_address, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        submitExpecting(rent, R.id.records_commit_data, "请输入租车人家庭详细住址");
        fill(rent, R.id.records_detail_address, "长江西路2号");
        submitExpecting(rent, R.id.records_commit_data, "请输入租车人驾驶证号");
        fill(rent, R.id.records_jiashizheng_number, AuthFixture.idCard());
        submitExpecting(rent, R.id.records_commit_data, "上传至少1张租车人驾驶证照片");
        TestScreens.addPhoto(rent, R.id.driverCardsRecyclerView);
        submitExpecting(rent, R.id.records_commit_data, "上传至少1张租车协议照片");
        TestScreens.addPhoto(rent, R.id.recordsDealRecyclerView);
        // Sex is never chosen in this test, so after both photo grids have one photo the form
        // stops on the missing sex.
        submitExpecting(rent, R.id.records_commit_data, "未获取性别");
        // No rental was saved, since every submit above failed a check.
        assertEquals(0, TradeFixture.records("motorRecords", company).size());
    }
}
