/*
 * Shows a pick list built from a JSON array passed in the launching extras, with each row showing
 * the field named by label. A tap sends a JSON message through the RefreshSender singleton and
 * closes the screen. The message carries the tapped position and the caller's chooseType, both as
 * strings, so the receiver has to map the index back onto its own copy of the list.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 网格员的选择（类别、区域）：列出 extras listStr 中各项的 label 字段，点一项后通过 RefreshSender
 * 发出 {type: WangGeChoose_Add, index, chooseType} 并关闭
 */
@ContentView(R.layout.activity_dict_select)
public class WangGeChooseActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * list, label and chooseType are set once in init() from the extras, then read later by
     * binding and click handling.
     */
    private JSONArray list;
    private String label;
    private int chooseType;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        list = new JSONArray();
        // Without extras the list stays empty, chooseType stays 0 and label stays null.
        if (bundle != null) {
            chooseType = bundle.getInt("chooseType");
            label = bundle.getString("label");
            // listStr is parsed into a separate array whose items are copied into list. A null
            // parse result leaves the list empty.
            JSONArray arr = JSON.parseArray(bundle.getString("listStr"));
            if (arr != null) {
                list.addAll(arr);
            }
        }
        recyclerView.setTextViewMessage("暂无可选项");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dict_name, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each row shows the value stored under the field name held in label for that item.
     */
    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ((ViewHolder) holder).name.setText(list.getJSONObject(position).getString(label));
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            JSONObject msg = new JSONObject();
            msg.put("type", MsgType.WangGeChoose_Add);
            // getAdapterPosition() gives the row's current position, so tapping the third row
            // sends the string "2", which matches index 2 in listStr.
            msg.put("index", String.valueOf(getAdapterPosition()));
            msg.put("chooseType", String.valueOf(chooseType));
            RefreshSender.getInstances().sendMessage(msg.toJSONString());
            // The screen closes right after sending, so each visit delivers at most one choice.
            finish();
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
