/*
 * Tests visitor registration from the school's home menu. The success path fills the form, picks a
 * sex from a bottom sheet, adds one ID photo and one scene photo, and submits. It then reads the
 * newest schoolVisitor record for this school's owner and compares each stored field. The second
 * test steps through the validation messages in check order, ending at the missing scene photo.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.VisitorRegistration;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;
import com.dordator.android.spsp.app.models.ImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 访客登记：学校从首页登记访客（性别、身份证照片、现场照片），服务器存下这位访客；各项检查的提示 */
@RunWith(RobolectricTestRunner.class)
public class VisitorRegistrationAddActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void schoolRegistersAVisitor() throws Exception {
        VisitorRegistrationAddActivity form = SchoolFixture.open(VisitorRegistrationAddActivity.class, "访客登记");
        fill(form, R.id.add_visitorregistration_name, "孙访客");
        SchoolFixture.sheet(form, R.id.layout_sex, R.id.recyclerView, "女");
        assertEquals("女", text(form, R.id.add_visitorregistration_show_sex));
        // The ID number is kept in a variable because the same value is later compared with the
        // stored idCard.
        String idCard = AuthFixture.idCard();
        fill(form, R.id.add_visitorregistration_ID, idCard);
        fill(form, R.id.add_visitorregistration_phone, "13912345678");
        fill(form, R.id.add_visitorregistration_because, "家长会");
        fill(form, R.id.add_visitorregistration_remark, "三年级二班家长");
        TestScreens.addPhoto(form, R.id.add_visitorregistration_IDView);
        TestScreens.addPhoto(form, R.id.add_visitorregistration_xianchangView);
        // The uploaded image URLs are read from the activity's picList and list fields, each
        // holding the single photo added, so they can be matched against the stored record.
        String idPhoto = ((List<ImageModel>) TestScreens.readField(form, "picList")).get(0).getUrl();
        String scenePhoto = ((List<ImageModel>) TestScreens.readField(form, "list")).get(0).getUrl();
        form.findViewById(R.id.btn_add_commit).performClick();
        // Wait for the screen to finish before reading the toast and querying the server.
        StandIn.await(form::isFinishing);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());
        // Depends on this test's SchoolFixture.open call, because latestRecord looks records up by
        // the owner of SchoolFixture.school.
        JSONObject visitor = SchoolFixture.latestRecord("schoolVisitor");
        assertEquals("孙访客", visitor.getString("sellerName"));
        assertEquals(idCard, visitor.getString("idCard"));
        assertEquals("13912345678", visitor.getString("phone"));
        assertEquals("家长会", visitor.getString("reason"));
        assertEquals("三年级二班家长", visitor.getString("remarks"));
        // The record is tied to the school's own id, although latestRecord found it through the
        // owner's user id.
        assertEquals(SchoolFixture.school.getString("id"), visitor.getString("enterpriseRefId"));
        // 身份证照片与现场照片分开存
        assertEquals(idPhoto, visitor.getString("idCardImg"));
        assertEquals(scenePhoto, visitor.getString("images"));
    }

    @Test
    public void fieldsAndPhotosAreChecked() throws Exception {
        VisitorRegistrationAddActivity form = SchoolFixture.open(VisitorRegistrationAddActivity.class, "访客登记");
        submitExpecting(form, R.id.btn_add_commit, "请输入姓名");
        fill(form, R.id.add_visitorregistration_name, "周访客");
        // A three-character ID reaches the ID-format message. The sex is never picked, and no
        // message about it comes first in this sequence.
        fill(form, R.id.add_visitorregistration_ID, "123");
        submitExpecting(form, R.id.btn_add_commit, "请输入正确格式的身份证号");
        fill(form, R.id.add_visitorregistration_ID, AuthFixture.idCard());
        // A seven-digit mobile number passes the ID check and triggers the phone-format message.
        fill(form, R.id.add_visitorregistration_phone, "1391234");
        submitExpecting(form, R.id.btn_add_commit, "请输入正确格式的手机号码");
        fill(form, R.id.add_visitorregistration_phone, "13912345678");
        fill(form, R.id.add_visitorregistration_because, "送资料");
        fill(form, R.id.add_visitorregistration_remark, "门卫核实");
        // Once all the text is valid, the photos are checked: the ID photo first, then the scene
        // photo. Adding only the ID photo moves the check on to the second message.
        submitExpecting(form, R.id.btn_add_commit, "请至少上传1张身份证照片");
        TestScreens.addPhoto(form, R.id.add_visitorregistration_IDView);
        submitExpecting(form, R.id.btn_add_commit, "请至少上传1张现场照片");
    }
}
