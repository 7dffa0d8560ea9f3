/*
 * Exercises the electronic residence permit screens under Robolectric. On the main screen, each of
 * the two entry buttons goes through the agreement screen in the agree helper before its form
 * opens. The first test fills and submits the long residence form, saves a temporary permit form,
 * and then checks both records three ways: through the elc/list post, through the rows of the list
 * screen, and by reopening the residence record. It also checks that a second application is
 * refused. The other two tests submit incomplete forms one step at a time, so the order of the
 * fill steps matters: each submit reaches the next check only after the earlier fields pass.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.StandIn;
import com.dordator.android.spsp.app.activitys.CivilExplosives.AllPoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosives.PcsSlelctActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectAllActivity;
import com.dordator.android.spsp.app.activitys.Comm.TestScreens;
import com.dordator.android.spsp.app.activitys.CompanyAuth.AuthFixture;
import com.dordator.android.spsp.app.activitys.HomeFixture;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.submitExpecting;
import static com.dordator.android.spsp.app.activitys.PermitFixture.fromMenu;
import static com.dordator.android.spsp.app.activitys.PermitFixture.myDate;
import static com.dordator.android.spsp.app.activitys.PermitFixture.sheet;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.text;
import static com.dordator.android.spsp.app.activitys.Comm.TestScreens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 电子居住证：同意协议后申请居住证（长表）和暂住证，两者都在我的申请中；各表单的检查 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicresidenceTest {

    static {
        // Runs once when the class loads, so StandIn is started before any test method or helper
        // here is used.
        StandIn.start();
    }

    /**
     * One application instance serves the fixtures and the Intents built in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void residenceAndTemporaryPermitsAreListed() throws Exception {
        // The returned user's id later filters the elc/list query, and the name must match what
        // the form loads into its name field.
        JSONObject user = AuthFixture.certifiedUser(app, "张居住");
        ElectronicresidenceMainActivity main = Robolectric.buildActivity(ElectronicresidenceMainActivity.class, fromMenu("电子居住证")).setup().get();

        // 居住证：申请 → 协议 → 长表
        ElectronicresidenceAddActivity add = agree(main, R.id.electronicresidencemain_btn, ElectronicresidenceAddActivity.class);
        // Waits until the form has loaded the certified user's name, so later steps act on a fully
        // loaded form.
        StandIn.await(() -> "张居住".equals(text(add, R.id.dianzi_name)));
        // The household address goes through the four-level picker, and its street is later
        // asserted as residenceAddressCode 340202002.
        AuthFixture.chooseArea(add, R.id.add, AreaSelectAllActivity.class, "安徽省", "芜湖市", "镜湖区", "汀棠街道");
        fill(add, R.id.add_dianzi_residence_detail_address, "北京东路8号");
        AuthFixture.pickPhoto(add, R.id.sfz_head);
        AuthFixture.pickPhoto(add, R.id.sfz_img);
        add.findViewById(R.id.ll_sqtype).performClick();
        // Choosing 就业 is what makes the company name, start date and job photo steps below apply.
        sheet("就业");
        fill(add, R.id.company_name, "合肥某某科技有限公司");
        // Picks 2023, 3, 1; the stored rssjStr comes back as "2023-3-1" without padding, while the
        // reopened form shows "2023-03-01".
        myDate(add, R.id.rs_time, 2023, 3, 1);
        TestScreens.addPhoto(add, add.findViewById(R.id.jobRecycleView));
        add.findViewById(R.id.add_dianzi_sex).performClick();
        sheet("男");
        add.findViewById(R.id.add_dianzi_hystate).performClick();
        sheet("已婚");
        // The current address district is asserted later as xj 340104, and its street selects the
        // station code pcs-340104001.
        AuthFixture.chooseArea(add, R.id.address, AreaSelectActivity.class, "安徽省", "合肥市", "蜀山区", "三里庵街道");
        fill(add, R.id.detail_address, "长江西路100号");
        // The police bureau must be chosen before the station; the second test shows that the
        // station picker refuses otherwise.
        TestScreens.choose(add, R.id.police, AllPoliceSelectActivity.class, "合肥市公安局蜀山分局");
        TestScreens.choose(add, R.id.pcs, PcsSlelctActivity.class, "三里庵派出所");
        TestScreens.choose(add, R.id.nation, ElctronicresidenceNationtype.class, "回族");
        add.findViewById(R.id.btn_commit).performClick();
        // A successful commit finishes the form, and its next started activity is the list screen.
        StandIn.await(add::isFinishing);
        assertEquals(ElectronicresidenceListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // 暂住证：协议 → 表单 → 保存
        ElectronTemporaryAddActivity temp = agree(main, R.id.ll_Tyhsq, ElectronTemporaryAddActivity.class);
        StandIn.await(() -> "张居住".equals(text(temp, R.id.addtem_ks_name)));
        temp.findViewById(R.id.ll_sex).performClick();
        sheet("男");
        AuthFixture.chooseArea(temp, R.id.addtem_dianzi_address, com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2.class, "安徽省", "合肥市", "庐阳区", "双岗街道");
        fill(temp, R.id.addtem_dianzi_moreaddress, "长江中路5号");
        // addtem_btn_baocun saves without submitting; this record later comes back with state "1"
        // and shows 未提交, while the submitted residence permit has state "2".
        temp.findViewById(R.id.addtem_btn_baocun).performClick();
        StandIn.await(temp::isFinishing);

        // Both records of this user come back; the temporary one is first and the residence one is
        // second.
        JSONArray mine = HomeFixture.post("elc/list", "userId", user.getString("id")).getJSONArray("data");
        assertEquals(2, mine.size());
        // Index 1 is the residence permit (applyType "1"); the assertions below compare its stored
        // codes with the choices made above.
        JSONObject permit = mine.getJSONObject(1);
        assertEquals("1", permit.getString("applyType"));
        assertEquals("2", permit.getString("state"));
        assertEquals("340104", permit.getString("xj"));
        assertEquals("pcs-340104001", permit.getString("pcs"));
        // nation "3" is the stored code for the 回族 entry picked from ElctronicresidenceNationtype.
        assertEquals("3", permit.getString("nation"));
        assertEquals("2023-3-1", permit.getString("rssjStr"));
        assertEquals("340202002", permit.getString("residenceAddressCode"));
        assertEquals("2", mine.getJSONObject(0).getString("applyType"));
        assertEquals("1", mine.getJSONObject(0).getString("state"));

        // 我的申请：暂住证未提交、居住证待派出所审核；打开居住证看到所填内容
        ElectronicresidenceListActivity list = Robolectric.buildActivity(ElectronicresidenceListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waiting for row 1 means both records have been loaded into the list.
        StandIn.await(() -> TestScreens.row(rows, 1) != null);
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "电子暂住证"));
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 0), "未提交"));
        assertNotNull(TestScreens.withText(TestScreens.row(rows, 1), "派出所审核中"));
        // Clicking the row starts the form with the record's id extra; building the form with that
        // intent shows the saved values read-only.
        TestScreens.row(rows, 1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(permit.getString("id"), open.getStringExtra("id"));
        ElectronicresidenceAddActivity shown = Robolectric.buildActivity(ElectronicresidenceAddActivity.class, open).setup().get();
        // Waits on the station text as the sign that the record has loaded, and only then compares
        // the other fields.
        StandIn.await(() -> "三里庵派出所".equals(text(shown, R.id.pcs)));
        assertEquals("合肥市公安局蜀山分局", text(shown, R.id.police));
        assertEquals("回族", text(shown, R.id.nation));
        assertEquals("已婚", text(shown, R.id.add_dianzi_hystate));
        assertEquals("就业", text(shown, R.id.add_dianzi_sq_type));
        assertEquals("2023-03-01", text(shown, R.id.rs_time));

        // 已有提交的居住证，不能再申请
        main.findViewById(R.id.electronicresidencemain_btn).performClick();
        // With a submitted residence permit on file, the main button shows this toast instead of
        // opening the agreement.
        StandIn.await(() -> "该用户已存在申领过的电子居住证！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void residenceFormChecksEachSection() throws Exception {
        AuthFixture.certifiedUser(app, "李检查");
        // The form is built directly, without the agreement screen, because only its validation is
        // under test.
        ElectronicresidenceAddActivity add = Robolectric.buildActivity(ElectronicresidenceAddActivity.class).setup().get();
        StandIn.await(() -> "李检查".equals(text(add, R.id.dianzi_name)));
        // Each submitExpecting clicks the button and expects one toast; the checks fire in form
        // order, so each step fixes just the field that was reported.
        submitExpecting(add, R.id.btn_commit, "请选择户籍地址");
        AuthFixture.chooseArea(add, R.id.add, AreaSelectAllActivity.class, "安徽省", "合肥市", "长丰县", "水湖镇");
        submitExpecting(add, R.id.btn_commit, "请输入户籍地详细地址");
        // new char[81] holds 81 NUL characters that are replaced with 路, one over the 80-character
        // limit.
        fill(add, R.id.add_dianzi_residence_detail_address, new String(new char[81]).replace('\0', '路'));
        submitExpecting(add, R.id.btn_commit, "请输入80字以内的户籍地详细地址");
        fill(add, R.id.add_dianzi_residence_detail_address, "水湖镇1号");
        submitExpecting(add, R.id.btn_commit, "请上传本人头像");
        AuthFixture.pickPhoto(add, R.id.sfz_head);
        submitExpecting(add, R.id.btn_commit, "请上传手持身份证照片");
        AuthFixture.pickPhoto(add, R.id.sfz_img);
        submitExpecting(add, R.id.btn_commit, "请选择申请类型");
        add.findViewById(R.id.ll_sqtype).performClick();
        // 就学 asks for a school name; switching to 就居 then asks for the living type, and 租居 asks
        // for a lease time.
        sheet("就学");
        submitExpecting(add, R.id.btn_commit, "请输入学校名称");
        add.findViewById(R.id.ll_sqtype).performClick();
        sheet("就居");
        submitExpecting(add, R.id.btn_commit, "请选择就居类型");
        add.findViewById(R.id.txtLiveType).performClick();
        sheet("租居");
        submitExpecting(add, R.id.btn_commit, "请选择租赁时间");
        // 同住人员的身份证号要合格
        add.findViewById(R.id.txtLiveType).performClick();
        // 其他 with one photo satisfies the living section, so the next check reaches the
        // co-resident rows.
        sheet("其他");
        TestScreens.addPhoto(add, add.findViewById(R.id.otherRecycleView));
        // Adds a co-resident row to leaseRecyclerView; the row lookup makes sure it exists before
        // its et_name, et_sfz and relationShip fields are filled.
        add.findViewById(R.id.add_dianzi_add).performClick();
        RecyclerView relatives = add.findViewById(R.id.leaseRecyclerView);
        TestScreens.row(relatives, 0);
        fill(add, R.id.et_name, "张父");
        // This number fails the ID format check; AuthFixture.idCard() supplies one that passes.
        fill(add, R.id.et_sfz, "340104195001011234");
        fill(add, R.id.relationShip, "父子");
        submitExpecting(add, R.id.btn_commit, "您输入的人员身份证号码格式不正确！");
        fill(add, R.id.et_sfz, AuthFixture.idCard());
        submitExpecting(add, R.id.btn_commit, "请选择性别");
        add.findViewById(R.id.add_dianzi_sex).performClick();
        sheet("女");
        fill(add, R.id.add_dianzi_phone, "12345");
        submitExpecting(add, R.id.btn_commit, "联系电话格式不正确");
        fill(add, R.id.add_dianzi_phone, "13900001111");
        submitExpecting(add, R.id.btn_commit, "请选择现居住地址");
        AuthFixture.chooseArea(add, R.id.address, AreaSelectActivity.class, "安徽省", "合肥市", "长丰县", "庄墓镇");
        fill(add, R.id.detail_address, "水湖镇2号");
        submitExpecting(add, R.id.btn_commit, "请选择公安局");
        // 派出所要先选公安局
        submitExpecting(add, R.id.pcs, "请先选择公安局");
        TestScreens.choose(add, R.id.police, AllPoliceSelectActivity.class, "长丰县公安局");
        submitExpecting(add, R.id.btn_commit, "请选择派出所");
        TestScreens.choose(add, R.id.pcs, PcsSlelctActivity.class, "水湖派出所");
        // The test stops at the nation check, so no residence record is ever submitted for this
        // user.
        submitExpecting(add, R.id.btn_commit, "请选择民族");
    }

    @Test
    public void agreementAndTemporaryFormChecks() throws Exception {
        AuthFixture.certifiedUser(app, "王暂住");
        // ele 2 is the extra for the temporary permit agreement, matching the ll_Tyhsq entry.
        Intent agreement = new Intent(app, Electronicresidence_CopyrightActivity.class).putExtra("ele", 2);
        Electronicresidence_CopyrightActivity copyright = Robolectric.buildActivity(Electronicresidence_CopyrightActivity.class, agreement).setup().get();
        CheckBox box = copyright.findViewById(R.id.ckXY);
        // A click toggles a CheckBox, so pre-checking it makes the click in submitExpecting
        // uncheck it and the screen refuses with the agreement toast.
        box.setChecked(true);
        submitExpecting(copyright, R.id.ckXY, "请阅读并同意协议");

        ElectronTemporaryAddActivity temp = Robolectric.buildActivity(ElectronTemporaryAddActivity.class).setup().get();
        StandIn.await(() -> "王暂住".equals(text(temp, R.id.addtem_ks_name)));
        submitExpecting(temp, R.id.addtem_btn_commit, "请输入性别！");
        temp.findViewById(R.id.ll_sex).performClick();
        sheet("女");
        // The phone field is emptied so the empty-phone check is reached before the format check.
        fill(temp, R.id.addtem_dianzi_phone, "");
        submitExpecting(temp, R.id.addtem_btn_commit, "请输入联系电话");
        fill(temp, R.id.addtem_dianzi_phone, "12345");
        submitExpecting(temp, R.id.addtem_btn_commit, "联系电话格式不正确");
        fill(temp, R.id.addtem_dianzi_phone, "13900002222");
        submitExpecting(temp, R.id.addtem_btn_commit, "请输入详细地址");
        fill(temp, R.id.addtem_dianzi_moreaddress, "长江中路6号");
        submitExpecting(temp, R.id.addtem_btn_commit, "请选择现居地地址");
        // Every commit above was rejected, so no record exists under this name.
        assertTrue(HomeFixture.post("elc/list", "name", "王暂住").getJSONArray("data").isEmpty());
    }

    /** 点 viewId 经协议界面（勾选同意）打开申请表 form */
    private static <T extends android.app.Activity> T agree(android.app.Activity main, int viewId, Class<T> form) {
        // The click starts the agreement screen; peek waits without consuming the intent, and
        // getNextStartedActivity then takes it.
        main.findViewById(viewId).performClick();
        StandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Electronicresidence_CopyrightActivity.class.getName(), next.getComponent().getClassName());
        Electronicresidence_CopyrightActivity copyright = Robolectric.buildActivity(Electronicresidence_CopyrightActivity.class, next).setup().get();
        // Clicking the unchecked box checks it, and the screen finishes and starts the form right
        // away, so no wait is needed before isFinishing.
        copyright.findViewById(R.id.ckXY).performClick();
        assertTrue(copyright.isFinishing());
        Intent open = shadowOf(copyright).getNextStartedActivity();
        assertEquals(form.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(form, open).setup().get();
    }
}
