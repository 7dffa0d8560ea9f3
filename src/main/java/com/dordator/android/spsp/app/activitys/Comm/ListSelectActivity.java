/*
 * Base for single-choice pickers. init binds an empty list, asks the subclass for request
 * parameters and the endpoint, posts the request, and refills the list from the JSON array that
 * comes back. Each row shows itemName of its item. A tap lets the subclass write the chosen item
 * into a Bundle, which is returned with RESULT_OK before the screen closes. Subclasses supply
 * request, emptyMessage and putResult, and may override itemName to change the row text.
 */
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
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 选项列表：从服务器取选项（每项显示 name），点一项即以 RESULT_OK 返回子类放入的附加项
 */
@ContentView(R.layout.activity_dict_select)
public abstract class ListSelectActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Shared by the adapter callbacks and the click handler. After init the same instance is
     * refilled, never replaced.
     */
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage(emptyMessage());
        recyclerView.setDelegate(this);
        // The list is bound while still empty, so rows appear only after success refills it.
        recyclerView.setDataSource(list);
        EGRequestParams params = new EGRequestParams();
        // request both adds the body parameters and returns the URL, so it must run before the
        // post.
        String url = request(params);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The list is cleared first so the response replaces the rows instead of adding to
                // them. A null or empty response parses to null and leaves the list empty.
                list.clear();
                JSONArray array = JSON.parseArray(response);
                if (array != null) {
                    list.addAll(array);
                }
                // The same list is bound again after the change so the view picks up the new rows.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 放入查询参数，返回接口地址 */
    protected abstract String request(EGRequestParams params);

    /** 没有选项时的提示 */
    protected abstract String emptyMessage();

    /** 把选中的一项放入返回的附加项 */
    protected abstract void putResult(Bundle bundle, JSONObject item);

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dict_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ((ViewHolder) holder).name.setText(itemName(list.getJSONObject(position)));
    }

    /** 一项显示的文字，默认为 name */
    protected String itemName(JSONObject item) {
        return item.getString("name");
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // getAdapterPosition gives the row's current index into list, and that item is handed
            // to the subclass to fill the result.
            putResult(bundle, list.getJSONObject(getAdapterPosition()));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unhandled.
            return false;
        }
    }
}
