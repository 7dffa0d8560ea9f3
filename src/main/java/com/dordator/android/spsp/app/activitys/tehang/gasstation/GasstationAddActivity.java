/*
 * Records one buyer transaction for an enterprise and posts it to the server. The buyer's name,
 * phone, ID number, usage type, amount and an optional suspicious remark are collected; the ID
 * number and name can be filled in by photographing an ID card. Photos go through a shared upload
 * path, and the position field decides afterwards whether the result becomes the proof image or is
 * sent for card recognition. The usage type comes back from a second screen through
 * onActivityResult. The commit button validates the fields one after another and posts only when
 * every check passes.
 */
package com.dordator.android.spsp.app.activitys.tehang.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TeShuZiFuUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.widget.IosDialog2;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;

@ContentView(R.layout.activity_gasstation_add)
public class GasstationAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.ll_zhengming)
    private LinearLayout ll_zhengming;//照片所在Linerlayout
    @ViewInject(R.id.iv_zhengming)
    private ImageView iv_zhengming;
    //控件
    @ViewInject(R.id.edt_name)
    private EditText edt_name;
    @ViewInject(R.id.edt_phone)
    private EditText edt_phone;
    @ViewInject(R.id.edt_ID)
    private EditText edt_ID;
    @ViewInject(R.id.yongtu)
    private TextView yongtu;
    @ViewInject(R.id.edt_money)
    private EditText edt_money;
    @ViewInject(R.id.edt_description)
    private EditText edt_description;
    @ViewInject(R.id.yes)
    private RadioButton yes;
    @ViewInject(R.id.no)
    private RadioButton no;
    //布局
    @ViewInject(R.id.layout15)
    private LinearLayout layout15;
    //对话框
    private IosDialog2 dialog300;
    /**
     * Set by the yes and no radio buttons; when true, commit requires and sends a suspicious
     * description.
     */
    private boolean flag = false;//是否可疑标识
    /**
     * Records which photo is pending: 0 for the ID card and 2 for the proof image. It must be set
     * before the picture is taken, because the upload callback reads it only after the request
     * returns.
     */
    private int position;//图片位置
    /**
     * Server path returned by the upload; reset to empty whenever the amount no longer needs
     * proof.
     */
    private String image2;//图片证明的展示路径

    //数据
    private String Values;//用途id
    private String enterpriseRefId;//传过来的
    private int sSuspiciousID;

    /**
     * Reads the enterprise id from the intent extras, then registers the comma formatter on the
     * amount field before the listeners from initEvent.
     */
    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            enterpriseRefId=bundle.getString("enterpriseRefId");
        }
        edt_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips existing commas, then reformats only when the raw value differs from
                // ValueUtils.touzi_ed_values22. The setText call below runs this watcher again,
                // and also the watcher added in initEvent.
                if (!ValueUtils.touzi_ed_values22.equals(edt_money.getText().toString().trim().replaceAll(",",""))) {
                    edt_money.setText(ValueUtils.addComma(edt_money.getText().toString().trim().replaceAll(",",""), edt_money));
                    // Moves the caret to the end of the reformatted text so typing continues after
                    // the last digit.
                    edt_money.setSelection(ValueUtils.addComma(edt_money.getText().toString().trim().replaceAll(",",""), edt_money).length());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initDialog();
        initEvent();
    }
    private void initDialog() {
        // Builds the dialog once; its OK view only dismisses it.
        dialog300=new IosDialog2(this, R.style.customDialog, R.layout.layout_ios_dialog);
        LinearLayout tvOk= dialog300.getOkView();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog300.dismiss();
            }
        });
    }

    //初始化事件
    private void initEvent() {
        //金额的监听
        edt_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Resets the proof image when the amount is cleared or is not above 300. For example,
            // typing 300 hides the proof row, while 300.01 leaves it as it is. Because commas are
            // stripped by ValueUtils.spl before parsing, a formatted value such as 1,200 still
            // parses.
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    iv_zhengming.setImageResource(R.drawable.addpic);
                    image2="";
                    ll_zhengming.setVisibility(View.GONE);
                }else{
                    String str = s.toString();
                    float s1 = Float.valueOf(ValueUtils.spl(str));
                    if (!(s1 > 300)) {
                        iv_zhengming.setImageResource(R.drawable.addpic);
                        image2="";
                        ll_zhengming.setVisibility(View.GONE);
                    }
                }
            }
        });
        //证明图片的点击事件
        iv_zhengming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the upload as the proof image before the picker opens, so upFile stores
                // the result in image2.
                position = 2;
                addPic(image2);
            }
        });
    }

    public void addPic(String imagepath) {
        FileUtil.showSelectDialog(this, imagepath);
    }

    @Event(R.id.use_layout)
    private void use( View view) {
        // The chosen usage comes back through onActivityResult.
        startActivityForResult(UsageActivity.class, "用途类型",null);
    }

    @Event(R.id.yes)
    private void tixing( View view) {
        flag = true;
        layout15.setVisibility(View.VISIBLE);
    }

    @Event(R.id.no)
    private void notixing( View view) {
        flag = false;
        layout15.setVisibility(View.GONE);
    }

    @Event(R.id.ll_1)
    private void onSfz( View view) {//自动识别身份证的按钮
        // Marks the upload for card recognition rather than proof storage.
        position = 0;
        takePic();//转到返回成功的方法
    }

    @Override
    public void takeSuccess(String s) {
        super.takeSuccess(s);
        File f = new File(s);
        upFile(f);
    }

    //上传文件
    private void upFile(File f) {
        // The limit is checked on the exact byte count, so any file above 2 MB is rejected.
        if (f.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("fileName", f);
            params.addBodyParameter("isCompress", "false");
            // On success the returned path is either shown as the proof image (position 2) or
            // passed on for ID recognition (any other position).
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    if (position == 2) {
                        image2 = result;
                        ImageUtil.ShowIamge(iv_zhengming, UrlConfig.BASE_IMAGE_URL + image2);
                    } else {
                        getORC(result);
                    }
                }

                @Override
                public void complete(String result) {
                }
            });
        }

    }

    //身份证识别
    private void getORC(String s) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("imgURL", s);
        params.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    if (status == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            JSONObject card = (JSONObject) cardsinfo.get(0);
                            JSONArray items = card.getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject item = (JSONObject) items.get(i);
                                    if ("公民身份号码".equals(item.getString("desc"))) {
                                        edt_ID.setText(item.getString("content"));
                                    }
                                    if ("姓名".equals(item.getString("desc"))) {
                                        edt_name.setText(item.getString("content"));
                                    }
                                }
                            }
                        }
                    } else {
                        showCustomToast("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String result) {
            }
        });
    }
    @Event(R.id.btn_commit)
    private void commit( View view) {
        EGRequestParams params = new EGRequestParams();
        String name = edt_name.getText().toString().trim();//买方姓名
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入买方姓名！");
        }else  if (name.length() > 20) {
            showCustomToast("姓名长度不能超过20个字符！");
        } else if(EmojiUtils.containsEmoji(name)){
            showCustomToast("姓名不能输入表情，请重新输入");
        }else {
            params.addBodyParameter("buyerName",TeShuZiFuUtils.format(name));
            String phone = edt_phone.getText().toString().trim();//买方电话
            if (StringUtils.isEmpty(phone)) {
                showCustomToast("请输入买方电话");
            } else if (!PhoneUtils.isMobileNO(phone)&&!PhoneUtils.isPhone(ValueUtils.getValues(phone))) {
                showCustomToast("请输入正确的电话号码");
            } else {
                params.addBodyParameter("buyerTel", phone);
                String ID = edt_ID.getText().toString().trim();//买方身份证号
                // An exception thrown by these checks is only logged, and the ID is then sent as
                // typed.
                try{
                    if (StringUtils.isEmpty(ID)) {
                        showCustomToast("请输入买方身份证号码");
                        return;
                    } else if (!IDCardUtils.isIDCard(ID)) {
                        showCustomToast("输入身份证号格式不正确，请重新输入");
                        return;
                    }else if(EmojiUtils.containsEmoji(ID)){
                        showCustomToast("身份证号不能输入表情，请重新输入");
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                params.addBodyParameter("buyerId", ID);

                String use = yongtu.getText().toString().trim();//用途
                // This checks the displayed usage text, while purpose sends the id stored in
                // Values.
                if (StringUtils.isEmpty(use)) {
                    showCustomToast("请选择用途");
                } else {
                    params.addBodyParameter("purpose", Values);
                    //用途的id
                    String money = edt_money.getText().toString().trim();//金额
                    if (StringUtils.isEmpty(money)) {
                        showCustomToast("请输入金额");
                    } else if (!ValueUtils.isValue(ValueUtils.spl(money))) {
                        showCustomToast("金额的整数位最多输入10位，小数位最多两位,不可为负数!");
                    } else {
                        float f = Float.valueOf(ValueUtils.spl(money));
                        // An amount of 300 or less clears any uploaded proof path, matching the
                        // amount listener.
                        if(!(f>300)){
                            image2="";
                        }
                        params.addBodyParameter("amount", ValueUtils.getValue(money));
                        String description = edt_description.getText().toString().trim();//买方描述
                        // isSuspicious is sent as 1 with the remarks when flagged, or as 2 with no
                        // remarks otherwise.
                        if (flag) {
                            if (StringUtils.isEmpty(description)) {
                                showCustomToast("请输入可疑描述");
                                return;
                            } else if (EmojiUtils.containsEmoji(description)) {
                                showCustomToast("可疑描述不能输入表情，请重新输入");
                                return;
                            } else if (description.length() > 200) {
                                showCustomToast("可疑描述不可超过200字符，请重新输入");
                                return;
                            } else {
                                params.addBodyParameter("isSuspicious","1");
                                params.addBodyParameter("suspiciousRemarks", description);
                                //是否可疑，1表示可疑，2表示不可疑
                            }
                        }else{
                            params.addBodyParameter("isSuspicious", "2");
                        }

                        // This may be null if the launching intent had no enterpriseRefId extra.
                        params.addBodyParameter("enterpriseRefId", enterpriseRefId);//企业id
                        HttpUtil.post(this, UrlConfig.GASSTATION_ADD, params, new HttpUtil.Ok() {
                            @Override
                            public void success(String result) {
                                showSuccess("数据提交成功");
                                // Closes the screen only after a successful post; on failure the
                                // form stays filled.
                                finish();
                            }

                            @Override
                            public void complete(String result) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that carry type Usage_type update the usage label and
        // its id. Any other result is ignored.
        if(requestCode == 1 && data!=null) {
            Bundle bundle=data.getExtras();
            if(bundle!=null){
                String type=bundle.getString("type");
                if("Usage_type".equals(type)){
                    yongtu.setText(bundle.getString("name"));
                    Values = bundle.getString("UsageValue");
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
