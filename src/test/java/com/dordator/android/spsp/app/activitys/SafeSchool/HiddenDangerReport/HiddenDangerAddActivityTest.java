/*
 * Runs SchoolFixture's shared type-and-scope flow against the hidden-danger report screen. One
 * test fills and submits the form; the other walks through its empty-field messages. For the date,
 * type and scope pickers this screen is given the text field ids themselves (safedu_time,
 * activitytype, safedu_fanwei) as the views to click.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.HiddenDangerReport;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.SafeSchool.SchoolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 隐患上报：学校从首页填写并提交（日期、活动类型、面向范围、附件）；各项空值提示 */
@RunWith(RobolectricTestRunner.class)
public class HiddenDangerAddActivityTest {

    static {
        StandIn.start();
    }

    @Test
    public void schoolSubmitsARecord() throws Exception {
        HiddenDangerAddActivity form = SchoolFixture.open(HiddenDangerAddActivity.class, "隐患上报");
        SchoolFixture.fillTypeScopeForm(form, R.id.safedu_time, R.id.activitytype, R.id.safedu_fanwei);
        SchoolFixture.submitted(form, R.id.commit);
    }

    @Test
    public void emptyFieldsAreNamed() throws Exception {
        SchoolFixture.typeScopeChecks(SchoolFixture.open(HiddenDangerAddActivity.class, "隐患上报"));
    }
}
