/*
 * Dashboard for the psychiatric patient module. It shows a total patient count and routes to the
 * area, type, search, add, daily-state and report screens. The type from the extras (1 community,
 * 2 area) chooses the toolbar menu, the userType posted with the count query, and which area
 * screen opens. init fires an auth-level request whose level, orgId and orgName later decide which
 * of three screens the daily-state and report buttons open. The count is fetched again in each
 * onResume, so it reflects changes made in screens opened from here.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 精神病人
 */

@ContentView(R.layout.activity_jingshen_circle)
public class JingShenCircleActivity extends BaseAppActivity {

    /**
     * Shows the count returned by getData, with "人" appended.
     */
    @ViewInject(R.id.cnt)private TextView cnt;
    /**
     * Filled only for type 2, from the user's account types, then passed to the area, type and
     * search screens.
     */
    private String areaID = "";
    //类型 1社区管理 2区域管理
    private int type = 0;
    private JSONArray list;
    private String orgId;
    private String orgName;
    /**
     * Set from the AUTH_LEVEL response. Until that arrives it is 0, and for any value other than
     * 1, 2 or 3 the daily-state and report buttons do nothing.
     */
    private int level;

    @Override
    protected void init() {
        list = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // getInt yields 0 when the key is absent. With type 0, no menu is created and no
            // userType is sent.
            type = bundle.getInt("type");
        }
        getLevel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Event(R.id.ll_area)
    private void onArea(View v){
        Bundle bundle = new Bundle();
        bundle.putString("areaID",areaID);
        bundle.putInt("type",type);
        // Type 2 opens the area distribution. Any other type, including 0, opens the patient list.
        if (type==2) {
            startActivity(JingShenAreaActivity.class, "区域分布", bundle);
        }else{
            startActivity(JingShenCircleListActivity.class, "患者列表", bundle);
        }
    }

    @Event(R.id.ll_type)
    private void onType(View v){
        Bundle bundle = new Bundle();
        bundle.putString("areaID",areaID);
        bundle.putInt("type",type);
        startActivity(JingShenTypeActivity.class, "类型分布", bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (type==1) {
            mToolbarManager.createMenu(R.menu.menu_search2);
        }else if (type==2) {
            mToolbarManager.createMenu(R.menu.menu_search_add);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tb_add:
                startActivity(JingShenAddActivity.class,"添加");
                break;
            case R.id.tb_search:
                Bundle bundle = new Bundle();
                // fromType marks this as a patient search for the shared search screen. Its type
                // is always sent as 2, whatever this screen's type is.
                bundle.putInt("back",1);
                bundle.putString("areaId",areaID);
                bundle.putString("hint","请输入姓名");
                bundle.putInt("type",2);
                bundle.putInt("fromType",CommSearchActivity.FROM_TYPE_PAINT);
                startActivity(CommSearchActivity.class, "", bundle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 精神病人数
     */
    private void getData(){
        EGRequestParams para = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        // For type 1, userType is "002" when villageState is "2" and "003" otherwise. For type 2
        // it is "001", and the area comes from accountTypes.
        if (type==1){
            String state = user.getString("villageState");
            if ("2".equals(state)){
                para.addBodyParameter("userType","002");
            }else{
                para.addBodyParameter("userType","003");
            }
        }else if (type==2){
            para.addBodyParameter("userType","001");
            JSONArray arr = user.getJSONArray("accountTypes");
            if (arr!= null && arr.size()>0) {
                // When several entries have value "2", the last one wins. When none match, areaID
                // keeps its previous value.
                for (int i=0; i<arr.size();i++){
                    JSONObject object = (JSONObject)arr.get(i);
                    if ("2".equals(object.getString("value"))){
                        areaID = object.getString("addressCode");
                    }
                }
            }
        }
        para.addBodyParameter("areaID",areaID);
        para.addBodyParameter("userID",user.getString("id"));
        HttpUtil.post(this, UrlConfig.PAINT_ALL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The response body is shown as is, so it is expected to be a plain number.
                cnt.setText(result+"人");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void getLevel(){
        HttpUtil.post(this, UrlConfig.AUTH_LEVEL, new EGRequestParams(), new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // getIntValue yields 0 for a missing level, which leaves the level-based buttons
                // inactive.
                JSONObject object = JSON.parseObject(result);
                level = object.getIntValue("level");
                orgId = object.getString("orgId");
                orgName = object.getString("orgName");
            }
            @Override
            public void complete(String result) {
            }
        });
    }

    @Event(R.id.today_state)
    private void onState(View v){
        // Level 1 opens the top-level screen without an org. Levels 2 and 3 pass orgId and use
        // orgName as the title.
        if (level==1){
            startActivity(PaintTodayStateActivity.class,"患者当日状态");
        }else if(level==2){
            Bundle bundle = new Bundle();
            bundle.putString("orgCode",orgId);
            startActivity(PaintTodayStateActivity2.class,orgName,bundle);
        }else if(level==3){
            Bundle bundle = new Bundle();
            bundle.putString("orgCode",orgId);
            startActivity(PaintTodayStateActivity3.class,orgName,bundle);
        }
    }

    @Event(R.id.ll_police_report)
    private void onSb(View v){
        Bundle bundle = new Bundle();
        // The report and revisit buttons share the same three screens. isSb true here, and false
        // in onHf, tells those screens which records to show.
        bundle.putBoolean("isSb",true);
        if (level==1){
            startActivity(PoliceSbActivity.class,"监护人上报情况",bundle);
        }else if(level==2){
            bundle.putString("orgId",orgId);
            startActivity(PoliceSbActivity2.class,orgName,bundle);
        }else if(level==3){
            bundle.putString("orgId",orgId);
            startActivity(PoliceSbActivity3.class,orgName,bundle);
        }
    }

    @Event(R.id.ll_police_hf)
    private void onHf(View v){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSb",false);
        if (level==1){
            startActivity(PoliceSbActivity.class,"民警回访登记情况",bundle);
        }else if(level==2){
            bundle.putString("orgId",orgId);
            startActivity(PoliceSbActivity2.class,orgName,bundle);
        }else if(level==3){
            bundle.putString("orgId",orgId);
            startActivity(PoliceSbActivity3.class,orgName,bundle);
        }
    }
}
