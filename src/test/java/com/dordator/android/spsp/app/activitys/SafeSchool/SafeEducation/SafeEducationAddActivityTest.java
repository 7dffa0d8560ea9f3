/*
 * Runs SchoolFixture's shared type-and-scope flow against the safety-education screen. One test
 * fills and submits the form; the other walks through its empty-field messages. Date, type and
 * scope are opened through the rl_ row views, while the chosen values are still read back from
 * safedu_time, activitytype and safedu_fanwei.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.SafeEducation;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 安全教育：学校从首页填写并提交（日期、活动类型、面向范围、附件）；各项空值提示 */
@RunWith(RobolectricTestRunner.class)
public class SafeEducationAddActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void schoolSubmitsARecord() throws Exception {
        SafeEducationAddActivity form = SchoolFixture.open(SafeEducationAddActivity.class, "安全教育");
        SchoolFixture.fillTypeScopeForm(form, R.id.rl_safedu_time, R.id.rl_safedu_activitytype, R.id.rl_safedu_fanwei);
        SchoolFixture.submitted(form, R.id.commit);
    }

    @Test
    public void emptyFieldsAreNamed() throws Exception {
        SchoolFixture.typeScopeChecks(SchoolFixture.open(SafeEducationAddActivity.class, "安全教育"));
    }
}
