/*
 * Drives a screen for entering and saving a scene analysis for one case: entrance, exit, crimer
 * count, route, and three proposal groups of checkboxes with optional free-text fields. init reads
 * the case id and state from the launching intent and, for states above 2, loads the saved record
 * and fills the form through updataView. Checkbox listeners keep per-box string fields and the
 * baoliu code in sync, and show or hide the three describe fields. Picker screens return the
 * entrance, exit and count through onActivityResult. The commit handler validates the form, joins
 * the selected boxes into comma lists, posts everything with the case id and any saved record id,
 * then returns to the history list.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.Briefurvey;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 现场分析
 */

@ContentView(R.layout.briefrevy_scencpic_layout)
public class Briefurvey_ScencAnalysisActivity extends BaseAppActivity {
    @ViewInject(R.id.briefrevy_scencpic_anjianxingzhi)
    private TextView anjianxingzhi;
    /**
     * describe1, describe2 and describe3 are the free-text fields tied to baoliu3, wind5 and
     * fangfan5. Each is shown only while its box is checked, and commit requires text in any of
     * them that is visible.
     */
    @ViewInject(R.id.describe1)
    private EditText describe1;
    @ViewInject(R.id.describe2)
    private EditText describe2;
    @ViewInject(R.id.describe3)
    private EditText describe3;
    /**
     * The three baoliu boxes act as a single choice because each listener unchecks the other two.
     */
    @ViewInject(R.id.briefrevy_scencpic_baoliu1)
    private CheckBox briefrevy_scencpic_baoliu1;
    @ViewInject(R.id.briefrevy_scencpic_baoliu2)
    private CheckBox briefrevy_scencpic_baoliu2;
    @ViewInject(R.id.briefrevy_scencpic_baoliu3)
    private CheckBox briefrevy_scencpic_baoliu3;
    /**
     * The fangfan boxes are independent, so any number may be checked; box N writes digit N into
     * fangfanN.
     */
    @ViewInject(R.id.briefrevy_scencpic_fangfan1)
    private CheckBox briefrevy_scencpic_fangfan1;
    @ViewInject(R.id.briefrevy_scencpic_fangfan2)
    private CheckBox briefrevy_scencpic_fangfan2;
    @ViewInject(R.id.briefrevy_scencpic_fangfan3)
    private CheckBox briefrevy_scencpic_fangfan3;
    @ViewInject(R.id.briefrevy_scencpic_fangfan4)
    private CheckBox briefrevy_scencpic_fangfan4;
    @ViewInject(R.id.briefrevy_scencpic_fangfan5)
    private CheckBox briefrevy_scencpic_fangfan5;
    /**
     * The wind boxes are independent; box N writes digit N into fangxiangN, which commit joins
     * into proposalSecond.
     */
    @ViewInject(R.id.briefrevy_scencpic_wind1)
    private CheckBox briefrevy_scencpic_wind1;
    @ViewInject(R.id.briefrevy_scencpic_wind2)
    private CheckBox briefrevy_scencpic_wind2;
    @ViewInject(R.id.briefrevy_scencpic_wind3)
    private CheckBox briefrevy_scencpic_wind3;
    @ViewInject(R.id.briefrevy_scencpic_wind4)
    private CheckBox briefrevy_scencpic_wind4;
    @ViewInject(R.id.briefrevy_scencpic_wind5)
    private CheckBox briefrevy_scencpic_wind5;
    //作案路线
    @ViewInject(R.id.briefrevy_scencpic_location)
    private EditText location;
    private LinearLayout map;
    /**
     * 作案入口
     */
    @ViewInject(R.id.briefrevy_scencpic_zuoanrukou)
    private TextView zuoanrukou;
    /**
     * This container holds zuoanrukou_other and is shown only when the chosen entrance label is
     * 其它, whether that label comes from the server or from the picker.
     */
    @ViewInject(R.id.ll_briefrevy_scencpic_zuoanrukou_other)
    private LinearLayout ll_briefrevy_scencpic_zuoanrukou_other;
    @ViewInject(R.id.briefrevy_scencpic_zuoanrukou_other)
    private EditText zuoanrukou_other;

    /**
     * 作案出口
     */
    @ViewInject(R.id.briefrevy_scencpic_zuoanchukou)
    private TextView zuoanchukou;
    @ViewInject(R.id.briefrevy_scencpic_zuoanchukou_other)
    private EditText zuoanchukou_other;
    /**
     * This container holds zuoanchukou_other and follows the same 其它 rule as the entrance pair,
     * using the exit label.
     */
    @ViewInject(R.id.ll_briefrevy_scencpic_zuoanchukou_other)
    private LinearLayout ll_briefrevy_scencpic_zuoanchukou_other;

    //作案人员人数
    @ViewInject(R.id.briefrevy_scencpic_renshuNM)
    private TextView renshuNM;

    /**
     * This is the case id from the intent. It is sent as id on query and as infoRefId on save, and
     * stays empty when the intent has no extras.
     */
    String mInfo_ID = "";
    /**
     * This is the record state from the intent, or -1 without extras. Values above 2 load the
     * saved record, and 4 blocks saving.
     */
    private int mInfo_statu = -1;

    /**
     * Holds the baoliu code 1 to 3, or -1 for none. The entrance, count and exit ids below also
     * use -1 for none, and commit sends each only when it is not -1.
     */
    private int baoliu = -1;
    //作案入口
    private int zuoanrukouid = -1;
    //作案人员
    private int renshuNMId = -1;
    //作案出口
    private int zuoanchukouid = -1;

    /**
     * Each fangxiangN holds the digit N while wind box N is checked and "" after it is unchecked.
     * It stays null until the box is first toggled, which TextUtils.isEmpty also treats as
     * unselected.
     */
    private String fangxiang1;
    private String fangxiang2;
    private String fangxiang3;
    private String fangxiang4;
    private String fangxiang5;
    /**
     * This field is rebuilt from scratch on every commit as the comma-joined fangxiang digits.
     */
    private String fangxiangStr;
    /**
     * Each fangfanN follows the same pattern as fangxiangN, for the fangfan boxes.
     */
    private String fangfan1;
    private String fangfan2;
    private String fangfan3;
    private String fangfan4;
    private String fangfan5;
    /**
     * This field is rebuilt on each commit as the comma-joined fangfan digits.
     */
    private String fangfanStr;

    /**
     * Set from the intent. It fills anjianxingzhi when non-empty.
     */
    private String caseTypeName;
    /**
     * Set from the intent. It is used as the route text only when the saved record has no
     * crimeAddress.
     */
    private String inquestAddress;

    @Override
    protected void init() {
        // Without extras the defaults remain: empty id and state -1, so no record is queried.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mInfo_statu = bundle.getInt("state");
            mInfo_ID = bundle.getString("id");
            caseTypeName = bundle.getString("CaseTypeName");
            inquestAddress = bundle.getString("inquestAddress");
        }
        if (!StringUtils.isEmpty(caseTypeName)) {
            anjianxingzhi.setText(caseTypeName);
        }
        // Only states above 2 have a saved record to query; lower states start with a blank form.
        if (mInfo_statu > 2) {
            getData();
        }
        // The listeners are registered after the query is started. Only setChecked calls made once
        // this has run will update the fangxiang and fangfan strings that commit sends.
        initEvent();

    }

    /**
     * Registers the checkbox listeners. The wind and fangfan values sent on commit come only from
     * the string fields set here, not from isChecked at save time.
     */
    private void initEvent() {

        this.briefrevy_scencpic_wind1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangxiang1 = "1";
                } else {
                    fangxiang1 = "";
                }
            }
        });

        this.briefrevy_scencpic_wind2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangxiang2 = "2";
                } else {
                    fangxiang2 = "";
                }
            }
        });
        this.briefrevy_scencpic_wind3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangxiang3 = "3";
                } else {
                    fangxiang3 = "";
                }
            }
        });

        this.briefrevy_scencpic_wind4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangxiang4 = "4";
                } else {
                    fangxiang4 = "";
                }
            }
        });

        this.briefrevy_scencpic_wind5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Box 5 also reveals describe2, which commit then requires to be filled in.
                if (isChecked) {
                    describe2.setVisibility(View.VISIBLE);
                    fangxiang5 = "5";

                } else {
                    // Unchecking clears describe2 before hiding it, so text typed there is dropped
                    // along with the selection.
                    fangxiang5 = "";
                    describe2.setText("");
                    describe2.setVisibility(View.GONE);

                }
            }
        });

        this.briefrevy_scencpic_fangfan1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangfan1 = "1";
                } else {
                    fangfan1 = "";
                }
            }
        });
        this.briefrevy_scencpic_fangfan2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangfan2 = "2";
                } else {
                    fangfan2 = "";
                }
            }
        });

        this.briefrevy_scencpic_fangfan3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangfan3 = "3";
                } else {
                    fangfan3 = "";
                }
            }
        });
        this.briefrevy_scencpic_fangfan4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fangfan4 = "4";
                } else {
                    fangfan4 = "";
                }
            }
        });


        this.briefrevy_scencpic_fangfan5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Box 5 of this group reveals describe3. Unchecking it clears and hides describe3,
                // mirroring wind5 and describe2.
                if (isChecked) {
                    fangfan5 = "5";
                    describe3.setVisibility(View.VISIBLE);
                } else {
                    fangfan5 = "";
                    describe3.setText("");
                    describe3.setVisibility(View.GONE);
                }
            }
        });


        // Calling setChecked(false) on a checked sibling fires that sibling's listener with
        // isChecked false. Example: with baoliu3 checked, checking baoliu1 sets baoliu to 1;
        // unchecking baoliu3 then runs its else branch, which clears describe1 and resets baoliu
        // to -1. For this reason commit recomputes baoliu from the box states.
        this.briefrevy_scencpic_baoliu1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    baoliu = 1;
                    briefrevy_scencpic_baoliu2.setChecked(false);
                    briefrevy_scencpic_baoliu3.setChecked(false);
                    describe1.setVisibility(View.GONE);
                } else {
                    baoliu = -1;
                }
            }
        });
        this.briefrevy_scencpic_baoliu2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    baoliu = 2;
                    briefrevy_scencpic_baoliu1.setChecked(false);
                    briefrevy_scencpic_baoliu3.setChecked(false);
                    describe1.setVisibility(View.GONE);

                } else {
                    baoliu = -1;
                }
            }
        });
        this.briefrevy_scencpic_baoliu3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only option 3 reveals describe1; options 1 and 2 hide it.
                if (isChecked) {
                    baoliu = 3;
                    describe1.setVisibility(View.VISIBLE);

                    briefrevy_scencpic_baoliu1.setChecked(false);
                    briefrevy_scencpic_baoliu2.setChecked(false);
                } else {
                    // Leaving option 3 clears describe1, so commit neither requires nor keeps its
                    // old text.
                    describe1.setText("");
                    baoliu = -1;
                    describe1.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Queries the saved record by the case id and passes the parsed JSON object to updataView.
     * complete is empty, so nothing else follows the request.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", mInfo_ID);

        HttpUtil.post(this, UrlConfig.TFJakkScen_query, para, new HttpUtil.Ok() {

            @Override
            public void success(final String response) {
                JSONObject object = JSON.parseObject(response);
                updataView(object);
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    /**
     * 作案人数
     * @param view
     */
    @Event(R.id.briefrevy_scencpic_renshuNM)
    private void briefrevy_scencpic_renshuNM(View view) {
        // Opens the count picker. onActivityResult handles a result whose type extra is
        // zuoanrenshuo_type.
        startActivityForResult(Briefurvey_ScencAnalysis_renshuo.class, "作案人数", null);

    }

    /**
     * 作案入口
     *
     * @param view
     */
    @Event(R.id.briefrevy_scencpic_zuoanrukou)
    private void briefrevy_scencpic_zuoanrukou(View view) {
        // Opens the entrance picker. onActivityResult handles a result whose type extra is
        // zuoanrukou_type.
        startActivityForResult(Briefurvey_ScencAnalysis_Zuoanrukou.class, "作案入口", null);
    }

    /**
     * 作案出口
     *
     * @param view
     */
    @Event(R.id.briefrevy_scencpic_zuoanchukou)
    private void briefrevy_scencpic_zuoanchukou(View view) {
        // Opens the exit picker. onActivityResult handles a result whose type extra is
        // zuoanchukou_type.
        startActivityForResult(Briefurvey_ScencAnalysis_Zuoanchukou.class, "作案出口", null);
    }

    /**
     * 初始化界面
     *
     * @param object
     */
    private void updataView(JSONObject object) {
        // Copies a saved record into the widgets and the id fields. A later commit then sends
        // those ids back unless the user changes them.
        String temp;
        // Stores the record's own id in mId. Commit sends it as id; when it is empty, no id
        // parameter is added.
        mId = object.getString("id");

        //1.作案入口
        String zuoanrukouname = object.getString("crimeEntranceStr");
        // The other-entrance row is shown only for the label 其它; otherwise it is hidden. The
        // otherEntrance value is written into the field afterwards either way.
        if ("其它".equals(zuoanrukouname)) {
            ll_briefrevy_scencpic_zuoanrukou_other.setVisibility(View.VISIBLE);
        } else {
            zuoanrukou_other.setText("");
            ll_briefrevy_scencpic_zuoanrukou_other.setVisibility(View.GONE);
        }
        zuoanrukou.setText(Helper.value(zuoanrukouname, ""));
        // fastjson getInteger gives null for a missing key. That null maps to -1, which makes
        // commit omit crimeEntrance.
        zuoanrukouid = object.getInteger("crimeEntrance") == null ? -1 : object.getInteger("crimeEntrance");
        //其他作案入口
        String otherEntrance = object.getString("otherEntrance");
        zuoanrukou_other.setText(otherEntrance == null ? "" : otherEntrance);

        //2.作案出口
        String zuoanchukouname = object.getString("crimeExitStr");
        if ("其它".equals(zuoanchukouname)) {
            ll_briefrevy_scencpic_zuoanchukou_other.setVisibility(View.VISIBLE);
        } else {
            zuoanchukou_other.setText("");
            ll_briefrevy_scencpic_zuoanchukou_other.setVisibility(View.GONE);
        }
        zuoanchukou.setText(Helper.value(zuoanchukouname, ""));
        // A missing crimeExit likewise becomes -1, and commit then omits crimeExit.
        zuoanchukouid = object.getInteger("crimeExit") == null ? -1 : object.getInteger("crimeExit");
        //其他作案出口
        String otherExit = object.getString("otherExit");
        zuoanchukou_other.setText(otherExit == null ? "" : otherExit);

        //3.作案人数
        temp = object.getString("crimeCountStr");
        renshuNM.setText(Helper.value(temp, ""));
        // The shown label comes from crimeCountStr, while the id comes from crimerCount.
        renshuNMId = object.getInteger("crimerCount") == null ? -1 : object.getInteger("crimerCount");

        //作案路线
        String temp2 = object.getString("crimeAddress");
        // Example: if crimeAddress is empty and the intent carried inquestAddress, the route field
        // shows inquestAddress. If both are empty, the field keeps whatever text it already had.
        if (TextUtils.isEmpty(temp2)) {
            if(!TextUtils.isEmpty(inquestAddress)) {
                location.setText(inquestAddress);
            }
        }else {
            location.setText("" + temp2);
        }
        String temp3 = object.getString("proposalFirstContent");
        String temp4 = object.getString("proposalSecondContent");
        String temp5 = object.getString("proposalThirdContent");
        // The three content texts are written whatever the box states, and missing keys become "".
        describe1.setText(temp3 == null ? "" : temp3);
        describe2.setText(temp4 == null ? "" : temp4);
        describe3.setText(temp5 == null ? "" : temp5);

        //数据回显
        String proposalFirst = object.getString("proposalFirst");
        String proposalSecond = object.getString("proposalSecond");
        String proposalThird = object.getString("proposalThird");
        // Each proposal string is searched for digits, so a stored "1,3" matches 1 and 3. For
        // baoliu, each match overwrites baoliu, so the last matching digit wins: "1,3" ends with
        // baoliu 3 and describe1 visible.
        if (!TextUtils.isEmpty(proposalFirst)) {
            if (proposalFirst.contains("1")) {
                ((CheckBox) findViewById(R.id.briefrevy_scencpic_baoliu1)).setChecked(true);
                baoliu = 1;
                describe1.setVisibility(View.GONE);
            }
            if (proposalFirst.contains("2")) {
                ((CheckBox) findViewById(R.id.briefrevy_scencpic_baoliu2)).setChecked(true);
                baoliu = 2;
                describe1.setVisibility(View.GONE);
            }
            if (proposalFirst.contains("3")) {
                ((CheckBox) findViewById(R.id.briefrevy_scencpic_baoliu3)).setChecked(true);
                baoliu = 3;
                describe1.setVisibility(View.VISIBLE);
            }
        }

        // When the listeners are already registered, these setChecked calls fill fangxiangN, and
        // box 5 reveals describe2. Boxes whose digit is absent are left as they are.
        if (!TextUtils.isEmpty(proposalSecond)) {
            if (proposalSecond.contains("1"))
                briefrevy_scencpic_wind1.setChecked(true);
            if (proposalSecond.contains("2"))
                briefrevy_scencpic_wind2.setChecked(true);
            if (proposalSecond.contains("3"))
                briefrevy_scencpic_wind3.setChecked(true);
            if (proposalSecond.contains("4"))
                briefrevy_scencpic_wind4.setChecked(true);
            if (proposalSecond.contains("5"))
                briefrevy_scencpic_wind5.setChecked(true);
        }

        // Works like the wind group: matched digits check fangfan boxes, and box 5 reveals
        // describe3 when its listener is registered.
        if (!TextUtils.isEmpty(proposalThird)) {
            if (proposalThird.contains("1"))
                briefrevy_scencpic_fangfan1.setChecked(true);
            if (proposalThird.contains("2"))
                briefrevy_scencpic_fangfan2.setChecked(true);
            if (proposalThird.contains("3"))
                briefrevy_scencpic_fangfan3.setChecked(true);
            if (proposalThird.contains("4"))
                briefrevy_scencpic_fangfan4.setChecked(true);
            if (proposalThird.contains("5"))
                briefrevy_scencpic_fangfan5.setChecked(true);
        }
    }

    @Event(R.id.briefrevy_scencpic_commit)
    private void briefrevy_scencpic_commit(View view) {
        // Checks stop at the first failure: state 4 first, then each visible but empty describe
        // field, in the order 1, 2, 3.
        if (mInfo_statu == 4) {
            showCustomToast("已审核状态不可以修改");
            return;
        } else if (describe1.getVisibility() == View.VISIBLE && TextUtils.isEmpty(describe1.getText().toString())) {
            showCustomToast("请输入复勘意见");
            return;
        } else if (describe2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(describe2.getText().toString())) {
            showCustomToast("请输入侦查方向等意见");
            return;
        } else if (describe3.getVisibility() == View.VISIBLE && TextUtils.isEmpty(describe3.getText().toString())) {
            showCustomToast("请输入技术防范对策");
            return;
        }

        //方向值
        fangxiangStr = "";
        // Digit 1 is appended without a comma and every later digit with one, so the string starts
        // with a comma whenever box 1 is unchecked. Example: boxes 2 and 4 give ",2,4", which is
        // trimmed to "2,4" below; boxes 1 and 3 give "1,3" directly.
        if (!TextUtils.isEmpty(fangxiang1)) {//一选中
            fangxiangStr = fangxiangStr + fangxiang1;
        }
        if (!TextUtils.isEmpty(fangxiang2)) {//二选中
            fangxiangStr = fangxiangStr + "," + fangxiang2;
        }
        if (!TextUtils.isEmpty(fangxiang3)) {//三选中
            fangxiangStr = fangxiangStr + "," + fangxiang3;
        }
        if (!TextUtils.isEmpty(fangxiang4)) {//四选中
            fangxiangStr = fangxiangStr + "," + fangxiang4;
        }
        if (!TextUtils.isEmpty(fangxiang5)) {//五选中
            fangxiangStr = fangxiangStr + "," + fangxiang5;
        }
        //去除第一个逗号
        if (!TextUtils.isEmpty(fangxiangStr)) {
            // Drops the single leading comma left when box 1 was not selected.
            char firstChar = fangxiangStr.charAt(0);
            String tempDot = String.valueOf(firstChar);
            if (",".equals(tempDot)) {
                fangxiangStr = fangxiangStr.substring(1, fangxiangStr.length());
            }
        }
        //防范值
        fangfanStr = "";
        // Uses the same joining scheme. Example: only box 5 gives ",5", which becomes "5" after
        // the trim below.
        if (!TextUtils.isEmpty(fangfan1)) {//一选中
            fangfanStr = fangfanStr + fangfan1;
        }
        if (!TextUtils.isEmpty(fangfan2)) {//二选中
            fangfanStr = fangfanStr + "," + fangfan2;
        }
        if (!TextUtils.isEmpty(fangfan3)) {//三选中
            fangfanStr = fangfanStr + "," + fangfan3;
        }
        if (!TextUtils.isEmpty(fangfan4)) {//四选中
            fangfanStr = fangfanStr + "," + fangfan4;
        }
        if (!TextUtils.isEmpty(fangfan5)) {//五选中
            fangfanStr = fangfanStr + "," + fangfan5;
        }
        //去除第一个逗号
        if (!TextUtils.isEmpty(fangfanStr)) {
            char firstChar = fangfanStr.charAt(0);
            String tempDot = String.valueOf(firstChar);
            if (",".equals(tempDot)) {
                fangfanStr = fangfanStr.substring(1, fangfanStr.length());
            }
        }


        EGRequestParams params = new EGRequestParams();
        String url = UrlConfig.TFJakkScen_save;
        // The case id from the intent always goes as infoRefId, even when it is the empty default.
        params.addBodyParameter("infoRefId", mInfo_ID);

        //作案入口
        if (zuoanrukouid != -1) {
            // Ids still at -1, meaning nothing was chosen or loaded, are left out of the request.
            params.addBodyParameter("crimeEntrance", "" + zuoanrukouid);
        }
        // The other text is trimmed and sent only when non-blank. The picker and load paths clear
        // it when the label is not 其它.
        String temp = zuoanrukou_other.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            params.addBodyParameter("otherEntrance", temp);
        }

        //作案出口
        if (zuoanchukouid != -1) {
            params.addBodyParameter("crimeExit", "" + zuoanchukouid);
        }
        String temp2 = zuoanchukou_other.getText().toString().trim();
        if (!TextUtils.isEmpty(temp2)) {
            params.addBodyParameter("otherExit", temp2);
        }

        //作案人员人数
        if (renshuNMId != -1) {
            params.addBodyParameter("crimerCount", "" + renshuNMId);
        }
        //作案路线
        String temp3 = location.getText().toString().trim();
        if (!TextUtils.isEmpty(temp3)) {
            params.addBodyParameter("crimeAddress", temp3);

        }
        //复勘意见
        if (briefrevy_scencpic_baoliu1.isChecked()) {
            baoliu = 1;
        }
        if (briefrevy_scencpic_baoliu2.isChecked()) {
            baoliu = 2;
        }
        if (briefrevy_scencpic_baoliu3.isChecked()) {
            baoliu = 3;
        }
        // proposalFirst is sent only when a baoliu box is checked.
        if (baoliu != -1)
            params.addBodyParameter("proposalFirst", "" + baoliu);

        String temp5 = describe1.getText().toString().trim();
        // The three content fields are always sent, possibly as empty strings, unlike the optional
        // selection fields.
        params.addBodyParameter("proposalFirstContent", temp5);
        //侦查方向
        if (!TextUtils.isEmpty(fangxiangStr)) {
            params.addBodyParameter("proposalSecond", fangxiangStr);
        }
        String temp6 = describe2.getText().toString().trim();
        params.addBodyParameter("proposalSecondContent", temp6);
        //技术防范对策
        if (!TextUtils.isEmpty(fangfanStr)) {
            params.addBodyParameter("proposalThird", fangfanStr);
        }
        String temp7 = describe3.getText().toString().trim();
        params.addBodyParameter("proposalThirdContent", temp7);

        // mId is set only by a loaded record, so a form that was never loaded is saved without an
        // id.
        if (!TextUtils.isEmpty(mId)) {
            params.addBodyParameter("id", mId);
        }
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {

            @Override
            public void success(final String response) {
                // Shows the raw response text as the toast, then leaves this screen.
                showCustomToast(response);
                doFinish();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Returns to the history list. If a history list is already in the activity stack, everything
     * above it is finished. Otherwise the stack is unwound to the main screen and a new history
     * list is started.
     */
    private void doFinish() {
        //先判断之前是否有展示历史记录
        boolean b = App.app().getAppManager().isHaveActivity("Briefurvey_HistoryListActivity");
        if (b) {
            App.app().getAppManager().finishToActivity("Briefurvey_HistoryListActivity");
        } else {
            App.app().getAppManager().finishToActivity("Briefurvey_MainActivity");
            startActivity(Briefurvey_HistoryListActivity.class, "历史记录");
        }
    }


    //已有id
    private String mId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked; the branch is chosen by the type extra
        // alone. A result with no data or no extras changes nothing.
        if (data != null) {
            Bundle bundld = data.getExtras();
            if (bundld != null) {
                if ("zuoanrukou_type".equals(bundld.getString("type"))) {
                    String zuoanrukouname = bundld.getString("name");
                    // Applies the same 其它 rule as updataView: other labels clear and hide the
                    // free-text row.
                    if (zuoanrukouname.equals("其它")) {
                        ll_briefrevy_scencpic_zuoanrukou_other.setVisibility(View.VISIBLE);
                    } else {
                        zuoanrukou_other.setText("");
                        ll_briefrevy_scencpic_zuoanrukou_other.setVisibility(View.GONE);
                    }
                    zuoanrukou.setText(Helper.value(zuoanrukouname, ""));
                    // Bundle.getInt returns 0 when the value key is absent, so in that case 0, not
                    // -1, is stored and later sent.
                    zuoanrukouid = bundld.getInt("value");
                } else if ("zuoanchukou_type".equals(bundld.getString("type"))) {
                    String zuoanchukouname = bundld.getString("name");
                    if (zuoanchukouname.equals("其它")) {
                        ll_briefrevy_scencpic_zuoanchukou_other.setVisibility(View.VISIBLE);
                    } else {
                        zuoanchukou_other.setText("");
                        ll_briefrevy_scencpic_zuoanchukou_other.setVisibility(View.GONE);
                    }
                    zuoanchukou.setText(Helper.value(zuoanchukouname, ""));
                    // The exit id is taken the same way, so an absent value key gives 0.
                    zuoanchukouid = bundld.getInt("value");
                } else if ("zuoanrenshuo_type".equals(bundld.getString("type"))) {
                    String zuoanchukouname = bundld.getString("name");
                    renshuNM.setText(Helper.value(zuoanchukouname, ""));
                    // The count result sets both the label and renshuNMId, which commit sends as
                    // crimerCount.
                    renshuNMId = bundld.getInt("value");
                }
            }
        }
    }


}
