/*
 * Lets the user pick one accident type for a traffic record, add an optional description, then
 * submit both and move on to the party-information step. On start it loads the accident-type
 * options from the dictionary endpoint. Only after they arrive does it fetch the record's detail,
 * so the saved type can be matched to a grid position. The fields select (grid index) and selectId
 * (option value) are shared by binding, clicks, loading and submission. The grid is rebound
 * through setDataSource whenever select changes, so the highlight follows it.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 描述：责任认定1
 */
@ContentView(R.layout.activity_zrrd1)
public class Zrrd1Activity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_describe)
    private EditText et_describe;
    /**
     * Index of the highlighted option, -1 when none; each bound position is compared against it.
     */
    private int select;
    private JSONArray list;
    /**
     * The chosen option's "value" string, set either by a tap or by the loaded record; commit is
     * refused while it is empty.
     */
    private String selectId;
    /**
     * Record id from the launching intent's extras; sent with the detail request and the
     * submission, and passed on to the next screen.
     */
    private String id;
    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            id = bundle.getString("id");
        }
        select  = -1;
        list = new JSONArray();
        recyclerView.setDelegate(this);
        // Two-column grid, so the options are laid out in pairs.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,2);
        recyclerView.getRecyclerView().setLayoutManager(manager);
        // The empty array is bound first so the view has a source before the dictionary request
        // returns.
        recyclerView.setDataSource(list);
        // Starts the load chain: options first, then the record detail from inside the options
        // callback.
        getSelect();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this).inflate(R.layout.grid_item_zrrd1, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder vh, final int i) {
        MyViewHolder holder = (MyViewHolder) vh;
        final JSONObject object = (JSONObject) list.get(i);
        // Only the position equal to select gets the orange background; every other cell is set
        // explicitly to the plain background because holders are reused.
        if (select == i){
            holder.tv_name.setBackgroundResource(R.drawable.select_orange_bg);
        }else {
            holder.tv_name.setBackgroundResource(R.drawable.select_err_bg);
        }
        holder.tv_name.setText(object.getString("name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i and object are captured at bind time; rebinding the whole list then repaints
                // both the old and new cell, e.g. tapping cell 3 while cell 1 was chosen recolours
                // both.
                select = i;
                selectId = object.getString("value");
                recyclerView.setDataSource(list);
            }
        });
    }

    private class MyViewHolder extends BaseViewHolder {

        private TextView tv_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private void getSelect(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("code","accidentType");
        HttpUtil.post(this, UrlConfig.DIC, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Replaces the placeholder array; getData is called only from here, so list is
                // already filled when it searches for the saved type.
                list = JSON.parseArray(result);
                recyclerView.setDataSource(list);
                getData();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    private void getData(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject data = JSON.parseObject(result);
                JSONObject object = data.getJSONObject("record");
                selectId = object.getString("accidentType");
                // Linear search for the option whose value equals the saved type. If none matches,
                // select keeps its previous value; an empty saved type clears it to -1.
                if (!StringUtils.isEmpty(selectId)){
                    for (int i = 0 ; i < list.size() ; i++){
                        JSONObject jb = (JSONObject) list.get(i);
                        if (selectId.equals(jb.getString("value"))){
                            select = i;
                            recyclerView.setDataSource(list);
                            break;
                        }
                    }
                }else {
                    select = -1;
                }
                // The stored description is placed in the editor whatever the type lookup found.
                et_describe.setText(object.getString("additionalDescription"));
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Event(R.id.commit)
    private void onCommit(View view){
        // A type restored from the record is enough to submit; no tap is required.
        if (StringUtils.isEmpty(selectId)){
            showCustomToast("请选择事故类型！");
        }else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id",id);
            String describe = et_describe.getText().toString().trim();
            // The description is sent only when non-blank after trimming, while id and
            // accidentType are always sent.
            if (!StringUtils.isEmpty(describe)){
                params.addBodyParameter("additionalDescription",describe);
            }
            params.addBodyParameter("accidentType",selectId);

            HttpUtil.post(this, UrlConfig.TRAFFIC_ZRRD1, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("提交成功！");
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    // The next step gets the same record id, and finish removes this screen from
                    // the back stack.
                    startActivity(Zrrd2Activity.class,"当事人信息",bundle);
                    finish();
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }
}
