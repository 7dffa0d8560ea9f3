/*
 * Shows one tenant check-in record, fetched by the id passed in the extras, and lets the user
 * approve or reject it when the record's state is 3. init posts the id to the detail URL; the
 * success callback fills the text fields, shows or hides sections by state, and swaps the
 * response's imageList into the list field that drives the image grid. getItemViewHolder and
 * onBindData read that same field to load each image and to open ImageBrowserActivity on tap.
 * onCommit posts the id with state 5 or 4, depending on which radio button is checked, then
 * returns state, index and fromType 2 to the caller and finishes.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_ga_tenant_detail)
public class GaTenantDetailActivity extends BaseAppActivity implements UITableViewDelegate {

    /**
     * Record key from the extras, sent as "id" by both the detail request and the approval
     * request.
     */
    private String id;
    /**
     * Set only in onCommit (5 for pass, 4 for reject) and returned in the result; it is separate
     * from the local state read in getData. If neither radio button is checked it keeps its
     * previous value and no "state" parameter is posted.
     */
    private int state;
    /**
     * Taken from the extras and echoed back unchanged in the result bundle.
     */
    private int index;
    @ViewInject(R.id.rzk)
    private TextView rzk;
    @ViewInject(R.id.detail_person)
    private TextView detail_person;
    @ViewInject(R.id.detail_company)
    private TextView detail_company;
    @ViewInject(R.id.detail_time)
    private TextView detail_time;
    @ViewInject(R.id.sfz)
    private TextView sfz;
    @ViewInject(R.id.beizhu)
    private TextView beizhu;
    @ViewInject(R.id.tixing)
    private TextView tixing;

    @ViewInject(R.id.shenh_person)
    private TextView shenh_person;
    @ViewInject(R.id.shenh_time)
    private TextView shenh_time;
    @ViewInject(R.id.shneh_company)
    private TextView shneh_company;
    @ViewInject(R.id.CheckoutTime)
    private TextView CheckoutTime;
    @ViewInject(R.id.ruzhu_time)
    private TextView ruzhu_time;

    @ViewInject(R.id.ll_bz)
    private LinearLayout ll_bz;
    @ViewInject(R.id.ll_sfz)
    private LinearLayout ll_sfz;
    @ViewInject(R.id.ll_checkouttime)
    private LinearLayout ll_checkouttime;
    @ViewInject(R.id.ll_pass)
    private LinearLayout ll_pass;
    @ViewInject(R.id.ll_company)
    private LinearLayout ll_company;
    @ViewInject(R.id.ll_company2)
    private LinearLayout ll_company2;
    @ViewInject(R.id.ll_company3)
    private LinearLayout ll_company3;
    @ViewInject(R.id.ll_shenhperson)
    private LinearLayout ll_shenheperson;
    @ViewInject(R.id.ll_shenhtime)
    private LinearLayout ll_shenhtime;
    @ViewInject(R.id.ll_shenhcompany)
    private LinearLayout ll_shenhcompany;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.pass)
    private RadioButton pass;
    @ViewInject(R.id.nopass)
    private RadioButton nopass;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Shared by getData, which replaces it with the response's imageList, and by onBindData, which
     * indexes into it by adapter position.
     */
    private JSONArray list;
    /**
     * Image paths in list order, rebuilt on every bind so that a tapped position indexes the
     * matching path.
     */
    private List<String> pathlist;
    @Override
    protected void init() {
        // The first company block is shown no matter what the record's state is.
        ll_company.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        // Without extras, no id is read and no request is made, so the screen keeps its layout
        // defaults.
        if (bundle != null) {
            id = bundle.getString("id");
            index = bundle.getInt("index");
            getData();
        }
        // An empty array gives the grid a non-null source until the response arrives.
        list =new JSONArray();
        recyclerView.setDataSource(list);
        // A span count of 1 puts one image per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setDelegate(this);
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.GA_TENANT_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                rzk.setText(Helper.value(object.getString("name"),""));
                detail_person.setText(Helper.value(object.getString("realName")));
                detail_company.setText(Helper.value(object.getString("enterpriseAuthName")));
                // getLongValue yields 0 for a missing key, and 0 leaves the time field blank
                // rather than formatting the epoch.
                long createTime =object.getLongValue("createTime");
                if (!(createTime==0)){
                    detail_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", createTime));
                }
                // Only the value "1" reveals the remarks row; any other value leaves it hidden
                // while the reminder text below is still set.
                if (object.getString("isSuspicious").equals("1")){
                    beizhu.setText(Helper.value(object.getString("suspiciousRemarks"),""));
                    ll_bz.setVisibility(View.VISIBLE);
                }
                tixing.setText(Helper.value(object.getString("isSuspiciousStr")));
                String shenhren = object.getString("optUser");
                long shenhtime = object.getLongValue("optTime");
                String shenhcompany = object.getString("orgName");
                // The local state shadows the field. State 3 shows the pass/reject controls and
                // hides the approver block. State 2 shows approver details and the checkout time.
                // Any other state shows approver details only, and state 1 also gets the ID number
                // and check-in time in the block that follows.
                int state = object.getIntValue("state");
                /**
                 * '审核状态 0 待审核 1已入住审核通过  2已迁出审核通过 3退回（驳回） 4未通过 5已通过',
                 */
                if (state==3){
                    ll_pass.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.VISIBLE);
                    ll_company2.setVisibility(View.GONE);
                }else if (state==2){
                    addshenh(shenhren, shenhtime, shenhcompany);
                    ll_checkouttime.setVisibility(View.VISIBLE);
                    // Checkout and check-in times are formatted to minutes, while create and
                    // approval times include seconds.
                    long checkouttime = object.getLongValue("checkOutTime");
                    if (!(checkouttime==0)){
                        CheckoutTime.setText(Helper.value(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm",checkouttime)));
                    }
                }else {
                    addshenh(shenhren, shenhtime, shenhcompany);
                }
                if (state==1){
                    ll_company3.setVisibility(View.VISIBLE);
                    sfz.setText(Helper.value(object.getString("idNo"), ""));
                    long ruzhutime = object.getLongValue("checkInTime");
                    if (!(ruzhutime==0)) {
                        ruzhu_time.setText(Helper.value(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", ruzhutime)));
                    }
                }
                // Only a non-empty imageList is handed to the grid. onBindData then reads items
                // from this same reassigned field.
                list= object.getJSONArray("imageList");
                if (list!=null){
                    if (list.size()>0){
                        recyclerView.setDataSource(list);
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Shows the approval block, and hides any single row whose value is empty, or 0 for the time,
     * so only the fields the server filled are displayed.
     */
    private void addshenh(String shenhren, long shenhtime, String shenhcompany) {
        ll_company2.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(shenhren)) {
            ll_shenheperson.setVisibility(View.GONE);
        } else {
            ll_shenheperson.setVisibility(View.VISIBLE);
            shenh_person.setText(Helper.value(shenhren));
        }
        if(shenhtime==0){
            ll_shenhtime.setVisibility(View.GONE);
        }else {
            ll_shenhtime.setVisibility(View.VISIBLE);
            shenh_time.setText(Helper.value(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", shenhtime)));
        }
        if (StringUtils.isEmpty(shenhcompany)){
            ll_shenhcompany.setVisibility(View.GONE);
        }else {
            ll_shenhcompany.setVisibility(View.VISIBLE);
            shneh_company.setText(Helper.value(shenhcompany));
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the holder's layout params come from the RecyclerView when
        // it attaches the view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holderView, final int position) {
        MyHolder holder = (MyHolder) holderView;
        final JSONObject object = (JSONObject) list.get(position);
        // Walking every item on each bind keeps pathlist complete no matter which position binds
        // first; an item without a "path" key adds a null entry.
        pathlist = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            final JSONObject object1 = (JSONObject) list.get(j);
            pathlist.add(object1.getString("path"));
        }
        // The stored path is relative and is prefixed with the image base URL for display.
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A single image opens in photo mode with only its path. More than one opens album
                // mode with the tapped position and the full path list, so the browser can page
                // between the images.
                if(list.size()==1){
                    String str = object.getString("path").toString();
                    bundle.putString("image_type","image_photo");
                    bundle.putString("path",str);
                }else{
                    bundle.putString("image_type", "image_album");
                    bundle.putInt("position",position);
                    // The cast works because the list is created as an ArrayList, which is
                    // Serializable.
                    bundle.putSerializable("images",(Serializable) pathlist);
                }
                startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
            }
        });
    }

    /**
     * Holds the one image view per row; its own click handlers do nothing, because taps are
     * handled by the listener set in onBindData.
     */
    class MyHolder extends BaseViewHolder {

        private ImageView pic;


        public MyHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);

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
     * Sends the approval decision for this record; the button is made visible only in state 3.
     */
    @Event(value = R.id.commit)
    private void onCommit(View view) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        // For example, with "pass" checked the request carries state=5, and with "nopass" checked
        // it carries state=4.
        if (pass.isChecked()){
            state=5;
            para.addBodyParameter("state",""+state);
        }else if (nopass.isChecked()){
            state=4;
            para.addBodyParameter("state",""+state);
        }
        HttpUtil.post(this, UrlConfig.GA_TENANT_CHECK, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("审核成功");
                // The controls are hidden before finish so they cannot be tapped again while the
                // activity closes.
                ll_pass.setVisibility(View.GONE);
                commit.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // The caller receives the new state, the original index and fromType 2 through the
                // result intent.
                bundle.putInt("state", state);
                bundle.putInt("index", index);
                bundle.putInt("fromType", 2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void complete(String response) {

            }
        });

    }

}
