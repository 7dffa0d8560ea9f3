/*
 * Shares a trip with friends chosen from a checklist. init reads the share ids, lxType and
 * optional button text from the extras, and getData loads the user's friends (type 1 only) into
 * list. Row clicks toggle a friend's id in checked, and onBindData redraws each checkbox from that
 * set. onOk joins the set into a comma list, posts it with the share fields, and on success
 * returns RESULT_OK and closes.
 */
package com.dordator.android.spsp.app.activitys.FriendsCircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.HashSet;
import java.util.Set;

/**
 * 选择联系人（好友）分享行程：extras share_id（行程 id）、share_user_id（分享人）、lxType（1 夜路，2 夜车）、
 * oprName（按钮文字）；勾选好友后提交，好友在消息中心收到分享
 */
@ContentView(R.layout.activity_contract_choose_list)
public class ContractChooseListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    /**
     * Friends shown in the list; getData refills this same instance.
     */
    private JSONArray list;
    /** 已勾选好友的用户 id */
    private final Set<String> checked = new HashSet<>();
    private String shareId;
    private String shareUserId;
    private String lxType;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareId = bundle.getString("share_id");
            shareUserId = bundle.getString("share_user_id");
            lxType = bundle.getString("lxType");
            // The button keeps its layout text unless oprName is given.
            if (bundle.getString("oprName") != null) {
                btn_ok.setText(bundle.getString("oprName"));
            }
        }
        list = new JSONArray();
        recyclerView.setTextViewMessage("暂无联系人");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        // Requires a stored user, whose id is sent as userId.
        params.addBodyParameter("userId", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
        //只列好友，不含群
        params.addBodyParameter("type", "1");
        HttpUtil.post(this, UrlConfig.FRIEND_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                list.clear();
                JSONArray array = JSON.parseArray(response);
                if (array != null) {
                    list.addAll(array);
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Event(R.id.btn_ok)
    private void onOk(View view) {
        // Nothing is sent while no friend is ticked.
        if (checked.isEmpty()) {
            showCustomToast("请选择联系人！");
            return;
        }
        // Ids are joined with commas in HashSet order, which is not the order they were ticked;
        // ticking a then b may give b,a.
        String ids = "";
        for (String id : checked) {
            ids += (ids.isEmpty() ? "" : ",") + id;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("share_id", shareId);
        params.addBodyParameter("share_user_id", shareUserId);
        params.addBodyParameter("lxType", lxType);
        params.addBodyParameter("userIds", ids);
        HttpUtil.post(this, UrlConfig.TRAVEL_SHARE, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("分享成功！");
                // RESULT_OK tells the calling screen the share went through. A failed request
                // leaves this screen open with the selection intact.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_contract_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        // Rows show the entry's name, but selection is keyed by its friendId, not its id.
        viewHolder.tv_name.setText(object.getString("name"));
        // The checkbox is driven by checked, so a reused holder shows this row's state instead of
        // a stale tick.
        viewHolder.cb_check.setChecked(checked.contains(object.getString("friendId")));
    }

    /**
     * Inner, not static, because its click handler reads list and checked from the activity.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView tv_name;
        private CheckBox cb_check;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            cb_check = (CheckBox) itemView.findViewById(R.id.cb_check);
        }

        @Override
        public void onClick(View v) {
            //点一行勾选或取消
            String friendId = list.getJSONObject(getAdapterPosition()).getString("friendId");
            // remove returns false when the id was not ticked, so this one call toggles: a ticked
            // id is removed and an unticked one is added.
            if (!checked.remove(friendId)) {
                checked.add(friendId);
            }
            // The box is set from the set rather than flipped, which keeps the view and the set in
            // step even when a row is clicked twice.
            cb_check.setChecked(checked.contains(friendId));
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
