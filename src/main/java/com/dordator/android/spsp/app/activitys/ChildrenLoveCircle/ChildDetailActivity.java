/*
 * Shows one child's record, fetched from the server by the "id" passed in the launching intent,
 * and links to that child's home-visit list and new-visit screens. init reads the id, posts it in
 * getData, and the response fills every text view and swaps the guardian array into the list. The
 * list reads the `array` field both as its data source and in onBindData, so both must point at
 * the same JSONArray. The two button handlers forward the same id to the next screen.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 儿童详情
 */
@ContentView(R.layout.activity_child_detail)
public class ChildDetailActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.child_name)
    private TextView child_name;
    @ViewInject(R.id.child_sfz)
    private TextView child_sfz;
    @ViewInject(R.id.child_sex)
    private TextView child_sex;
    @ViewInject(R.id.child_born_date)
    private TextView child_born_date;
    @ViewInject(R.id.child_address_area)
    private TextView child_address_area;
    @ViewInject(R.id.child_address_detail)
    private TextView child_address_detail;
    @ViewInject(R.id.pcs)
    private TextView pcs;
    @ViewInject(R.id.child_canji_num)
    private TextView child_canji_num;
    @ViewInject(R.id.child_family_qk)
    private TextView child_family_qk;
    @ViewInject(R.id.child_stay_type)
    private TextView child_stay_type;
    @ViewInject(R.id.child_shiji_qk)
    private TextView child_shiji_qk;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.guardian_shiji_pg)
    private TextView guardian_shiji_pg;
    @ViewInject(R.id.study_qk)
    private TextView study_qk;
    @ViewInject(R.id.residence)
    private TextView residence;
    @ViewInject(R.id.health_qk)
    private TextView health_qk;
    @ViewInject(R.id.js_qk)
    private TextView js_qk;
    @ViewInject(R.id.money_from)
    private TextView money_from;
    @ViewInject(R.id.father_name)
    private TextView father_name;
    @ViewInject(R.id.father_sfz)
    private TextView father_sfz;
    @ViewInject(R.id.father_tel)
    private TextView father_tel;
    @ViewInject(R.id.mother_name)
    private TextView mother_name;
    @ViewInject(R.id.mother_sfz)
    private TextView mother_sfz;
    @ViewInject(R.id.mother_tel)
    private TextView mother_tel;
    @ViewInject(R.id.cun_name)
    private TextView cun_name;
    @ViewInject(R.id.cun_tel)
    private TextView cun_tel;
    @ViewInject(R.id.police_name)
    private TextView police_name;
    @ViewInject(R.id.police_num)
    private TextView police_num;
    @ViewInject(R.id.sz_name)
    private TextView sz_name;
    @ViewInject(R.id.sz_num)
    private TextView sz_num;
    @ViewInject(R.id.visits)
    private Button visits;

    /**
     * Guardian rows shown in the list; starts empty and is replaced by the server's
     * "guardianList". onBindData indexes this field directly, so it must stay the same object the
     * list was given.
     */
    private JSONArray array;
    /**
     * Child key taken from the intent extras; sent to the detail request and passed on to both
     * visit screens.
     */
    private String id;

    /**
     * Without extras no request is made, the id stays null, and the list stays empty; the list is
     * still set up so the screen lays out.
     */
    @Override
    protected void init() {
        array = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            getData();
        }

        // A one-column grid manager, so guardians stack one per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
    }

    /**
     * Posts the child id; the response is expected to be one JSON object whose keys map one-to-one
     * onto the text views below.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.CHILD_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject data = JSON.parseObject(str);
                // Missing keys give null from getString, so the matching view ends up showing no
                // text.
                child_name.setText(data.getString("name"));
                child_sfz.setText(data.getString("idCard"));
                child_sex.setText(data.getString("genderStr"));
                // fastjson's getLongValue returns 0 when "birthday" is absent, so the date is
                // formatted from 0 rather than skipped.
                child_born_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd", data.getLongValue("birthday")));
                child_address_area.setText(data.getString("addressName"));
                //居住地址
                child_address_detail.setText(data.getString("addressDetail"));
                //属地派出所
                pcs.setText(data.getString("orgName"));

                child_canji_num.setText(data.getString("disabilityId"));

                child_family_qk.setText(data.getString("familySitustionStr"));
                child_stay_type.setText(data.getString("stayTypeStr"));
                child_shiji_qk.setText(data.getString("custodySitustionStr"));

                // The field is reassigned before the list is told about it, so onBindData reads
                // the same array the list counts. If the key is missing the field becomes null,
                // but the list keeps its earlier empty array, so onBindData is not reached.
                array = data.getJSONArray("guardianList");
                if (array != null) {
                    recyclerView.setDataSource(array);
                }

                // These fields are shown exactly as the server sends them; the "Str" keys are read
                // as plain text here.
                guardian_shiji_pg.setText(data.getString("custodyAssessStr"));
                study_qk.setText(data.getString("studyStr"));
                residence.setText(data.getString("householdStr"));
                health_qk.setText(data.getString("healthStr"));
                js_qk.setText(data.getString("boarderStr"));
                money_from.setText(data.getString("financeStr"));

                //父亲相关信息
                father_name.setText(data.getString("fatherName"));
                father_sfz.setText(data.getString("fatherIdCard"));
                father_tel.setText(data.getString("fatherTel"));

                //母亲相关信息
                mother_name.setText(data.getString("motherName"));
                mother_sfz.setText(data.getString("motherIdCard"));
                mother_tel.setText(data.getString("motherTel"));

                //所在社区信息
                cun_name.setText(data.getString("villageName"));
                cun_tel.setText(data.getString("villageTel"));

                //办案民警信息
                police_name.setText(data.getString("policeName"));
                police_num.setText(data.getString("policeNumber"));

                //有责任警务信息
                sz_name.setText(data.getString("officerName"));
                sz_num.setText(data.getString("officerNumber"));

            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Every row uses the same layout and holder type, which is what lets onBindData cast without
     * checking viewType.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_child_detail, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder holder = (ViewHolder) hoderView;
        // The position comes from the list adapter, so it indexes the same `array` that was last
        // handed to setDataSource.
        JSONObject data = (JSONObject) array.get(position);
        holder.guardian_name.setText(data.getString("name"));
        holder.guardian_tel.setText(data.getString("tel"));

    }

    /**
     * Looks up the guardian name and phone views once per row so binding does not search the view
     * tree again.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView guardian_name, guardian_tel;

        public ViewHolder(View itemView) {
            super(itemView);
            guardian_name = (TextView) itemView.findViewById(R.id.guardian_name);
            guardian_tel = (TextView) itemView.findViewById(R.id.guardian_tel);
        }

        /**
         * Row taps and long presses do nothing; onLongClick returns false, so the long press is
         * not consumed.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Both buttons pass only the child id and the same title text; the target screen loads its own
     * data from that id.
     */
    @Event(R.id.visits)
    private void onVisitList(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        startActivity(ChildVisitListActivity.class, "家访登记", bundle);

    }

    @Event(R.id.create_visit)
    private void onVisit(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        startActivity(ChildVisitAddActivity.class, "家访登记", bundle);
    }

}
