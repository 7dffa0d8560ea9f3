package com.dordator.android.spsp.app.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 全部功能：编辑首页的“我的应用”。点全部功能中的项目加入，点我的应用中的项目移除，
 * 保存到服务器后通知首页重新加载菜单。
 */
@ContentView(R.layout.activity_menu_all_v2)
public class MenuAllActivity_V2 extends BaseAppActivity {

    @ViewInject(R.id.recycle_my)
    private RecyclerView recycle_my;
    @ViewInject(R.id.recycle_all)
    private RecyclerView recycle_all;

    /** 我的应用（首页传来的 topList） */
    private JSONArray myList;
    private JSONArray allList;

    @Override
    protected void init() {
        myList = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !StringUtils.isEmpty(bundle.getString("topList"))) {
            myList.addAll(JSON.parseArray(bundle.getString("topList")));
        }
        allList = new JSONArray();
        initList(recycle_my, myList, true);
        initList(recycle_all, allList, false);
        getData();
    }

    private void getData() {
        HttpUtil.post(this, UrlConfig.MENU_ALL, new EGRequestParams(), new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                allList.clear();
                JSONArray array = JSON.parseArray(s);
                if (array != null) {
                    allList.addAll(array);
                }
                recycle_all.setDataSource(allList);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    private void initList(final RecyclerView recyclerView, final JSONArray data, final boolean isMy) {
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDataSource(data);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MenuAllActivity_V2.this).inflate(R.layout.list_item_dating_function, null, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final JSONObject model = data.getJSONObject(position);
                holder.title.setText(model.getString("name"));
                String icon = model.getString("icon");
                if (!StringUtils.isEmpty(icon)) {
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + icon);
                } else {
                    holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
                }
                // 我的应用中显示“－”，全部功能中已加入的显示“✓”
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_tag.setText(isMy ? "－" : indexOf(model.getString("id")) >= 0 ? "✓" : "＋");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMy) {
                            myList.remove(position);
                        } else if (indexOf(model.getString("id")) >= 0) {
                            showCustomToast("已在我的应用中");
                            return;
                        } else {
                            myList.add(model);
                        }
                        recycle_my.setDataSource(myList);
                        recycle_all.setDataSource(allList);
                    }
                });
            }
        });
    }

    /** 我的应用中 id 的位置，没有为 -1 */
    private int indexOf(String id) {
        for (int i = 0; i < myList.size(); i++) {
            if (id != null && id.equals(myList.getJSONObject(i).getString("id"))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 按顺序保存我的应用的菜单 id（逗号分隔）
     */
    private void save() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < myList.size(); i++) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(myList.getJSONObject(i).getString("id"));
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("menuIds", ids.toString());
        HttpUtil.post(this, UrlConfig.MENU_USER_SAVE, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject msg = new JSONObject();
                msg.put("type", MsgType.MenuSetOK);
                RefreshSender.getInstances().sendMessage(msg.toJSONString());
                showSuccess("保存成功");
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    private static class MyViewHolder extends BaseViewHolder {
        TextView title, tv_tag;
        ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
