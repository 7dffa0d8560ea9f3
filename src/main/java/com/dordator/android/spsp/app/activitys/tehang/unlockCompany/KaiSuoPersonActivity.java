/*
 * Lists the unlock people for the enterprise given in the launching intent and returns the tapped
 * one to the caller. init reads enterpriseRefId, shows an empty list and asks the server for the
 * people; getData then swaps in the parsed array. Tapping a row sets RESULT_OK with name, phone,
 * ID and a type tag of "KaiSuoPerson_type". The add screen's onActivityResult uses that tag to
 * fill the unlock person fields.
 */
package com.dordator.android.spsp.app.activitys.tehang.unlockCompany;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 开锁人
 */
@ContentView(R.layout.activity_kai_suo_person)
public class KaiSuoPersonActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.pksRecyclerView)
    private RecyclerView pksRecyclerView;

    /**
     * Stays null when no extras were passed, and is posted as it is.
     */
    private String enterpriseRefId;
    /**
     * Holds the server's JSON objects, and each row reads realName, mobile and idCard from one of
     * them.
     */
    private JSONArray list;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
        }
        list = new JSONArray();
        pksRecyclerView.setDataSource(list);
        pksRecyclerView.setDelegate(this);
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_area, null, false);
        return new MyViewHolder(view);
    }

    /**
     * Shows only the row title. Its click handlers are empty because the row listener is set in
     * onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView txtTilte;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTilte = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // object and name are final so the click listener can read them after binding.
        final JSONObject object = (JSONObject) list.get(position);
        final String name = object.getString("realName");
        viewHolder.txtTilte.setText(name);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                // The type tag lets the receiving screen tell this result from the area picker's
                // result.
                bundle.putString("type", "KaiSuoPerson_type");
                bundle.putString("phone", object.getString("mobile"));
                bundle.putString("ID", object.getString("idCard"));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(this, UrlConfig.UNLOCK_ACCEPT_PERSON, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // A null parse falls back to an empty array, so the field is never left null. An
                // empty response leaves the initial empty list on screen, since the data source is
                // reset only when there are rows.
                list = JSON.parseArray(s);
                if (list == null) {
                    list = new JSONArray();
                }
                if (list.size() > 0) {
                    pksRecyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }
}
