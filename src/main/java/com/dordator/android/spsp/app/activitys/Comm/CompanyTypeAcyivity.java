package com.dordator.android.spsp.app.activitys.Comm;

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
 * 单位类型选择：字典 companyType，返回 type=company_type、name、companyValue
 */
@ContentView(R.layout.activity_dict_select)
public class CompanyTypeAcyivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无单位类型");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("type", "companyType");
        HttpUtil.post(this, UrlConfig.DIC, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                list.clear();
                list.addAll(JSON.parseArray(str));
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dict_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ((ViewHolder) holder).name.setText(list.getJSONObject(position).getString("name"));
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            JSONObject object = list.getJSONObject(getAdapterPosition());
            Bundle bundle = new Bundle();
            bundle.putString("type", "company_type");
            bundle.putString("name", object.getString("name"));
            bundle.putString("companyValue", object.getString("value"));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
