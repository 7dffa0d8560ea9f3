/*
 * Shows one saved buyer transaction, read only, fetched from the server by the id passed in the
 * intent. init reads the id and calls getData, which fills the labels from the JSON response. It
 * hides or shows the remark and proof image rows depending on whether those fields are present.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.widget.CommView.ComImageView;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.text.NumberFormat;

@ContentView(R.layout.activity_gasstation_detail)
public class GasstationDetailActivity extends BaseAppActivity {
    //控件
    @ViewInject(R.id.buyer_name)
    private TextView buyer_name;
    @ViewInject(R.id.buyer_phone)
    private TextView buyer_phone;
    @ViewInject(R.id.buyer_ID)
    private TextView buyer_ID;
    @ViewInject(R.id.buyer_yongtu)
    private TextView buyer_yongtu;
    @ViewInject(R.id.buyer_money)
    private TextView buyer_money;
    @ViewInject(R.id.buyer_tip)
    private TextView buyer_tip;
    @ViewInject(R.id.buyer_description)
    private TextView buyer_description;
    @ViewInject(R.id.ll_zhengming)
    private LinearLayout ll_zhengming;
    @ViewInject(R.id.layout14)
    private LinearLayout layout14;
    @ViewInject(R.id.iv_zhengming)
    private ComImageView iv_zhengming;

    private String mID;
    @Override
    protected void init() {
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            mID=extras.getString("id");
        }
        getData();
    }

    /**
     * With no id, only a toast is shown and no request is made.
     */
    private void getData() {
        EGRequestParams params=new EGRequestParams();
        if(StringUtils.isEmpty(mID)){
            showCustomToast("未获取到该条信息的id");
        }else{
            params.addBodyParameter("id",mID);
            HttpUtil.post(this, UrlConfig.GASSTATION_DETAIL, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    JSONObject object=JSON.parseObject(result);
                    // Each text field is passed to Helper.value with 未知 as the alternative; the
                    // purpose name uses an empty string.
                    buyer_name.setText(Helper.value(object.getString("buyerName"),"未知"));
                    buyer_phone.setText(Helper.value(object.getString("buyerTel"),"未知"));
                    buyer_ID.setText(Helper.value(object.getString("buyerId"),"未知"));
                    buyer_yongtu.setText(Helper.value(object.getString("purposeName"),""));
                    // The amount is formatted with the device locale's grouping; for example,
                    // 1234.5 becomes 1,234.5元 where commas are used. A missing amount shows 未知.
                    NumberFormat nf=NumberFormat.getInstance();
                    Double value=object.getDouble("amount");
                    buyer_money.setText(value==null?"未知":nf.format(value)+"元");
                    // 1 shows 是 and 2 shows 否; any other value leaves the label unchanged.
                    if("1".equals(Helper.value(object.getString("isSuspicious"),"未知"))){
                        buyer_tip.setText("是");
                    }else if("2".equals(Helper.value(object.getString("isSuspicious"),"未知"))){
                        buyer_tip.setText("否");
                    }
                    String content=object.getString("suspiciousRemarks");
                    // The remark row is shown only when remarks are present.
                    if(!StringUtils.isEmpty(content)){
                        layout14.setVisibility(View.VISIBLE);
                        buyer_description.setText(content);
                    }
                    String proveImage=object.getString("proveImage");
                     // With no proof image, the row is hidden instead of loading an empty URL.
                     if(TextUtils.isEmpty(proveImage)){
                         ll_zhengming.setVisibility(View.GONE);
                     }else{
                         ImageUtil.ShowIamge(iv_zhengming,UrlConfig.BASE_IMAGE_URL+proveImage);
                     }
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }
}
