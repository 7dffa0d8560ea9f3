/*
 * Shows the user's current company and a list of past companies, and refetches both from the
 * server on every resume. getData fills the current-company card from "current" and a status label
 * from the top-level "stateNum". It also stores "historyList" as the list data that onBindData
 * reads. Tapping the card or a history row opens CompanyDetailActivity with a company id and the
 * current state string. History rows also pass isHide. The join and change buttons open the
 * company search screen, except that changing is refused while the state is "3".
 */
package com.dordator.android.spsp.app.activitys.UserCenter.myCompany;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

@ContentView(R.layout.activity_my_company)
public class MyCompanyActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.state)
    private TextView state;

    @ViewInject(R.id.txtArea)
    private TextView txtArea;

    @ViewInject(R.id.txtAddress)
    private TextView txtAddress;

    @ViewInject(R.id.txtCompanyName)
    private TextView txtCompanyName;

    @ViewInject(R.id.txtCompanyNum)
    private TextView txtCompanyNum;

    /**
     * Latest "stateNum" from the server, or null before the first response. It is forwarded as
     * "state" to the detail screen and checked before allowing a change.
     */
    String atate;

    @ViewInject(R.id.txtOwner)
    private TextView txtOwner;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * The history rows that onBindData indexes. It is null until the first response supplies
     * "historyList".
     */
    private JSONArray list;

    @ViewInject(R.id.btnInputCompany)
    private View btnInputCompany;

    private String areaId;

    @ViewInject(R.id.btnChangeCompany)
    private Button btnChangeCompany;

    @ViewInject(R.id.fraCurentCompany)
    private View fraCurentCompany;

    /**
     * object is the whole last response. curentObj is its "current" entry, and the card click
     * reads the id from curentObj.
     */
    JSONObject object, curentObj;

    @Override
    protected void init() {
        // The delegate and divider are set once. Data arrives later from getData, so the list
        // starts with no rows.
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than init refreshes the card and history after returning
        // from the detail or search screens.
        getData();

    }

    @Event(R.id.fraCurentCompany)
    private void setFraCurentCompany(View view) {
        Bundle bundle = new Bundle();
        // The card is visible only when curentObj was non-null in the last response, which this
        // lookup relies on.
        bundle.putString("id", curentObj.getString("id"));
        bundle.putString("state", atate);
        this.startActivity(CompanyDetailActivity.class, "详情", bundle);
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        // No body parameters are sent. The server decides whose companies to return.
        HttpUtil.post(this, UrlConfig.COMPANY_MY_COMPANY, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                Log.i("log", result);
                object = JSON.parseObject(result);
                curentObj = object.getJSONObject("current");
                list = object.getJSONArray("historyList");
                // A missing "historyList" skips this call, so the adapter keeps whatever data
                // source it had.
                if (list != null) {
                    recyclerView.setDataSource(list);
                }

                // With no current company, the card is hidden and the join button is shown
                // instead. Otherwise it is the reverse.
                if (curentObj == null) {
                    fraCurentCompany.setVisibility(View.GONE);
                    btnInputCompany.setVisibility(View.VISIBLE);
                } else {
                    fraCurentCompany.setVisibility(View.VISIBLE);
                    btnInputCompany.setVisibility(View.GONE);
                    String addresss = curentObj.getString("address");
                    // The address is a JSON string parsed into AddressModel. An empty string
                    // leaves the previous area and address text in place.
                    if(!StringUtils.isEmpty(addresss)) {
                        //地址
                        AddressModel am = JSON.parseObject(addresss, AddressModel.class);
                        if (am != null) {
                            areaId = Helper.value(am.getAddressCode(), "");
                            String addr = Helper.value(am.getAddressName(), "");
                            txtArea.setText(addr);

                            String detailAddress = Helper.value(am.getAddressDetail(), "");
                            txtAddress.setText(detailAddress);

                        }
                    }
                    txtCompanyName.setText(Helper.value(curentObj.getString("name"),""));
                    txtCompanyNum.setText(Helper.value(curentObj.getString("regNum"),""));
                    txtOwner.setText(Helper.value(curentObj.getString("legalPerson"),""));

//                    1通过，已经建立绑定关系
//                    2已离开
//                    3待审核
//                    4被拒绝
                    atate = object.getString("stateNum");
                    // Codes follow the list above. Only "3" touches btnChangeCompany, hiding it,
                    // and the other branches leave that button's visibility as it was. An unlisted
                    // code leaves the label unchanged.
                    if(atate!=null){
                        if(atate.equals("1")){
                            state.setBackgroundResource(R.drawable.blue_stroke_bg2);
                            state.setText("已加入");
                        }else if(atate.equals("4")){
                            // ARGB colours with an opaque alpha: 0xfff20606 is red, and 0xff00ff00
                            // below is pure green.
                            state.setBackgroundColor(0xfff20606);
                            state.setText("拒绝");
                        }else if(atate.equals("3")){
                            state.setBackgroundResource(R.drawable.orange_bg);
                            state.setText("审核中");
                            btnChangeCompany.setVisibility(View.GONE);
                        }else if(atate.equals("2")){
                            state.setBackgroundColor(0xff00ff00);
                            state.setText("已离职");
                        }
                    }
                }

            }

            @Override
            public void complete(String error) {
            }
        });
    }

    @Event(R.id.btnInputCompany)
    private void onBtnInputCompanyClick(View view) {

        Bundle bundle = new Bundle();
        // Opens the shared search screen in its company mode, so the user can pick a company to
        // join.
        bundle.putInt("fromType", CommSearchActivity.FROM_TYPE_COMPANY);
        this.startActivity(CommSearchActivity.class, "", bundle);

    }

    @Event(R.id.btnChangeCompany)
    private void onBtnChangeCompany(View view){
        // Constant-first equals also copes with a null atate. Any state other than "3", including
        // null, opens the search screen.
        if("3".equals(atate)){
            this.showCustomToast("单位申请中不能更换单位");
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("fromType", CommSearchActivity.FROM_TYPE_COMPANY);
            this.startActivity(CommSearchActivity.class, "", bundle);
        }

    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(this).inflate(R.layout.list_item_history_company, parent, false);
        MyViewHolder holder = new MyViewHolder(cellView);
        return holder;
    }


    @Override
    public void onBindData(BaseViewHolder holder, int roomPosition) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Rows read from the list field, which must be the array passed to setDataSource. The
        // second label shows categoryName despite the view's name.
        final JSONObject obj = list.getJSONObject(roomPosition);
        viewHolder.txtTitle.setText(Helper.value(obj.getString("name"), ""));
        viewHolder.txtAddress.setText(Helper.value(obj.getString("categoryName"), ""));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                LogUtil.d("id==" + obj.getString("id"));
                bundle.putString("id", obj.getString("id"));
                // Passes the current company's state, not the state of this history row. isHide
                // true makes the detail screen hide its employee grid and person row.
                bundle.putString("state", atate);
                bundle.putBoolean("isHide", true);
                startActivity(CompanyDetailActivity.class, "详情", bundle);
            }
        });
    }


    /**
     * Holds the title and subtitle views of one history row. Its click handlers do nothing, and
     * row taps are set on itemView in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView txtTitle;
        private TextView txtAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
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
