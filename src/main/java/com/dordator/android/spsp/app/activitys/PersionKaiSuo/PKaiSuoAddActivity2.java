/*
 * Collects an unlocking application for a house owner and posts it, with the company chosen from a
 * list scoped to a previously picked area. The area picker, house-address picker and company list
 * all report back through onActivityResult, where a flag or type in the returned bundle decides
 * which field is filled. areaId is kept pointing at the company area so that company can pass it
 * to the list. commitData validates the fields in order, stops at the first failure with a toast,
 * and sends one POST that closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.PersionKaiSuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 新增开锁申请
 */
@ContentView(R.layout.activity_kai_suo_add2)
public class PKaiSuoAddActivity2 extends BaseTackPhotoActivity {

    @ViewInject(R.id.kaisuo_wuzhu_name)
    private TextView kaisuo_wuzhu_name;

    @ViewInject(R.id.kaisuo_wuzhu_phone)
    private TextView kaisuo_wuzhu_phone;

    @ViewInject(R.id.kaisuo_wuzhu_ID)
    private TextView kaisuo_wuzhu_ID;

    @ViewInject(R.id.ks_area)
    private TextView ks_area;

    @ViewInject(R.id.kaisuo_wuzhu_address)
    private TextView kaisuo_wuzhu_address;

    @ViewInject(R.id.kaisuo_wuzhu_detail_address)
    private TextView kaisuo_wuzhu_detail_address;

    private String sArea;
    private String sArea1;
    private String code;


    /**
     * areaId is what company passes to the company list as code, and it is put back to the company
     * area after a house-address pick. areIds holds the house-address id that is sent as
     * addressCode.
     */
    private String areaId,areIds;

    /**
     * Id of the last company-area pick (flag 1), also used to restore areaId after an address
     * pick.
     */
    private String areaIDs;


    /**
     * Company reference id from the company list result, sent as enterpriseAuthRefId.
     */
    private String CompanyValue;

    @ViewInject(R.id.qiye)
    private TextView qiye;

    /**
     * No setup is needed; company data arrives through onActivityResult.
     */
    @Override
    protected void init() {
    }

    @Event(R.id.kaisuo_wuzhu_address)
    private void address(View v){
        Bundle bundle = new Bundle();
        // flag 2 tells onActivityResult to fill the house address.
        bundle.putInt("flag", 2);
        startActivityForResult(AreaSelectActivity2.class, "地区选择", bundle);
    }

    @Event(R.id.qiye)
    private void company(View v){
        // The company list is filtered by area, so an area must be chosen first; the check reads
        // the visible area text rather than areaId.
        String addrs = ks_area.getText().toString().trim();
        if (StringUtils.isEmpty(addrs)) {
            showCustomToast("请先选择企业地区");
        } else {
            Bundle bundle = new Bundle();
            // areaId is still the company area here even after an address pick, because the flag 2
            // branch of onActivityResult restores it.
            bundle.putString("code", areaId);
            startActivityForResult(PKaiSuoCompanyActivity.class, "开锁公司", bundle);
        }
    }

    @Event(R.id.ks_area)
    private void selectArea(View v){
        Bundle bundle = new Bundle();
        // flag 1 tells onActivityResult this is the company's area.
        bundle.putInt("flag", 1);
        startActivityForResult(AreaSelectActivity2.class, "地区选择", bundle);
    }

    @Event(R.id.commit_data)
    private void commitData(View v) {
        // Each field's parameter is added once that field passes; the first failed check shows a
        // toast and nothing is sent.
        EGRequestParams params = new EGRequestParams();
        String company = qiye.getText().toString().trim();
        if (StringUtils.isEmpty(company)) {
            showCustomToast("请选择开锁企业");
        } else {
            params.addBodyParameter("enterpriseAuthRefId", CompanyValue);
            String name = kaisuo_wuzhu_name.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                showCustomToast("请输入屋主姓名！");
            } else if (name.length() > 20) {
                showCustomToast("姓名长度不能超过20个字符！");
            } else if (EmojiUtils.containsEmoji(name)) {
                showCustomToast("姓名不能输入表情，请重新输入");
            } else {
                params.addBodyParameter("houseOwnerName",name);
                String phone = kaisuo_wuzhu_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showCustomToast("请输入屋主手机号码");
                }else if(!PhoneUtils.isMobileNO(phone)){
                    showCustomToast("请输入正确格式的屋主手机号码");
                }  else {
                    params.addBodyParameter("houseOwnerTel", phone);
                    String ID = kaisuo_wuzhu_ID.getText().toString().trim();
                    // An exception from any id check counts as a bad format and ends the submit.
                    try {
                        if (StringUtils.isEmpty(ID)) {
                            showCustomToast("请输入买方身份证号码");
                            return;
                        }
                        else if (!IDCardUtils.isIDCard(ID)) {
                            showCustomToast("输入身份证号格式不正确，请重新输入");
                            return;
                        }
                        else if (EmojiUtils.containsEmoji(ID)) {
                            showCustomToast("身份证号不能输入表情，请重新输入");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCustomToast("输入身份证号格式不正确，请重新输入");
                        return;
                    }
                    params.addBodyParameter("houseOwnerId", ID);
                    String  address = kaisuo_wuzhu_address.getText().toString().trim();
                    String detail_address = kaisuo_wuzhu_detail_address.getText().toString().trim();
                    if (StringUtils.isEmpty(address)) {
                        showCustomToast("请选择地址");
                    } else if(StringUtils.isEmpty(address)){
                        showCustomToast("请选择地址");
                    } else if(StringUtils.isEmpty(detail_address)){
                        showCustomToast("请输入详细地址");
                    } else if(detail_address.length()>80){
                        showCustomToast("请输入80字符以内的详细地址");
                    } else {
                        JSONObject idAddress = new JSONObject();
                        idAddress.put("addressName", address);
                        // Uses the house-address id, not the company area id.
                        idAddress.put("addressCode", areIds);
                        idAddress.put("addressDetail", detail_address);
                        params.addBodyParameter("address", idAddress.toJSONString());

                        HttpUtil.post(this, UrlConfig.PERSION_KAIAUO_ADD, params, new HttpUtil.Ok() {
                            @Override
                            public void success(String value) {
                                showSuccess("数据提交成功");
                                // The screen closes only from success; complete has no action.
                                finish();
                            }

                            @Override
                            public void complete(String value) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; the bundle's type selects the branch.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if ("area_select1".equals(bundle.getString("type"))) {
                    int flag = bundle.getInt("flag");
                    sArea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    if (flag == 1) {

                        // A different company area clears the company name, which forces a new
                        // company choice before commitData will pass; the same area keeps it.
                        if (!areaId.equals(areaIDs)) {
                            qiye.setText("");
                            areaIDs = areaId;
                        }
                        ks_area.setText(ValueUtils.getValue(sArea));
                    } else if (flag == 2) {
                        areIds = areaId;
                        // Without this, areaId would stay at the house area and the next company
                        // list would be filtered by it. Company area A sets areaId and areaIDs to
                        // A; house address B sets areIds to B, then areaId back to A.
                        areaId = areaIDs;
                        kaisuo_wuzhu_address.setText(ValueUtils.getValue(sArea));
                    }
                }else if("company_type".equals(bundle.get("type"))) {
                    // The name only fills the field; Company_Value is what gets submitted.
                    qiye.setText(bundle.getString("company_name"));

                    CompanyValue = bundle.getString("Company_Value");


                }
            }
        }
    }

}
