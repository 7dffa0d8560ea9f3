/*
 * Drills through a region hierarchy one server request per level. Each tap appends the area to
 * path and fetches its children by id. Back pops one level and refetches. An empty child list or
 * the OK button ends the selection. list is the single JSONArray the RecyclerView shows and is
 * refilled in place; path holds the chosen areas in order, root first. Subclasses change the
 * result type, the minimum depth and any extra result fields through three hooks, and the result
 * is delivered with setResult and finish.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择：省 → 市 → 区/县 → 街道逐级点选，点到没有下级的地区即返回，也可按“确定”返回当前已选的一级。
 * 返回 type=area_select、area（"省,市,区" 逗号连接的名称）、area_id（最后一级的代码）。
 */
@ContentView(R.layout.activity_area_select)
public class AreaSelectActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.txt_path)
    private TextView txt_path;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * The rows currently on screen. It is cleared and refilled rather than replaced, so onBindData
     * and the row click always read the same object.
     */
    private JSONArray list;
    /** 已选的各级地区 */
    private final List<JSONObject> path = new ArrayList<>();

    @Override
    protected void init() {
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无地区");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        // "0" is the parent id for the top level, and onBackPressed uses it again once path is
        // empty.
        getData("0");
    }

    /** 返回的 type */
    protected String resultType() {
        return "area_select";
    }

    /** 至少要选到第几级 */
    protected int leastLevel() {
        // This value is compared with path.size(). 1 accepts a province alone, while
        // AreaSelectLeast3Activity's 3 requires province, city and district.
        return 1;
    }

    /** 子类附加返回内容 */
    protected void putResult(Bundle bundle) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_ok);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_ok) {
            // The empty check comes first, so even with a minimum of 1 the user gets a prompt
            // instead of back() reading path.get(-1).
            if (path.isEmpty()) {
                showCustomToast("请选择地区");
            } else if (path.size() < leastLevel()) {
                showCustomToast("请选择到区/县一级");
            } else {
                back();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //返回上一级
        if (path.isEmpty()) {
            super.onBackPressed();
        } else {
            // Only the deepest level is dropped, then the list reloads for the new deepest area.
            // Example: path [A, B] becomes [A] and B's siblings, the children of A, are fetched
            // again; an empty path refetches the top level.
            path.remove(path.size() - 1);
            showPath();
            getData(path.isEmpty() ? "0" : path.get(path.size() - 1).getString("id"));
        }
    }

    private void getData(String parentId) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("parentId", parentId);
        HttpUtil.post(this, UrlConfig.AREA_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONArray arr = JSON.parseArray(str);
                // The non-empty path condition means an empty top level only shows the empty
                // message instead of trying to return a result.
                if (arr.isEmpty() && !path.isEmpty()) {
                    //没有下级了：够级别就返回，否则退回上一级重选
                    if (path.size() < leastLevel()) {
                        // Example with minimum 3: tapping a city with no districts leaves path at
                        // size 2. The city is popped again, and because list was not refilled, the
                        // user stays on the city list to choose another.
                        showCustomToast("请选择到区/县一级");
                        path.remove(path.size() - 1);
                        showPath();
                    } else {
                        // A leaf at sufficient depth returns at once, without the user pressing
                        // OK.
                        back();
                    }
                } else {
                    list.clear();
                    list.addAll(arr);
                    recyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void showPath() {
        // Names are joined by spaces and the trailing one trimmed, so [A, B] shows "A B" and an
        // empty path shows "".
        String s = "";
        for (JSONObject area : path) {
            s += area.getString("name") + " ";
        }
        txt_path.setText(s.trim());
    }

    /**
     * Example: path [A, B, C] gives area "A,B,C" and C's id as area_id. Callers must ensure path
     * is non-empty because the last element is read. putResult runs last, so a subclass can add to
     * the same bundle.
     */
    private void back() {
        String area = "";
        for (JSONObject a : path) {
            area += (area.isEmpty() ? "" : ",") + a.getString("name");
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", resultType());
        bundle.putString("area", area);
        bundle.putString("area_id", path.get(path.size() - 1).getString("id"));
        putResult(bundle);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dict_name, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rows show only the name; the id is read from the same list entry when the row is clicked.
     */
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
            //选中一级，再取它的下级
            JSONObject area = list.getJSONObject(getAdapterPosition());
            // The area is pushed before its children load. This lets showPath reflect the tap
            // immediately and lets the response handler pop it again if it is a leaf that is too
            // shallow.
            path.add(area);
            showPath();
            getData(area.getString("id"));
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
