/*
 * Lets the user apply for a village-level role with one or more areas, or edit an existing
 * application. Role options are fetched from the server once and cached in arr. Picking a role
 * sets type, and choosing a different role resets the area list to a single blank row. Each area
 * row opens an area picker, and onActivityResult writes the picked name and code into the row at
 * clickIndex. If an "id" is passed in, the existing record is loaded and submitting modifies it;
 * otherwise submitting adds a new one, after checkArea confirms every row has a code and no code
 * repeats.
 */
package com.dordator.android.spsp.app.activitys.Role;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectLeast3Activity;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 权限申请
 */
@ContentView(R.layout.activity_role_apply)
public class RoleApplyActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.role)
    private TextView role;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Cached role options, each a JSON object read by the keys "name" and "value"; it stays empty
     * until the first fetch returns at least one option.
     */
    private JSONArray arr;

    private int type = 0;//0:还未选择角色，其余为所选角色类型
    /**
     * Rows of the main list, each holding an optional addressName and addressCode; it is kept at
     * one or more rows so there is always a row to tap.
     */
    private JSONArray areaArr;//村级区域
    /**
     * Index of the last tapped area row, set before the picker opens so the returned area lands in
     * that row.
     */
    private int clickIndex;
    /**
     * Record id from the launch extras; when empty, commit adds a new record instead of modifying
     * one.
     */
    private String id;

    @Override
    protected void init() {
        arr = new JSONArray();
        areaArr = new JSONArray();
        // Seeds one empty row before the list is bound, so a blank area row is shown right away.
        JSONObject object = new JSONObject();
        areaArr.add(object);
        initList();
        recyclerView.setDataSource(areaArr);

        Bundle bundle = this.getIntent().getExtras();
        // Only a present, non-empty "id" triggers loading the stored record; otherwise the form
        // starts blank.
        if (bundle != null&&bundle.containsKey("id")) {
            id = bundle.getString("id");
            if(!StringUtils.isEmpty(id)){
                getMsg();
            }
        }
    }

    /**
     * Row for one role option in the bottom sheet; its click behaviour is attached per item in
     * onBindData, so its own onClick does nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private void initList() {
        // One-column grid with this activity as delegate, so the main list is built by
        // getItemViewHolder and onBindData below, using ViewHolder2.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
    }

    @Event(R.id.role)
    private void onRole(View view) {
        // The first tap fetches the options; later taps reuse the cached array without a network
        // call.
        if (arr.size() > 0) {
            showPopwindow(arr);
        } else {
            getData();
        }

    }

    /**
     * Posts with empty parameters and parses the reply as an array; a null parse becomes an empty
     * array, so the sheet only opens when options arrived, and the next tap will fetch again.
     */
    private void getData() {
        HttpUtil.post(RoleApplyActivity.this, UrlConfig.US_VILLAGE_TYPE, new EGRequestParams(), new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                arr = JSON.parseArray(response);
                if (arr == null) {
                    arr = new JSONArray();
                }
                if (arr.size() > 0) {
                    showPopwindow(arr);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private void showPopwindow(JSONArray data) {
        // A new dialog is built on every call and kept in the field so the item click listener can
        // dismiss it.
        bottomSheetDialog = new BottomSheetDialog(RoleApplyActivity.this, R.style.Material_App_BottomSheetDialog);

        View v = LayoutInflater.from(RoleApplyActivity.this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        RecyclerView recyclerView1 = (RecyclerView) v.findViewById(R.id.recyclerView);

        // Role options are laid out three per row.
        recyclerView1.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(RoleApplyActivity.this, 3));
        recyclerView1.setDataSource(data);
        recyclerView1.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(RoleApplyActivity.this).inflate(R.layout.list_item_area, null, false);

                ViewHolder holder = new ViewHolder(view);


                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {
                ViewHolder holder = (ViewHolder) baseViewHolder;
                // The tapped option's object is captured by the click listener, so each item
                // applies its own name and value.
                JSONObject object = (JSONObject) arr.get(position);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        role.setText(object.getString("name"));
                        // Picking the same role again keeps the chosen areas; a different value
                        // resets the rows, e.g. switching from role 2 with three rows to role 3
                        // leaves one empty row.
                        if(type!=object.getIntValue("value")){
                            //若切换角色 则区域清空
                            type = object.getIntValue("value");
                            areaArr.clear();
                            JSONObject object1 = new JSONObject();
                            areaArr.add(object1);
                            recyclerView.setDataSource(areaArr);

                        }

                        bottomSheetDialog.dismiss();
                    }
                });
            }
        });

        bottomSheetDialog.contentView(v).show();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(RoleApplyActivity.this).inflate(R.layout.item_role_area, null, false);

        ViewHolder2 holder = new ViewHolder2(view);

        return holder;
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        ViewHolder2 holder = (ViewHolder2) hoderView;


        // A row whose area is not chosen yet shows empty text.
        JSONObject object = (JSONObject) areaArr.get(position);
        if (!StringUtils.isEmpty(object.getString("addressName"))) {
            holder.txtTilte.setText(object.getString("addressName"));
        } else {
            holder.txtTilte.setText("");
        }

        // Only role 2 shows the add/delete icon, so every other role keeps a single area row.
        if(type==2){
            //可选择多个区域
            holder.opr.setVisibility(View.VISIBLE);

            if(position==0){
                //第一行显示添加按钮  其余显示删除按钮
                holder.opr.setImageResource(R.drawable.add);
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding appends an empty row and rebinds the whole list so the new row
                        // appears at the end.
                        JSONObject object = new JSONObject();
                        areaArr.add(object);
                        recyclerView.setDataSource(areaArr);
                    }
                });
            }else{
                holder.opr.setImageResource(R.drawable.delico);
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row at its bound position, then rebinds so the remaining
                        // rows get fresh positions and listeners.
                        areaArr.remove(position);
                        recyclerView.setDataSource(areaArr);
                    }
                });
            }
        }else{
            //其他角色
            holder.opr.setVisibility(View.GONE);

        }

        //打开点选择区域按钮
        holder.txtTilte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Area picking needs a role first, because the role decides which picker opens.
                if(type==0){
                    showCustomToast("请先选择角色");
                }else{
                    clickIndex=position;
                    // Roles 3 to 6 open AreaSelectLeast3Activity with flag 1; any other role opens
                    // AreaSelectActivity2.
                    if(type==3||type==4||type==5||type==6){
                        Bundle bundle =new Bundle();
                        bundle.putInt("flag",1);
                        startActivityForResult(AreaSelectLeast3Activity.class, "区域选择", bundle);

                    }else{
                        startActivityForResult(AreaSelectActivity2.class, "区域选择", null);
                    }

                }
            }
        });
    }
    /**
     * Row of the main list: opr is the add/delete icon and txtTilte is the tappable area name.
     */
    private class ViewHolder2 extends BaseViewHolder {
        ImageView opr;
        TextView txtTilte;

        public ViewHolder2(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            txtTilte = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Event(R.id.login_ok)
    private void onCommit(View view) {
        // A type of zero means no role has been picked yet.
        if(type<=0){
            showCustomToast("请选择角色类型");
        }else{
            boolean flag = checkArea();
            if(flag){
                EGRequestParams para = new EGRequestParams();
                para.addBodyParameter("villageType",type+"");
                // villageArea sends the full rows as JSON, while addressCode sends only their
                // codes joined by commas.
                para.addBodyParameter("villageArea",areaArr.toJSONString());
                para.addBodyParameter("addressCode",strCode());
                String  url = "";
                // Without an id the record is added; with one it is modified and the id is sent
                // along.
                if(StringUtils.isEmpty(id)){
                    url = UrlConfig.VILLAGE_ADD;
                }else{
                    url = UrlConfig.VILLAGE_MODIFY;
                    para.addBodyParameter("id",id);
                }
                HttpUtil.post(RoleApplyActivity.this, url, para, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        showCustomToast("提交成功！");
                        finish();
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        }
    }

    /**
     * Joins every row's addressCode with commas and no leading separator, e.g. rows with codes
     * "A1" and "B2" give "A1,B2"; it runs after checkArea, so every code is non-empty.
     */
    private String strCode() {
        String code = "";
        for(int i=0;i<areaArr.size();i++){
            JSONObject object = (JSONObject) areaArr.get(i);
            if(StringUtils.isEmpty(code)){
                code+=object.getString("addressCode");
            }else{
                code+=","+object.getString("addressCode");
            }
        }
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and a data intent are handled.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // This local type is the kind of result, not the role field it shadows; only
                // "area_select" results are applied.
                String type = bundle.getString("type");
                if ("area_select".equals(type)) {
                    String areaID = bundle.getString("area_id");
                    String areaName = bundle.getString("area");

                    ((JSONObject) areaArr.get(clickIndex)).put("addressName", areaName);
                    ((JSONObject) areaArr.get(clickIndex)).put("addressCode", areaID);
                    // The copy holds the same row objects, so the codes written above stay in
                    // areaArr, which commit later reads.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.addAll(areaArr);

                    initList();
                    recyclerView.setDataSource(jsonArray);
                }
            }
        }
    }

    /**
     * Checks every row in two passes and shows a toast on the first problem found. Pass one
     * rejects a row with no code, using a plain message for a single row and a 1-based number
     * otherwise. Pass two compares each pair of codes, e.g. equal codes in rows 0 and 2 report
     * items 1 and 3.
     */
    private Boolean checkArea() {
        for (int i = 0; i < areaArr.size(); i++) {
            JSONObject object = (JSONObject) areaArr.get(i);
            if (StringUtils.isEmpty(object.getString("addressCode"))) {
                if(areaArr.size()==1){
                    showCustomToast("请选择区域");
                }else{
                    showCustomToast("请选择第" + (i + 1) + "项区域");
                }
                return false;
            }
        }

        //判断是否有重复的
        for (int i = 0; i < areaArr.size(); i++) {
            for (int j = i + 1; j < areaArr.size(); j++) {
                JSONObject object0 = (JSONObject) areaArr.get(i);
                JSONObject object1 = (JSONObject) areaArr.get(j);
                if (object0.getString("addressCode").equals(object1.getString("addressCode"))) {
                    showCustomToast("第" + (i + 1) + "项与第" + (j + 1) + "项的区域相同,请重新选择");
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Loads the stored record by id, restores the role type and name, and replaces areaArr with
     * the parsed villageArea so its rows bind by the same addressName and addressCode keys.
     */
    private void getMsg() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id",id);
        HttpUtil.post(RoleApplyActivity.this, UrlConfig.VILLAGE_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                type = object.getIntValue("villageType");
                role.setText(object.getString("villageTypeName"));
                //填充区域
                String villageArea = object.getString("villageArea");
                areaArr.clear();
                areaArr = JSON.parseArray(villageArea);
                recyclerView.setDataSource(areaArr);

            }
            @Override
            public void complete(String response) {
            }
        });
    }
}
