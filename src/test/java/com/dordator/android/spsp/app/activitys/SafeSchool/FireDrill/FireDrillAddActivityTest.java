/*
 * Covers the fire drill form. One test fills the theme, picks a time and adds a photo, then
 * submits. It reads the stored record back with SchoolFixture.latestRecord and checks that the
 * theme, time and images saved match what the form showed. The other test shows that the theme and
 * then the time are checked before submitting.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.FireDrill;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;

/** 消防演练：学校从首页填主题、选演练时间、加附件并提交，服务器存下这条演练；空值提示 */
@RunWith(RobolectricTestRunner.class)
public class FireDrillAddActivityTest {

    static {
        // Runs once on class load, before either test.
        StandIn.start();
    }

    @Test
    public void schoolSubmitsADrill() throws Exception {
        FireDrillAddActivity form = SchoolFixture.open(FireDrillAddActivity.class, "消防演练");
        fill(form, R.id.firedrill_theme, "教学楼火灾疏散");
        // The month is 0-based, so 9 shows as 10, and this form adds seconds, unlike the student
        // activity time.
        SchoolFixture.pickDateTime(form, R.id.rl_firedrill_time, 2024, 9, 9, 10, 30);
        assertEquals("2024-10-09 10:30:00", text(form, R.id.firedrill_time));
        TestScreens.addPhoto(form, R.id.fjrecyclerView);
        SchoolFixture.submitted(form, R.id.commit);
        // Reads back the newest schoolFireDrill record so each stored field can be compared with
        // what the form displayed.
        JSONObject drill = SchoolFixture.latestRecord("schoolFireDrill");
        assertEquals("教学楼火灾疏散", drill.getString("theme"));
        assertEquals("2024-10-09 10:30:00", drill.getString("time"));
        // Only checks that the attached photo produced a non-empty images value, not its content.
        assertFalse(drill.getString("images").isEmpty());
    }

    @Test
    public void themeAndTimeAreRequired() throws Exception {
        FireDrillAddActivity form = SchoolFixture.open(FireDrillAddActivity.class, "消防演练");
        TestScreens.submitExpecting(form, R.id.commit, "请输入演练主题");
        fill(form, R.id.firedrill_theme, "宿舍楼疏散");
        // With only the theme filled, the next message names the missing drill time.
        TestScreens.submitExpecting(form, R.id.commit, "请选择演练时间");
    }
}
