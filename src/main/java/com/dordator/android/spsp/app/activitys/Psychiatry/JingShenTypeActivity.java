/*
 * Shows, for one area, how many psychiatric patients fall into each of twenty paired categories,
 * and opens the matching patient list when a count is tapped. `init` reads a saved preference,
 * then the area ID and scope type from the intent extras, and only then calls `getData`. `getData`
 * posts the user ID, area ID and a user type derived from the scope to the count endpoint. Its
 * success callback spreads the returned JSON array over the TextViews by each element's numeric
 * category code. Every click handler passes that same code to `onGo`, which forwards it with
 * `areaID` and `type` to the list screen.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 精神病患者分类
 */
@ContentView(R.layout.activity_jingshen_type)
public class JingShenTypeActivity extends BaseAppActivity {


    @ViewInject(R.id.menCount)
    private TextView menCount;//男
    @ViewInject(R.id.womenCount)
    private TextView womenCount;//女
    @ViewInject(R.id.below50)
    private TextView below50;//小于等于50岁
    @ViewInject(R.id.above50)
    private TextView above50;//大于50岁
    @ViewInject(R.id.home)
    private TextView home;//在家
    @ViewInject(R.id.work)//外出务工
    private TextView work;
    @ViewInject(R.id.eat)
    private TextView eat;//正常服药
    @ViewInject(R.id.noEat)
    private TextView noEat;//未服药
    @ViewInject(R.id.homeTreatment)//日常治疗
    private TextView homeTreatment;
    @ViewInject(R.id.hospitalTreatment)
    private TextView hospitalTreatment;//入院治疗
    @ViewInject(R.id.noYibao)
    private TextView noYibao;//无医保
    @ViewInject(R.id.yibao)
    private TextView yibao;//有医保
    @ViewInject(R.id.luoshi)
    private TextView luoshi;//落实社区医疗
    @ViewInject(R.id.noLuoshi)
    private TextView noLuoshi;//未落实社区医疗
    @ViewInject(R.id.cuoshi)
    private TextView cuoshi;//低保/临时措施
    @ViewInject(R.id.noCuoshi)
    private TextView noCuoshi;//无低保/临时措施
    @ViewInject(R.id.guanai)
    private TextView guanai;//关爱对象救治补助
    @ViewInject(R.id.noGuanai)
    private TextView noGuanai;//无关爱对象救治补助


    /**
     * Codes 19 and 20 from the count response fill these two labels, and their click handlers
     * forward the same two codes.
     */
    @ViewInject(R.id.opt_active)
    private TextView opt_active;//有操作
    @ViewInject(R.id.opt_no_active)
    private TextView opt_no_active;//无操作

    /**
     * Opened in `init` on the "toubu" preferences file, private to the app.
     */
    SharedPreferences sharedPreferences;

    /**
     * Comes from the "selectId" preference, or "3" when the key is absent or the read throws.
     */
    String selectId;


    /**
     * Taken from the intent extras; it stays null when the activity is started without extras. It
     * is sent with the count request and forwarded to the list screen.
     */
    private String areaID;
    /**
     * Scope flag from the intent extras. It stays 0 without extras, and `getData` then sends no
     * user type. Only 1 and 2 change the request.
     */
    private int type;

    @Override
    protected void init() {

        try {
            // Both the missing-key default and the catch fall back to "3", so `selectId` is never
            // null after this block.
            sharedPreferences=getSharedPreferences("toubu", Context.MODE_PRIVATE);
            selectId = sharedPreferences.getString("selectId","3");
        } catch (Exception ex) {
            selectId = "3";
        }

        // Extras must be read before `getData`, because the request body and every later `onGo`
        // call use `areaID` and `type`.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            areaID = bundle.getString("areaID");
            type = bundle.getInt("type");
        }

        getData();


    }

    private void getData() {
        // Builds the request body from the logged-in user and the intent values, then fills the
        // labels asynchronously when the response arrives.
        EGRequestParams para = new EGRequestParams();

        // The stored user object supplies the "id" sent as userID and, for scope 1, the
        // "villageState" that picks the user type.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);

        para.addBodyParameter("userID", user.getString("id"));
        para.addBodyParameter("areaID", areaID);

        // Mapping: type 1 with villageState "2" sends "002", and type 1 with any other state,
        // including a missing one, sends "003". Type 2 sends "001". Any other value, such as 0
        // when there were no extras, adds no userType parameter at all.
        if (type == 1) {
            String state = user.getString("villageState");
            if ("2".equals(state)) {
                para.addBodyParameter("userType", "002");
            } else {
                para.addBodyParameter("userType", "003");
            }
        } else if (type == 2) {
            para.addBodyParameter("userType", "001");
        }


        // Fills the labels only on success. `complete` below does nothing, so a failed call leaves
        // every label showing its layout text.
        HttpUtil.post(this, UrlConfig.PAINT_TYPE_COUNT, para, new HttpUtil.Ok() {
            @Override
            public void success(String json) {
                // A null parse result skips all updates. The expected shape is an array of
                // objects, each with an integer "type" and a "count", for example
                // `[{"type":3,"count":"12"}]`.
                JSONArray array = JSON.parseArray(json);
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        // The cast assumes every element is a JSON object. A bare number or string
                        // in the array would throw here.
                        JSONObject obj = (JSONObject) array.get(i);
                        // `getIntValue` yields 0 when "type" is missing. No case handles 0, so
                        // such an element is silently skipped.
                        int t = obj.getIntValue("type");
                        String count = "";

                        // Codes come in pairs: 1/2 sex, 3/4 age split at 50, 5/6 at home or
                        // working away, 7/8 medication, 9/10 treatment, 11/12 community care,
                        // 13/14 subsistence aid, 15/16 care subsidy, 17/18 medical insurance,
                        // 19/20 operation. A code that appears twice ends with the last value
                        // shown, and a code that never appears leaves its label unchanged.
                        switch (t) {
                            //男女
                            case 1:
                                // The same template is used in every case: a grey prefix, the
                                // count underlined in blue, then a grey "人". For
                                // `{"type":1,"count":"7"}` the label reads 男 7 人, with only 7 blue
                                // and underlined. A missing count is concatenated as the text
                                // "null".
                                count = "<font color=\"#888888\">男 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                menCount.setText(Html.fromHtml(count));

                                break;
                            case 2:
                                count = "<font color=\"#888888\">女 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                womenCount.setText(Html.fromHtml(count));
                                break;

                            //<=50 >50岁
                            case 3:
                                count = "<font color=\"#888888\">小于等于50岁 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                below50.setText(Html.fromHtml(count));
                                break;
                            case 4:
                                count = "<font color=\"#888888\">大于50岁 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                above50.setText(Html.fromHtml(count));
                                break;
                            //在家 务工
                            case 5:
                                count = "<font color=\"#888888\">在家 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                home.setText(Html.fromHtml(count));
                                break;
                            case 6:
                                count = "<font color=\"#888888\">外出务工 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                work.setText(Html.fromHtml(count));
                                break;
                            //正常服药/未服药
                            case 7:
                                count = "<font color=\"#888888\">正常服药 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                eat.setText(Html.fromHtml(count));
                                break;
                            case 8:
                                count = "<font color=\"#888888\">未服药 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                noEat.setText(Html.fromHtml(count));
                                break;
                            //日常治疗 入院治疗
                            case 9:
                                count = "<font color=\"#888888\">日常治疗 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                homeTreatment.setText(Html.fromHtml(count));
                                break;
                            case 10:
                                count = "<font color=\"#888888\">入院治疗 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                hospitalTreatment.setText(Html.fromHtml(count));
                                break;
                            //落实社区医疗  未落实社区医疗
                            case 11:
                                count = "<font color=\"#888888\">落实社区医疗 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                luoshi.setText(Html.fromHtml(count));
                                break;
                            case 12:
                                count = "<font color=\"#888888\">未落实社区医疗 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                noLuoshi.setText(Html.fromHtml(count));
                                break;
                            //低保临时措施 无
                            case 13:
                                count = "<font color=\"#888888\">有低保/临时措施 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                cuoshi.setText(Html.fromHtml(count));
                                break;
                            case 14:
                                count = "<font color=\"#888888\">无低保/临时措施 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                noCuoshi.setText(Html.fromHtml(count));
                                break;
                            //关爱  无
                            case 15:
                                count = "<font color=\"#888888\">有关爱对象救治补助 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                guanai.setText(Html.fromHtml(count));
                                break;
                            case 16:
                                count = "<font color=\"#888888\">无关爱对象救治补助 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                noGuanai.setText(Html.fromHtml(count));
                                break;
                            //医保  无
                            case 17:
                                // Codes 17 and 18 fill the insurance labels, and `onYibao` and
                                // `onNoYibao` send 17 and 18 to match. They do not follow the
                                // order of the handlers around them.
                                count = "<font color=\"#888888\">有医保 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                yibao.setText(Html.fromHtml(count));
                                break;
                            case 18:
                                count = "<font color=\"#888888\">无医保 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                noYibao.setText(Html.fromHtml(count));
                                break;

                            //有操作 无操作
                            case 19:
                                count = "<font color=\"#888888\">有操作 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                opt_active.setText(Html.fromHtml(count));
                                break;

                            case 20:
                                count = "<font color=\"#888888\">无操作 </font><u style=\"color:#51a4ef\"><font color=\"#51a4ef\">" + obj.getString("count") + "</font></u><font color=\"#888888\"> 人</font>";
                                opt_no_active.setText(Html.fromHtml(count));
                                break;


                        }
                    }
                }


            }

            // This callback is left empty, so no extra handling happens after the request
            // finishes.
            @Override
            public void complete(String json) {

            }


        });


    }

    //男
    @Event(R.id.menCount)
    private void onMenCount(View view) {
        // Each handler's number must equal the switch case that fills the same view. Otherwise the
        // list opened would not match the count the user tapped.
        onGo(1);
    }

    //女
    @Event(R.id.womenCount)
    private void onWomenCount(View view) {
        onGo(2);
    }

    //<=50
    @Event(R.id.below50)
    private void onBelow50(View view) {
        onGo(3);
    }

    //> 50
    @Event(R.id.above50)
    private void onAbove50(View view) {
        onGo(4);
    }

    //在家
    @Event(R.id.home)
    private void onHome(View view) {
        onGo(5);
    }

    //务工
    @Event(R.id.work)
    private void onWork(View view) {
        onGo(6);
    }


    @Event(R.id.eat)
    private void onEat(View view) {
        onGo(7);
    }

    @Event(R.id.noEat)
    private void onNoEat(View view) {
        onGo(8);
    }

    @Event(R.id.homeTreatment)
    private void onHomeTreatment(View view) {
        onGo(9);
    }

    @Event(R.id.hospitalTreatment)
    private void onHospitalTreatment(View view) {
        onGo(10);
    }


    @Event(R.id.luoshi)
    private void onLuoshi(View view) {
        onGo(11);
    }

    @Event(R.id.noLuoshi)
    private void onNoLuoshi(View view) {
        onGo(12);
    }

    @Event(R.id.yibao)
    private void onYibao(View view) {
        onGo(17);
    }

    @Event(R.id.noYibao)
    private void onNoYibao(View view) {
        onGo(18);
    }

    /**
     * The subsistence aid labels use codes 13 and 14, matching cases 13 and 14 above, even though
     * these handlers are placed after the insurance ones.
     */
    @Event(R.id.cuoshi)
    private void onCuoshi(View view) {
        onGo(13);
    }

    @Event(R.id.noCuoshi)
    private void onNoCuoshi(View view) {
        onGo(14);
    }


    @Event(R.id.guanai)
    private void onGuanai(View view) {
        onGo(15);
    }

    @Event(R.id.noGuanai)
    private void onNoGuanai(View view) {
        onGo(16);
    }


    @Event(R.id.opt_active)
    private void onOptActive(View view) {
        onGo(19);
    }

    @Event(R.id.opt_no_active)
    private void onOptNoActive(View view) {
        onGo(20);
    }


    /**
     * Builds the extras for the list screen. "types" carries the tapped category code, while
     * "areaID" and "type" repeat the area and scope this screen received, so the list is queried
     * with the same scope.
     */
    private void onGo(int types) {
        Bundle bundle = new Bundle();
        bundle.putInt("types", types);
        bundle.putString("areaID", areaID);
        bundle.putInt("type", type);

        // Opens `JingShenCircleListActivity` through the base activity helper, with "患者列表" as the
        // title string and the bundle above.
        startActivity(JingShenCircleListActivity.class, "患者列表", bundle);
    }
}
