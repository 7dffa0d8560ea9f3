/*
 * Covers the student activity form and the student record form. Each has one test that fills every
 * field and submits through SchoolFixture.submitted, and one that walks the validation messages
 * with submitExpecting. Every submit reports only the first failing field in the screen's own
 * order, so each fill moves the expected message on to the next field.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.Children;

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

/** 学生活动、学生信息：学校从首页填写并提交；各自的空值与电话格式提示 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    static {
        // Runs once on class load, before any test.
        StandIn.start();
    }

    @Test
    public void schoolRecordsAStudentActivity() throws Exception {
        ChildrenActionAddActivity form = SchoolFixture.open(ChildrenActionAddActivity.class, "学生活动");
        fill(form, R.id.childaction_theme, "春季运动会");
        // pickDateTime takes a 0-based month, so 3 shows as 04 in "2024-04-12 08:00", with hour
        // and minute zero-padded.
        SchoolFixture.pickDateTime(form, R.id.rl_safedu_fanwei, 2024, 3, 12, 8, 0);
        assertEquals("2024-04-12 08:00", text(form, R.id.childaction_kztime));
        fill(form, R.id.childaction_zuzhiname, "体育组张老师");
        fill(form, R.id.childaction_joinnum, "120");
        fill(form, R.id.childaction_des, "田径比赛");
        // Adds an attachment to the fjrecyclerView list before the form is submitted.
        TestScreens.addPhoto(form, R.id.fjrecyclerView);
        SchoolFixture.submitted(form, R.id.commit_tv);
    }

    @Test
    public void studentActivityChecks() throws Exception {
        ChildrenActionAddActivity form = SchoolFixture.open(ChildrenActionAddActivity.class, "学生活动");
        submitExpecting(form, R.id.commit_tv, "请输入活动主题");
        fill(form, R.id.childaction_theme, "读书会");
        submitExpecting(form, R.id.commit_tv, "请选择开展时间");
        // Typing text into the time field is enough to pass this check, so the picker is skipped
        // here.
        fill(form, R.id.childaction_kztime, "2024-04-12 08:00");
        submitExpecting(form, R.id.commit_tv, "请输入组织者姓名");
        fill(form, R.id.childaction_zuzhiname, "语文组");
        submitExpecting(form, R.id.commit_tv, "请输入参与儿童数");
        fill(form, R.id.childaction_joinnum, "30");
        // The checks stop at the content field, with theme, time, organiser and count already
        // filled.
        submitExpecting(form, R.id.commit_tv, "请输入活动主要内容");
    }

    @Test
    public void schoolRecordsAStudent() throws Exception {
        ChildrenMessageAddActivity form = SchoolFixture.open(ChildrenMessageAddActivity.class, "学生信息");
        fill(form, R.id.childmess_name, "小明");
        // TestScreens.pickDate also takes a 0-based month: 2 shows as 03, zero-padded to
        // "2015-03-07".
        TestScreens.pickDate(form, R.id.childmess_birthtime, 2015, 2, 7);
        assertEquals("2015-03-07", text(form, R.id.childmess_birthtime));
        SchoolFixture.sheet(form, R.id.childmess_sex, R.id.recyclerView, "男");
        assertEquals("男", text(form, R.id.childmess_sex));
        fill(form, R.id.childmess_nianji, "三年级");
        fill(form, R.id.childmess_class, "二班");
        fill(form, R.id.childmess_fathername, "王父");
        fill(form, R.id.childmess_fatherphone, "13912345678");
        fill(form, R.id.childmess_mathername, "李母");
        // A hyphenated landline number is accepted for the mother's phone in the full submit.
        fill(form, R.id.childmess_matherphone, "0551-62345678");
        fill(form, R.id.childmess_jianhuperson, "王奶奶");
        fill(form, R.id.childmess_jianhurenphone, "13812345678");
        SchoolFixture.submitted(form, R.id.childmess_commit);
    }

    @Test
    public void studentChecks() throws Exception {
        ChildrenMessageAddActivity form = SchoolFixture.open(ChildrenMessageAddActivity.class, "学生信息");
        submitExpecting(form, R.id.childmess_commit, "请输入姓名");
        fill(form, R.id.childmess_name, "小红");
        submitExpecting(form, R.id.childmess_commit, "请选择出生日期");
        fill(form, R.id.childmess_birthtime, "2015-03-07");
        submitExpecting(form, R.id.childmess_commit, "请选择性别");
        // Sex is typed as plain text here, and that passes its check, so the run goes on to the
        // phone fields.
        fill(form, R.id.childmess_sex, "女");
        fill(form, R.id.childmess_nianji, "二年级");
        fill(form, R.id.childmess_class, "一班");
        fill(form, R.id.childmess_fathername, "赵父");
        // "123" fills the field but fails the format check, so an empty-value message is not what
        // appears.
        fill(form, R.id.childmess_fatherphone, "123");
        submitExpecting(form, R.id.childmess_commit, "父亲联系电话格式不正确");
        fill(form, R.id.childmess_fatherphone, "13912345678");
        fill(form, R.id.childmess_mathername, "钱母");
        fill(form, R.id.childmess_matherphone, "13712345678");
        // The home guardian name is checked only after both parents' names and phones pass.
        submitExpecting(form, R.id.childmess_commit, "请输入家里监护人");
        fill(form, R.id.childmess_jianhuperson, "赵爷爷");
        // Letters fail the guardian phone format even though the field is filled.
        fill(form, R.id.childmess_jianhurenphone, "abc");
        submitExpecting(form, R.id.childmess_commit, "监护人联系方式格式不正确");
    }
}
