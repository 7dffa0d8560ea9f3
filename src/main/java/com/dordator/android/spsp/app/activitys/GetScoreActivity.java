/*
 * Lists point-earning tasks grouped by category, as an outer list whose rows each hold a nested
 * list of tasks. getData fetches the category and task arrays, orgData groups the tasks into the
 * shared array field, and the outer delegate binds each group to its own child delegate. Each task
 * row shows name, points, remark, icon and a button whose look and enabled state follow the task's
 * flag; tapping it opens the task's appUrl through MenuHelper. Two named tasks are allowed only
 * when authState, fetched by getAuth on every resume, equals 3.
 */
package com.dordator.android.spsp.app.activitys;

import android.view.LayoutInflater;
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
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

@ContentView(R.layout.activity_get_score)
public class GetScoreActivity extends BaseAppActivity {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Rows built by orgData, each with "value" as the category label and "array" as its tasks; the
     * outer list is given this same instance as its data source.
     */
    private JSONArray array;
    @Override
    protected void init() {
        array=new JSONArray();
        recyclerView.setTextViewMessage("暂无挣积分信息");
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(GetScoreActivity.this).inflate(R.layout.item_parent_score,null,false);
                return new ParentViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                ParentViewHolder holder = (ParentViewHolder) hoderView;
                // position indexes the grouped rows in array, not the raw task list.
                JSONObject object=(JSONObject) array.get(position);
                holder.title.setText(object.getString("value"));
                final JSONArray jsonArray=object.getJSONArray("array");
                //最后一项隐藏分隔线
                if(position==array.size()-1){
                    holder.view.setVisibility(View.GONE);
                }else {
                    holder.view.setVisibility(View.VISIBLE);
                }
                // A fresh delegate is set on every bind, so the reused child list reads the
                // jsonArray captured for this row, not an earlier row's.
                holder.child_recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(GetScoreActivity.this,1));
                holder.child_recyclerView.setDelegate(new UITableViewDelegate() {
                    @Override
                    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                        View itemview = LayoutInflater.from(GetScoreActivity.this).inflate(R.layout.item_score,null,false);
                        return new ViewHolder(itemview);
                    }

                    @Override
                    public void onBindData(BaseViewHolder hoderView, int position) {
                        ViewHolder childHolder = (ViewHolder) hoderView;
                        // This position is the index inside the current category's tasks and
                        // shadows the outer one.
                        final JSONObject object1 =(JSONObject) jsonArray.get(position);
                        // Example: taskName "Sign in" with integral "5" is shown as "Sign in(+5)".
                        childHolder.title.setText(object1.getString("taskName")+"(+"+object1.getString("integral")+")");
                        childHolder.content.setText(object1.getString("remark"));
                        //返回场景标识
                        String flag=object1.getString("flag");
                        // "1" shows the disabled gray state with afterBtnName and "0" the
                        // clickable orange state with btnName; any other flag changes neither, so
                        // a recycled holder keeps what its previous task set.
                        if("1".equals(flag)){
                            childHolder.state.setEnabled(false);//屏蔽点击
                            childHolder.state.setText(object1.getString("afterBtnName"));
                            childHolder.state.setBackgroundResource(R.drawable.gray_solide_bg);
                        }else if("0".equals(flag)){
                            childHolder.state.setEnabled(true);//允许点击
                            childHolder.state.setText(object1.getString("btnName"));
                            childHolder.state.setBackgroundResource(R.drawable.orange_solide_bg);
                        }
                        // icon holds a path that is appended to BASE_IMAGE_URL.
                        ImageUtil.ShowIamge(childHolder.pic, UrlConfig.BASE_IMAGE_URL+object1.getString("icon"));

                        childHolder.state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only these two task names are gated on authState; it stays 0
                                // until getAuth's response arrives, so early taps get the toast
                                // even for a verified user.
                                if("企业认证".equals(object1.getString("taskName"))||"我帮破案".equals(object1.getString("taskName"))){
                                    if(authState==3){
                                        String url = object1.getString("appUrl");
                                        // An empty appUrl makes the tap do nothing, with no
                                        // message.
                                        if (!StringUtils.isEmpty(url)) {
                                            MenuHelper.startActivity(GetScoreActivity.this, url,object1.getString("taskName"));
                                        }
                                    }else{
                                        showCustomToast("实名认证通过才可以进行相关操作！");
                                    }
                                }else{
                                    String url = object1.getString("appUrl");
                                    if (!StringUtils.isEmpty(url)) {
                                        MenuHelper.startActivity(GetScoreActivity.this, url,object1.getString("taskName"));
                                    }
                                }

                            }
                        });
                    }
                });
                holder.child_recyclerView.setDataSource(jsonArray);
            }


        });
        // The list is bound to the still-empty array first; orgData fills it and binds it again
        // when the data arrives.
        recyclerView.setDataSource(array);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // orgData only appends, so a refetch without clearing would duplicate every category; the
        // size check skips the first resume, where init's getData is already running.
        if(array!=null&&array.size()>0){
            array.clear();
            recyclerView.setDataSource(array);
            getData();
        }
        // Runs on every resume, including the first, so the gate follows the current verification
        // state whenever the screen returns.
        getAuth();
    }
    /**
     * Verification state from PERSON_QUERY; 3 unlocks the two gated tasks, and 0 is kept until a
     * response sets it.
     */
    private int authState=0;
    private void getAuth() {
        final EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject jsonObject= JSON.parseObject(response);
                JSONObject object=jsonObject.getJSONObject("data");
                // A missing authState reads as 0 through getIntValue, which keeps the gated tasks
                // locked.
                authState=object.getIntValue("authState");

            }
            @Override
            public void complete(String response) {
            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.GET_SCORE_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                JSONObject object= JSON.parseObject(response);
                // taskTypeName lists the categories and task is the flat task list; orgData joins
                // them.
                JSONArray taskTypeName=object.getJSONArray("taskTypeName");
                JSONArray task=object.getJSONArray("task");
                orgData(taskTypeName,task);
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    private void orgData(JSONArray taskTypeName, JSONArray task) {

        // Example: categories [{name "A", value "Daily"}] and tasks with taskType "A" and "B" give
        // one row labelled "Daily" holding only the "A" task; tasks that match no category are
        // dropped, and a category with no tasks still gets a row with an empty child list.
        for(int i=0;i<taskTypeName.size();i++){
            JSONObject jsonObject=(JSONObject)taskTypeName.get(i);
            JSONObject myObject=new JSONObject();
            myObject.put("value",jsonObject.getString("value"));
            JSONArray jsonArray=new JSONArray();
            for(int j=0;j<task.size();j++){
                JSONObject object=(JSONObject)task.get(j);
                // Tasks are matched to categories by comparing taskType with the category's name,
                // while the row label comes from value.
                if(object.getString("taskType").equals(jsonObject.getString("name"))){
                    jsonArray.add(object);
                }
            }
            myObject.put("array",jsonArray);
            // Appends to the shared array, which relies on onResume clearing it before a refetch.
            array.add(myObject);
        }
        recyclerView.setDataSource(array);
    }

    /**
     * Holder for one task row; its own click handlers do nothing, because taps are handled by the
     * listener set on state during binding.
     */
    private class ViewHolder extends BaseViewHolder {

        private ImageView pic;
        private TextView title;
        private TextView content;
        private TextView state;

        public ViewHolder(View itemView) {

            super(itemView);
            pic=(ImageView)itemView.findViewById(R.id.pic);
            title=(TextView)itemView.findViewById(R.id.title);
            content=(TextView)itemView.findViewById(R.id.content);
            state=(TextView)itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Holder for one category row: its title, the nested task list and the separator view that is
     * hidden on the last row.
     */
    private class ParentViewHolder extends BaseViewHolder{
        private TextView title;
        private RecyclerView child_recyclerView;
        private View view;
        public ParentViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            child_recyclerView=(RecyclerView)itemView.findViewById(R.id.child_recyclerView);
            view=itemView.findViewById(R.id.view);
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
