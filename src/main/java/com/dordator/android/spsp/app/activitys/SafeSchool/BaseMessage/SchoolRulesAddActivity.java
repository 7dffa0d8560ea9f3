/*
 * Keeps an editable list of rule rows backed by one JSONArray, where the activity itself is the
 * list's delegate. The add button appends an empty JSONObject and passes the array back to the
 * list. Each row's delete control removes its own entry the same way. Rows only carry a delete
 * control and read no data from their objects.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.BaseMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

@ContentView(R.layout.activity_school_rules_add)
public class SchoolRulesAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate{
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * The backing list; every add or delete edits it and then resets it as the data source.
     */
    private JSONArray array;
    @Override
    protected void init() {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        // Draws dividers between the single-column rows.
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        recyclerView.setDataSource(array);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_rules_add, null, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int i) {
        ViewHolder holder = (ViewHolder) hoderView;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the index this row had when it was bound, then passes the array back so
                // the rows match the shorter list.
                array.remove(i);
                recyclerView.setDataSource(array);
            }
        });
    }
    @Event(R.id.add)
    private void onAdd(View view){
        JSONObject object = new JSONObject();
        array.add(object);
        recyclerView.setDataSource(array);
    }
    /**
     * Holds only the row's delete control; its own click handlers do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        private TextView delete;
        public ViewHolder(View itemView) {
            super(itemView);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
