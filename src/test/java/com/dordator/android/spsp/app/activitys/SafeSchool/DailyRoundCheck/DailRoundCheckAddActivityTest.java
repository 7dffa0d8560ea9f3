/*
 * Covers the daily patrol form through shared SchoolFixture routines. fillTypeScopeForm fills the
 * date, activity type and scope fields whose ids are passed in, and submitted presses commit.
 * typeScopeChecks walks the empty-field messages on a fresh form.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.DailyRoundCheck;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 日常巡查：学校从首页填写并提交（日期、活动类型、面向范围、附件）；各项空值提示 */
@RunWith(RobolectricTestRunner.class)
public class DailRoundCheckAddActivityTest {

    static {
        // Runs once on class load, before either test.
        StandIn.start();
    }

    @Test
    public void schoolSubmitsARecord() throws Exception {
        DailRoundCheckAddActivity form = SchoolFixture.open(DailRoundCheckAddActivity.class, "日常巡查");
        // The field ids are passed in, so the same routine can fill other school forms that have
        // these three fields.
        SchoolFixture.fillTypeScopeForm(form, R.id.rl_safedu_time, R.id.rl_safedu_activitytype, R.id.rl_safedu_fanwei);
        SchoolFixture.submitted(form, R.id.commit);
    }

    @Test
    public void emptyFieldsAreNamed() throws Exception {
        SchoolFixture.typeScopeChecks(SchoolFixture.open(DailRoundCheckAddActivity.class, "日常巡查"));
    }
}
