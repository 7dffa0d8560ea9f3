/*
 * Shows one company's record, fetched from the server by the id passed in the extras, and that
 * company's employees as a five-column grid of photos. init reads the extras, decides whether the
 * join button is shown, and calls getData. getData's success callback fills the labels, stores the
 * employee array and installs this activity as the grid's delegate, so that onBindData reads from
 * that same array. Tapping a photo opens that employee's details. The person row opens a staff
 * directory for this company id. The join button posts a change request and closes the screen.
 */
package com.dordator.android.spsp.app.activitys.UserCenter.myCompany;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.UserCenter.EmployeeActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.PersonMail;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

@ContentView(R.layout.activity_company_detail)
public class CompanyDetailActivity extends BaseAppActivity implements UITableViewDelegate{

    /**
     * When true, the success callback hides the employee grid and the person row after everything
     * else has been laid out. It is set only from the extras, and getData runs only when extras
     * exist.
     */
    private Boolean isHide;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by the response's "employeeList", which may be null. onBindData
     * indexes into it, so it must stay the array given to setDataSource.
     */
    private JSONArray objEmployeeList;
    @ViewInject(R.id.et_company)
    private TextView et_company;
    @ViewInject(R.id.et_regisger_num)
    private TextView et_regisger_num;
    @ViewInject(R.id.txtCompanyType)
    private TextView txtCompanyType;
    @ViewInject(R.id.txtArea)
    private TextView txtArea;
    @ViewInject(R.id.txtDetailAddress)
    private TextView txtDetailAddress;
    @ViewInject(R.id.txtLinkMan)
    private TextView txtLinkMan;
    @ViewInject(R.id.txtLinkTel)
    private TextView txtLinkTel;

    @ViewInject(R.id.person)
    private RelativeLayout person;

    /**
     * id is the company record requested and the authId posted when joining. state is the
     * membership status string that decides whether the join button is shown.
     */
    private String id,state;

    @ViewInject(R.id.btnInputCompany)
    private Button btnInputCompany;

    @ViewInject(R.id.txtEmpty)
    private View txtEmpty;

    private String areaId;

    @Override
    protected void init() {
        objEmployeeList = new JSONArray();

        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            this.id = bundle.getString("id");
            this.state = bundle.getString("state");
            this.isHide = bundle.getBoolean("isHide");
            // The request is made only when extras were supplied. Without extras, id stays null
            // and nothing is loaded.
            getData();
        }

        // An empty state shows the join button. "1" or "3" hides it, and any other value shows it.
        // For example, state "3" gives GONE and "4" gives VISIBLE.
        if(StringUtils.isEmpty(state)){
            btnInputCompany.setVisibility(View.VISIBLE);
        }
        else{
            if(state.equals("1")||state.equals("3"))
                btnInputCompany.setVisibility(View.GONE);
            else
                btnInputCompany.setVisibility(View.VISIBLE);
        }

    }

    private void getData() {
        // Guards against opening the screen without an id. It shows a toast and sends no request.
        if(id==null)
        {
            this.showCustomToast("数据为空!");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", this.id);
        HttpUtil.post(this, UrlConfig.COMPANY_AUTH_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                Log.i("log",result);
                PreferencesUtil.getInstatnce(CompanyDetailActivity.this).getUser(CompanyDetailActivity.this);
                JSONObject objects = JSON.parseObject(result);
                JSONObject objData = objects.getJSONObject("data");
                // "employeeList" is read from the top level of the response, next to "data" rather
                // than inside it.
                objEmployeeList = objects.getJSONArray("employeeList");
                if(objData!= null) {
                    et_company.setText(Helper.value(objData.getString("name"),""));
                    et_regisger_num.setText(Helper.value(objData.getString("regNum"),""));
                    txtCompanyType.setText(Helper.value(objData.getString("categoryName"),""));
                    String addresss = objData.getString("address");
                    // The address arrives as a JSON string that is parsed into AddressModel. An
                    // empty string skips this block and leaves the area labels unchanged.
                    if(!StringUtils.isEmpty(addresss)) {
                        //地址
                        AddressModel am = JSON.parseObject(addresss, AddressModel.class);

                        if (am != null) {
                            areaId = Helper.value(am.getAddressCode(), "");
                            String addr = Helper.value(am.getAddressName(), "");
                            txtArea.setText(ValueUtils.spl(addr));

                            String detailAddress = Helper.value(am.getAddressDetail(), "");
                            txtDetailAddress.setText(ValueUtils.spl(detailAddress));
                        }
                    }
                    txtLinkMan.setText(Helper.value(objData.getString("legalPerson"),""));
                    String tel = objData.getString("legalPersonPhone");
                    txtLinkTel.setText(Helper.value(tel,""));

                }

                // The grid is shown only for a non-empty list. A null or empty list shows the
                // empty placeholder instead. For example, 12 employees in 5 columns fill 3 rows.
                if(objEmployeeList != null && objEmployeeList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    txtEmpty.setVisibility(View.GONE);
                    recyclerView.setDelegate(CompanyDetailActivity.this);
                    recyclerView.setDataSource(objEmployeeList);
                    recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(CompanyDetailActivity.this, 5));
                }
                else{
                    recyclerView.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                }
                // Runs last, so it overrides the visibility chosen above. It does not touch
                // txtEmpty, so an empty list still shows the placeholder.
                if(isHide){
                    recyclerView.setVisibility(View.GONE);
                    person.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String error) {
            }
        });
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Each cell is inflated from grid_item_header and wrapped in MyViewHolder, which
        // onBindData later casts back.
        View cellView = LayoutInflater.from(this).inflate(R.layout.grid_item_header, parent, false);
        MyViewHolder holder =new MyViewHolder(cellView);
        return holder;
    }

    @Override
    public void onBindData(BaseViewHolder holder, int roomPosition) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // roomPosition indexes objEmployeeList directly. Each element is expected to be a JSON
        // object carrying "photo" and "enterpriseAuthId".
        final JSONObject object = (JSONObject)objEmployeeList.get(roomPosition);

        // The photo field is a path that is appended to the base image URL.
        ImageUtil.ShowHeader(viewHolder.imgImage, UrlConfig.BASE_IMAGE_URL + object.getString("photo"));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The employee screen receives the employee's enterpriseAuthId, not this company's
                // id.
                bundle.putString("id",object.getString("enterpriseAuthId"));
                startActivity(EmployeeActivity.class,"员工详情",bundle);
            }
        });
    }

    @Event(R.id.person)
    private void setPerson(View view){
        Bundle bundle = new Bundle();
        // Passes this company's id, so the directory lists people for the same record.
        bundle.putString("id",id);
        startActivity(PersonMail.class,"从业人员通讯录",bundle);
    }

    @Event(R.id.btnInputCompany)
    private void onJoinCompanyClick(View view){
        EGRequestParams para = new EGRequestParams();
        // The company id is sent as "authId". On success the user is told the join request awaits
        // review and this screen closes.
        para.addBodyParameter("authId", this.id);
        HttpUtil.post(this, UrlConfig.COMPANY_CHANGE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                CompanyDetailActivity.this.showSuccess("已成功加入单位,等待审核!");
                CompanyDetailActivity.this.finish();
            }

            @Override
            public void complete(String error) {
            }
        });
    }


    /**
     * Holds the photo view for one grid cell. Its own click handlers do nothing, because taps are
     * handled by the listener that onBindData sets on itemView.
     */
    private class MyViewHolder extends BaseViewHolder
    {


        private ImageView imgImage;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgImage =  (ImageView) itemView.findViewById(R.id.imgImage);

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
