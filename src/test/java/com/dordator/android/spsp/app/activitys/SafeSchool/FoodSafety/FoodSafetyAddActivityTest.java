/*
 * Drives the food-purchase form as an authenticated school reached from the home menu. One test
 * fills every field, picks the three dates and adds an attachment, then expects the form to
 * submit. The other submits again and again, checking that each missing or malformed field is
 * reported in turn by its toast. Both tests get their screen and school through
 * SchoolFixture.open.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.FoodSafety;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 食品安全：学校从首页登记一次食品采购（三个日期、采购人、供货者、生产者、附件）；空值与电话格式提示 */
@RunWith(RobolectricTestRunner.class)
public class FoodSafetyAddActivityTest {

    static {
        // The static block runs once when the class loads, before any test in it.
        StandIn.start();
    }

    @Test
    public void schoolRecordsAPurchase() throws Exception {
        FoodSafetyAddActivity form = SchoolFixture.open(FoodSafetyAddActivity.class, "食品安全");
        fill(form, R.id.foodsafety_shitang, "一号食堂");
        // The month argument is zero-based. Here 2 gives March, so the field reads 2024-03-01. The
        // expiry pick with 7 reads 2024-08-20, as the assertions below confirm.
        TestScreens.pickDate(form, R.id.foodsafety_cgtime_rl, 2024, 2, 1);
        TestScreens.pickDate(form, R.id.foodsafety_sctime_rl, 2024, 1, 20);
        TestScreens.pickDate(form, R.id.foodsafety_gqtime_rl, 2024, 7, 20);
        assertEquals("2024-03-01", text(form, R.id.foodsafety_cgtime));
        assertEquals("2024-08-20", text(form, R.id.foodsafety_gqtime));
        fill(form, R.id.foodsafety_spname, "大米");
        fill(form, R.id.foodsafety_guige, "25kg/袋");
        fill(form, R.id.foodsafety_num, "20");
        fill(form, R.id.safedu_pihao, "20240120A");
        fill(form, R.id.foodsafety_cgperson, "周采购");
        fill(form, R.id.foodsafety_cgpersonphone, "13912345678");
        fill(form, R.id.foodsafety_ysperson, "吴验收");
        form.findViewById(R.id.foodsafety_ghcompanyhave).performClick();
        fill(form, R.id.foodsafety_ghcompany, "合肥粮油公司");
        fill(form, R.id.foodsafety_ghfaperson, "郑法人");
        fill(form, R.id.foodsafety_ghcompanyphone, "0551-62345678");
        fill(form, R.id.foodsafety_ghperson, "冯供货");
        fill(form, R.id.foodsafety_ghpersonphone, "13812345678");
        fill(form, R.id.foodsafety_ghcompanyaddress, "合肥市蜀山区长江西路2号");
        fill(form, R.id.foodsafety_scfaperson, "陈法人");
        fill(form, R.id.foodsafety_scfaphone, "13712345678");
        fill(form, R.id.foodsafety_sccompany, "五常米业");
        fill(form, R.id.foodsafety_sccompanyphone, "0451-53456789");
        fill(form, R.id.foodsafety_sccompanyaddress, "黑龙江省五常市");
        TestScreens.addPhoto(form, R.id.fjrecyclerView);
        // Success means three things, all checked by submitted: the click goes through, the screen
        // finishes and the toast says the submission succeeded.
        SchoolFixture.submitted(form, R.id.foodsafety_adds);
    }

    @Test
    public void emptyFieldsAndBadPhonesAreNamed() throws Exception {
        FoodSafetyAddActivity form = SchoolFixture.open(FoodSafetyAddActivity.class, "食品安全");
        // Each submitExpecting call expects the message for the first field that is still invalid.
        // Filling that field moves the check on to the next one, so the order of the fills follows
        // the form's own check order.
        submitExpecting(form, R.id.foodsafety_adds, "请输入食堂");
        fill(form, R.id.foodsafety_shitang, "二号食堂");
        submitExpecting(form, R.id.foodsafety_adds, "请选择采购日期");
        // Setting the date text directly is enough to pass the empty-date check; the picker is not
        // needed here.
        fill(form, R.id.foodsafety_cgtime, "2024-03-01");
        fill(form, R.id.foodsafety_spname, "面粉");
        fill(form, R.id.foodsafety_guige, "10kg");
        fill(form, R.id.foodsafety_num, "5");
        fill(form, R.id.foodsafety_sctime, "2024-02-01");
        fill(form, R.id.safedu_pihao, "B1");
        fill(form, R.id.foodsafety_gqtime, "2024-09-01");
        fill(form, R.id.foodsafety_cgperson, "周采购");
        submitExpecting(form, R.id.foodsafety_adds, "请输入采购人手机号");
        // Five digits get past the empty-phone check and reach the purchaser phone-format message.
        fill(form, R.id.foodsafety_cgpersonphone, "12345");
        submitExpecting(form, R.id.foodsafety_adds, "采购人手机号格式不正确");
        fill(form, R.id.foodsafety_cgpersonphone, "13912345678");
        fill(form, R.id.foodsafety_ysperson, "吴验收");
        fill(form, R.id.foodsafety_ghcompany, "粮油公司");
        fill(form, R.id.foodsafety_ghfaperson, "郑法人");
        // All earlier fields are valid, so the supplier unit phone "abc" is the first failure and
        // gives the supplier phone-format message. The supplier toggle clicked in the first test
        // is not clicked here.
        fill(form, R.id.foodsafety_ghcompanyphone, "abc");
        submitExpecting(form, R.id.foodsafety_adds, "供货者单位电话格式不正确");
    }
}
