/*
 * Shows the claim rows for one order and lets the user enter a report number and claim amount for
 * each row whose ifclaims is "y". init reads the order id and the hide flag from the arguments,
 * then posts to TRAFFIC_LP_DETAIL. The returned JSONArray becomes both the RecyclerView data
 * source and the list field. onBindData attaches TextWatchers that write edits straight back into
 * that list's row objects. onCommit validates those same objects, drops the "n" rows and posts the
 * rest to TRAFFIC_LP_ADD. After that it marks the cached user with trf_state 5 and calls the
 * IsChange callback.
 */
package com.dordator.android.spsp.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.spsp.BaseAppFragment;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Interface.IsChange;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

@ContentView(R.layout.fragment_lipei)
public class LiPeiFragment extends BaseAppFragment implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.commit)
    private Button commit;


    /**
     * Order id from the arguments. It is sent both to load the rows and with the submission.
     */
    private String id;
    /**
     * Starts empty and is replaced by the parsed response. The watchers, the validation and the
     * submission all read and write its row objects in place.
     */
    private JSONArray list;
    /**
     * When true, every row is read-only and the commit button stays invisible, whatever the
     * ifclaims values are.
     */
    private boolean hide;
    /**
     * Set true when any loaded row has ifclaims "y" and decides whether commit is visible.
     */
    private boolean show;
    /**
     * Cached user record. It supplies the name, id and mobile written into editable rows, and
     * receives trf_state after a successful submit.
     */
    private JSONObject user;

    /**
     * Must be called before a successful submit, because the success handler calls
     * isChange.change() directly.
     */
    public void change(IsChange isChange){
        this.isChange=isChange;
    }
    public  IsChange isChange;

    @Override
    protected void init(View view) {
        // With no arguments, id stays null and hide stays false, so rows are editable.
        Bundle bundle = getArguments();
        if (bundle!=null){
            id = bundle.getString("id");
            hide = bundle.getBoolean("hide");
        }
	       /*用户*/
        user = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity());

        // An empty list is set first so the RecyclerView has a data source before the request
        // returns.
        list = new JSONArray();
        //设置RecyclerView管理器
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setDelegate(this);
        //刷新数据
        recyclerView.setDataSource(list);

        getData();


    }

    /**
     * Every row uses item_lipei; viewType is not used.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_lipei,null,false);
        return new MyViewHolder(v);
    }

    /**
     * Binds one claim row and wires its two EditTexts back to the row's JSONObject, so the list
     * always holds what the user typed.
     */
    @Override
    public void onBindData(BaseViewHolder holder, final int position) {

        MyViewHolder holder2 = (MyViewHolder) holder;
        // A recycled holder still carries watchers that point at the previous row's object. They
        // are removed first so the setText calls below cannot write this row's text into that
        // other row.
        if (holder2.codeWatcher!=null) holder2.baoan_number.removeTextChangedListener(holder2.codeWatcher);
        if (holder2.costWatcher!=null) holder2.money.removeTextChangedListener(holder2.costWatcher);
        // Captured as final so the new watchers keep writing into this position's object, even
        // after the holder is rebound elsewhere.
        final JSONObject object = (JSONObject) list.get(position);
        // The first row gets the first-party title, label and blue colour; every later row gets
        // the second-party ones in orange.
        if (position==0) {
            holder2.title.setText("甲方理赔信息");
            holder2.money_name.setText("甲方理赔金额");
            holder2.title.setTextColor(Color.parseColor("#50a3ef"));
        }else {
            holder2.title.setText("乙方理赔信息");
            holder2.money_name.setText("乙方理赔金额");
            holder2.title.setTextColor(Color.parseColor("#ff802d"));
        }
        holder2.pd_number.setText(object.getString("insuranceCode"));
        final String ifclaims = object.getString("ifclaims");
        //ifclaims 为 y 时才可以填写理赔信息
        if ("y".equals(ifclaims)) {
            // Editable rows in hide mode are locked and show blank person, time and phone fields.
            if (hide){
                holder2.baoan_number.setEnabled(false);
                holder2.money.setEnabled(false);
                holder2.person.setText("");
                holder2.time.setText("");
                holder2.tel.setText("");
            }else {
                holder2.baoan_number.setEnabled(true);
                holder2.money.setEnabled(true);
                holder2.person.setText(user.getString("realName"));
                // Binding writes the current user's name, id and mobile into the row object, so
                // the submission carries them even if the user never touches those fields. The
                // displayed time is the current time and is not stored.
                object.put("paymentManName",user.getString("realName"));
                object.put("paymentMan",user.getString("id"));
                holder2.time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
                holder2.tel.setText(user.getString("mobile"));
                object.put("paymentManTel", user.getString("mobile"));
                holder2.baoan_number.setHint("请输入报案号");
                holder2.money.setHint("请输入理赔金额");
            }
        }else {
            // Rows that cannot be claimed are read-only and show the values the server already
            // holds.
            holder2.baoan_number.setEnabled(false);
            holder2.money.setEnabled(false);
            holder2.baoan_number.setText(object.getString("paymentCode"));
            String s = object.getString("paymentCost");
            // A cost of "0" or an empty cost shows as a blank box.
            if (StringUtils.isEmpty(s)||"0".equals(s)){
                holder2.money.setText("");
            }else {
                holder2.money.setText(object.getString("paymentCost"));
            }
            holder2.person.setText(object.getString("paymentManName"));
            // A paymentTime of 0 or missing shows the time as blank.
            if (object.getLongValue("paymentTime")>0) {
                holder2.time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("paymentTime")));
            } else {
                holder2.time.setText("");
            }
            holder2.tel.setText(object.getString("paymentManTel"));

            holder2.baoan_number.setHint("");
            holder2.money.setHint("");
        }



        //保险报案号
        holder2.codeWatcher = new TextWatcher() {
            // Each keystroke stores the trimmed report number in the row object's paymentCode.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("paymentCode",s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached only after all setText calls, so the values set during binding do not pass
        // through the watcher.
        holder2.baoan_number.addTextChangedListener(holder2.codeWatcher);

        // Each keystroke stores the trimmed amount text in paymentCost. onCommit parses it later,
        // not here.
        holder2.costWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("paymentCost",s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached last for the same reason as the report-number watcher.
        holder2.money.addTextChangedListener(holder2.costWatcher);

    }


    /**
     * Holds the row views plus the two watchers currently attached, so onBindData can detach them
     * on the next bind.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView title;
        private TextView pd_number;
        private EditText baoan_number;
        private EditText money;
        private TextView money_name;
        private TextView person;
        private TextView time;
        private TextView tel;
        private TextWatcher codeWatcher;
        private TextWatcher costWatcher;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            pd_number= (TextView) itemView.findViewById(R.id.pd_number);
            baoan_number = (EditText) itemView.findViewById(R.id.baoan_number);
            money = (EditText) itemView.findViewById(R.id.money);
            money_name= (TextView) itemView.findViewById(R.id.money_name);
            person = (TextView) itemView.findViewById(R.id.person);
            time = (TextView) itemView.findViewById(R.id.time);
            tel = (TextView) itemView.findViewById(R.id.tel);

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }



    //请求联网
    private void getData(){
        // The toast does not return, so the request is still sent with the id as it is.
        if(StringUtils.isEmpty(id)) {
            showCustomToast("未获取到单号");
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_LP_DETAIL, params, new HttpUtil.Ok() {

            @Override
            public void success(String jsonString) {
                // Replaces the list object. The watchers bound after setDataSource below refer to
                // objects in this new array.
                list=JSON.parseArray(jsonString);



                recyclerView.setDataSource(list);
                // For example, rows with ifclaims "n" and "y" and hide false make commit visible.
                // All "n" rows, or hide true, leave it invisible.
                if (!hide) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject o = (JSONObject) list.get(i);
                        String ifclaims = o.getString("ifclaims");
                        if ("y".equals(ifclaims)) {
                            show = true;
                            break;
                        }
                    }
                    if (show) {
                        commit.setVisibility(View.VISIBLE);
                    } else {
                        commit.setVisibility(View.INVISIBLE);
                    }
                }else {
                    commit.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void complete(String jsonString) {

            }

        });
    }




    //提交 报案号和理赔金额
    @Event(R.id.commit)
    private void onCommit(View view){


        // Validates every "y" row in order and stops at the first problem, with a toast for that
        // field, before anything is sent.
        for (int i = 0; i < list.size(); i++) {
            JSONObject tripsDetail = (JSONObject) list.get(i);
            final String ifclaims = tripsDetail.getString("ifclaims");
            if ("y".equals(ifclaims)) {
                if (StringUtils.isEmpty(tripsDetail.getString("paymentCode"))){
                    showCustomToast("请输入保险报案号！");
                    return;
                }
                // The length is checked on the trimmed text the watcher stored. For example, 31
                // characters are rejected and 30 pass.
                if (tripsDetail.getString("paymentCode").length()>30) {
                    showCustomToast("保险报案号不可超过30字符！");
                    return;
                }
                // The literal "0" counts as missing, but "0.0" gets past this test and past the
                // parse below.
                if (StringUtils.isEmpty(tripsDetail.getString("paymentCost"))||"0".equals(tripsDetail.getString("paymentCost"))){
                    showCustomToast("请输入理赔金额！");
                    return;
                }else {
                    try {
                        // For example, "1000000" passes, "1000000.01" gets the limit toast, and
                        // "12a" throws and gets the format toast.
                        double payMoney= Double.parseDouble(tripsDetail.getString("paymentCost"));
                        if (payMoney>1000000) {
                            showCustomToast("理赔金额最高可输入一百万");
                            return;
                        }
                    }catch (Exception e){
                        showCustomToast("理赔金额输入格式不正确！");
                        return;
                    }
                }


            }
        }

        // Removes every "n" row from the shared list, so only claimable rows are posted.
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = (JSONObject) list.get(i);
            String ifclaims = obj.getString("ifclaims");
            if ("n".equals(ifclaims)) {
                list.remove(i);
                // The step back re-checks the element that slid into slot i. For example, with [n,
                // n, y], removing index 0 moves the second n to index 0, and i becomes -1 then 0
                // again, so it is removed too.
                i--;
            }
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter( "id", id);
        // The whole filtered list is sent as one JSON string. Each entry includes the paymentCode,
        // paymentCost and payment-man fields gathered while binding.
        para.addBodyParameter( "dataList", list.toJSONString());
        HttpUtil.post((BaseAppActivity)getActivity(), UrlConfig.TRAFFIC_LP_ADD, para, new HttpUtil.Ok() {

            @Override
            public void success(String s) {
                showCustomToast("提交成功！");
                // The new trf_state is saved into the cached user so other screens that read the
                // preferences see it.
                user.put("trf_state", 5);
                PreferencesUtil.getInstatnce(getActivity()).saveUser(getActivity(),user.toJSONString());
                // Tells the host that the submission succeeded; the host is expected to have
                // supplied the callback through change().
                isChange.change();
            }

            @Override
            public void complete(String s) {

            }
        });

    }



}
