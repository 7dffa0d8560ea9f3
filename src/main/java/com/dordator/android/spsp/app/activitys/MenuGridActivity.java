package com.dordator.android.spsp.app.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingDetailActivity;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 菜单格子（布局里的 recycle）：点选后和首页一样按类别经 MenuHelper 打开——1 企业、3 便民直接打开，
 * 2 公安先要实名认证，再验证（或设置）二级手势密码。
 */
public abstract class MenuGridActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recycle)
    protected RecyclerView recycle;

    protected JSONArray list;
    /** 实名认证状态，PERSON_QUERY 回答后才有 */
    private int state;
    /** 等待手势验证的公安菜单 */
    private JSONObject plmodel;

    /** 准备格子，并取实名认证状态和网格员角色状态 */
    protected void initGrid() {
        list = new JSONArray();
        recycle.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recycle.setDataSource(list);
        recycle.setDelegate(this);
        getAuthState();
        checkType();
    }

    /** 用服务器回答的菜单数组替换格子内容 */
    protected void showMenus(String s) {
        list.clear();
        JSONArray array = JSON.parseArray(s);
        if (array != null) {
            list.addAll(array);
        }
        recycle.setDataSource(list);
    }

    /** 点了一个菜单 */
    protected void onMenu(JSONObject model) {
        open(model);
    }

    private void getAuthState() {
        HttpUtil.postNoProcess(this, UrlConfig.PERSON_QUERY, new EGRequestParams(), new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject data = JSON.parseObject(s).getJSONObject("data");
                if (data != null) {
                    state = data.getIntValue("authState");
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * 网格员角色状态，MenuHelper 打开网格员菜单时读取
     */
    private void checkType() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        HttpUtil.postNoProcess(this, UrlConfig.VILLAGE_STATE, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                PreferencesUtil.getInstatnce(MenuGridActivity.this).save("wangGeYuanType", s);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_dating_function, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject model = list.getJSONObject(position);
        holder.title.setText(model.getString("name"));
        String icon = model.getString("icon");
        if (!StringUtils.isEmpty(icon)) {
            ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + icon);
        } else {
            holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenu(model);
            }
        });
    }

    private void open(JSONObject model) {
        if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(model.getString("url"))) {
            if (TextUtils.isEmpty(PreferencesUtil.getInstatnce(this).getString("wangGeYuanType"))) {
                checkType();
                showCustomToast("网络出现异常，请重试");
                return;
            }
        }
        String category = model.getString("category");
        if ("1".equals(category)) {
            MenuHelper.open(this, state, model, 0);
        } else if ("3".equals(category)) {
            MenuHelper.open(this, state, model, 1, null);
        } else if ("2".equals(category)) {
            plmodel = model;
            if (state == 1) {
                showCustomToast("请先实名认证");
                startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 2) {
                showCustomToast("实名认证审核中！");
                startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 4) {
                showCustomToast("实名认证审核失败！");
                startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 3) {
                JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
                if (user != null) {
                    Bundle bundle = new Bundle();
                    if (2 == user.getIntValue("secondState")) {
                        bundle.putString("from", "menu");
                        bundle.putString("password", user.getString("secondPass"));
                        startActivityForResult(LockScreenActivity.class, "", bundle);
                    } else {
                        bundle.putString("type", "2");
                        startActivityForResult(GestureSettingDetailActivity.class, "二级手势密码设置", bundle);
                    }
                }
            }
        }
    }

    /**
     * 手势验证通过（type 为 menu）后打开等待的公安菜单
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && plmodel != null) {
            if ("menu".equals(data.getStringExtra("type"))) {
                MenuHelper.open(this, state, plmodel, 2);
            }
        }
    }

    private static class MyViewHolder extends BaseViewHolder {
        TextView title;
        ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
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
