/*
 * Searches for users or groups by keyword and adds a result to the contact list. The mode is fixed
 * in init from the hintStr extra, which also becomes the search box hint; a hint containing 群
 * selects group search. onSearch posts the keyword to the matching endpoint and refills the shared
 * list, which the RecyclerView renders through onBindData. Each row's button calls add, which
 * posts the add request with type 1 or 2 and disables that button on success.
 */
package com.dordator.android.spsp.app.activitys.FriendsCircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

/**
 * 添加好友 / 添加群：按关键字（提示 hintStr）查找，点“添加”加入通讯录。
 * 提示中有“群”字时查找群，否则查找用户。
 */
@ContentView(R.layout.activity_add_group_and_friend)
public class AddGroupAndFriendActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.edt_search)
    private EditText edt_search;
    @ViewInject(R.id.recycle)
    private RecyclerView recycle;

    /**
     * Set once in init. It decides the search endpoint, the parameter name, the add type, and how
     * names are read.
     */
    private boolean isGroup;
    /**
     * Backing data for the RecyclerView. The same instance is cleared and refilled on each search,
     * so the view and onBindData read one list.
     */
    private JSONArray list;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String hintStr = bundle.getString("hintStr");
            edt_search.setHint(hintStr);
            // A null hint or missing extras leave isGroup false, so the screen searches for users.
            isGroup = hintStr != null && hintStr.contains("群");
        }
        list = new JSONArray();
        recycle.setTextViewMessage("请输入关键字查找");
        recycle.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recycle.setDataSource(list);
        recycle.setDelegate(this);
    }

    @Event(R.id.btn_search)
    private void onSearch(View view) {
        String keyword = edt_search.getText().toString().trim();
        // Input that is empty after trimming stops here with a toast and sends no request.
        if (StringUtils.isEmpty(keyword)) {
            showCustomToast("请输入查找的关键字");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        // Group search sends the keyword as name and user search sends it as keyword, each to its
        // own endpoint.
        if (isGroup) {
            para.addBodyParameter("name", keyword);
        } else {
            para.addBodyParameter("keyword", keyword);
        }
        HttpUtil.post(this, isGroup ? UrlConfig.GROUP_SEARCH : UrlConfig.FRIEND_SEARCH, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // Earlier results are cleared first, so an empty result, or a response that parses
                // to null, shows the empty message instead of old rows.
                list.clear();
                JSONArray array = JSON.parseArray(s);
                if (array != null) {
                    list.addAll(array);
                }
                recycle.setTextViewMessage(isGroup ? "没有找到相关的群" : "没有找到相关的用户");
                recycle.setDataSource(list);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /** 加入通讯录：type 1 好友，2 群 */
    private void add(final JSONObject object, final Button btn_add) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("friendId", object.getString("id"));
        // The request carries the item's id as friendId, together with the same display name the
        // row shows.
        para.addBodyParameter("name", name(object));
        para.addBodyParameter("photo", Helper.value(object.getString("photo"), ""));
        para.addBodyParameter("type", isGroup ? "2" : "1");
        HttpUtil.post(this, UrlConfig.FRIEND_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showSuccess("添加成功");
                // Only this row's button changes, and a later rebind resets it to 添加 because
                // onBindData re-enables every button.
                btn_add.setEnabled(false);
                btn_add.setText("已添加");
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /** 显示的名字：群名，或用户的昵称、姓名、用户名 */
    private String name(JSONObject object) {
        if (isGroup) {
            return object.getString("name");
        }
        // For users, the first non-empty value among nickName, realName and userName wins. For
        // example, with no nickName and a realName of X, the row shows X.
        String name = object.getString("nickName");
        if (StringUtils.isEmpty(name)) {
            name = object.getString("realName");
        }
        return StringUtils.isEmpty(name) ? object.getString("userName") : name;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, which drops the layout params from the layout
        // file, so full width is set here by hand.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_add_friend, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = list.getJSONObject(position);
        holder.tv_name.setText(name(object));
        String photo = object.getString("photo");
        if (!StringUtils.isEmpty(photo)) {
            ImageUtil.ShowHeader(holder.iv_head, UrlConfig.BASE_IMAGE_URL + photo);
        } else {
            holder.iv_head.setImageResource(R.drawable.log_oval);
        }
        // Enabled state and text are reset on every bind because holders are reused and may still
        // show 已添加 from another row.
        holder.btn_add.setEnabled(true);
        holder.btn_add.setText("添加");
        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // object and holder are captured as final at bind time, so the click adds the item
                // that was shown when the row was bound.
                add(object, holder.btn_add);
            }
        });
    }

    /**
     * Holds the row views. Its own click and long-click handlers do nothing, so taps are handled
     * only by the add button.
     */
    static class MyViewHolder extends BaseViewHolder {
        ImageView iv_head;
        TextView tv_name;
        Button btn_add;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            btn_add = (Button) itemView.findViewById(R.id.btn_add);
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
