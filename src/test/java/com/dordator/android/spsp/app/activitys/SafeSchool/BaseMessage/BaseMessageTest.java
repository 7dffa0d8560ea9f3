/*
 * Fills the guard form and the school rules list through shared helpers from SchoolFixture,
 * TestScreens and AuthFixture, then checks what each field or list shows; neither test submits
 * anything. The rules test counts adapter items right after each click, so it depends on add and
 * delete updating the list at once. pickDate is the one local helper, and it works on whichever
 * dialog was shown last.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.BaseMessage;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.Electronicresidence.ElctronicresidenceNationtype;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 保安信息：学校从首页填保安的性别、民族、婚姻、出生日期、住址、入职时间和身份证照片；校规制度：添加、删除条目 */
@RunWith(RobolectricTestRunner.class)
public class BaseMessageTest {

    static {
        // Runs once on class load, before either test.
        StandIn.start();
    }

    @Test
    public void schoolFillsInAGuard() throws Exception {
        BaoAnAddActivity form = SchoolFixture.open(BaoAnAddActivity.class, "保安信息");
        SchoolFixture.sheet(form, R.id.sex, R.id.recyclerView, "女");
        TestScreens.choose(form, R.id.nation, ElctronicresidenceNationtype.class, "回族");
        SchoolFixture.sheet(form, R.id.marry, R.id.hunyinRecycleView, "已婚");
        // This local helper takes months 1 to 12, and the field shows "1990-5-6" with no zero
        // padding, unlike the padded dates of the student forms.
        pickDate(form, R.id.born, 1990, 5, 6);
        pickDate(form, R.id.inTime, 2020, 9, 1);
        // The address field shows the picked levels joined with no separators.
        AuthFixture.chooseArea(form, R.id.address, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        AuthFixture.pickPhoto(form, R.id.sfz_p);
        AuthFixture.pickPhoto(form, R.id.sfz_b);
        assertEquals("女", text(form, R.id.sex));
        assertEquals("回族", text(form, R.id.nation));
        assertEquals("已婚", text(form, R.id.marry));
        assertEquals("1990-5-6", text(form, R.id.born));
        assertEquals("2020-9-1", text(form, R.id.inTime));
        assertEquals("安徽省合肥市蜀山区三里庵街道", text(form, R.id.address));
    }

    @Test
    public void schoolAddsAndRemovesRuleRows() throws Exception {
        SchoolRulesAddActivity rules = SchoolFixture.open(SchoolRulesAddActivity.class, "校规制度");
        RecyclerView list = rules.findViewById(R.id.recyclerView);
        rules.findViewById(R.id.add).performClick();
        rules.findViewById(R.id.add).performClick();
        // Two clicks give two blank rows, and deleting row 0 then leaves one.
        assertEquals(2, list.getRecyclerView().getAdapter().getItemCount());
        TestScreens.row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());
    }

    /** 点 id 打开日期弹窗（MyDatePickerDialog），选 year-month(1-12)-day 并确定 */
    private static void pickDate(BaoAnAddActivity form, int id, int year, int month, int day) {
        form.findViewById(id).performClick();
        // Assumes the click opened the dialog synchronously, since getLatestDialog returns
        // whichever dialog was shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        // DatePicker.updateDate takes a 0-based month, hence month - 1 above: 5 becomes 4, and the
        // field still reads 5.
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs any work the OK click posted to the main looper before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
