/*
 * Collects an electric-vehicle sale record (buyer identity, frame number, brand, model, price, a
 * scanned code and up to three photos), posts it to the sale endpoint and closes the screen on
 * success. Brand and scan values come back from child screens through onActivityResult. Photos
 * come either from a grid tap or from the ID-card button, and both pass through takeSuccess and
 * upPic to the upload endpoint. The shared position field routes each upload result: 0 sends the
 * returned URL to OCR, which fills the name and ID fields, and 1 stores it in the photo list. The
 * list always ends with exactly one add tile, so its size is the photo count plus one.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.CommonScanActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 电动车销售登记
 */
@ContentView(R.layout.activity_batterysale_add)
public class BatterycarSaleAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.batterysale_company_name)
    private TextView batterysale_company_name;
    @ViewInject(R.id.batterysale_add_recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.batterysale_add_name)
    private EditText batterysale_add_name;
    @ViewInject(R.id.batterysale_add_Id)
    private EditText batterysale_add_Id;
    @ViewInject(R.id.batterysale_add_phone)
    private EditText batterysale_add_phone;
    @ViewInject(R.id.batterysale_add_num)
    private EditText batterysale_add_num;
    @ViewInject(R.id.batterysale_add_brand)
    private TextView batterysale_add_brand;
    @ViewInject(R.id.batterysale_add_typenum)
    private EditText batterysale_add_typenum;
    @ViewInject(R.id.batterysale_add_value)
    private EditText batterysale_add_value;
    @ViewInject(R.id.batterysale_add_commit)
    private Button batterysale_add_commit;
    @ViewInject(R.id.batterysale_add_scan)
    private TextView batterysale_add_scan;

    /**
     * Grid data shared by the adapter callbacks, the upload handler and the commit check; photo
     * entries come first and the add tile is always last.
     */
    private List<ImageModel> list;
    /**
     * Enterprise id read from the launching intent and sent unchanged with the sale.
     */
    private String enterpriseRefId;
    private String enterprisetypeName;
    /**
     * Upload route flag: 0 sends the next uploaded image to OCR and 1 puts it in the photo grid.
     * It starts at 0 and is set by onSfz or by a tile tap.
     */
    private int position;
    /**
     * Id returned by the brand picker; this id, not the brand name shown on screen, is sent as the
     * brand parameter.
     */
    private String carbra;
    /**
     * Index of the tile that was tapped, read when the upload starts to decide between replacing a
     * photo and adding a new one.
     */
    private int which;

    @Override
    protected void init() {
        // Without extras, both enterprise values stay null and the header is not set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
            batterysale_company_name.setText(Helper.value(enterprisetypeName, ""));
        }

        // The grid starts with a single add tile, laid out three tiles per row.
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);

        batterysale_add_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips commas, reformats the text with ValueUtils.addComma and moves the cursor
                // to the end, unless the stripped text equals ValueUtils.touzi_ed_values22. The
                // setText call fires this callback again with the formatted text.
                if (!ValueUtils.touzi_ed_values22.equals(batterysale_add_value.getText().toString().trim().replaceAll(",", ""))) {
                    batterysale_add_value.setText(ValueUtils.addComma(batterysale_add_value.getText().toString().trim().replaceAll(",", ""), batterysale_add_value));
                    batterysale_add_value.setSelection(ValueUtils.addComma(batterysale_add_value.getText().toString().trim().replaceAll(",", ""), batterysale_add_value).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * @desc 品牌选择
     */

    @Event(R.id.batterysale_add_brand)
    private void setBatterysale_add_brand(View view) {
        // The picker's reply, tagged with type CarBrand, is read in onActivityResult.
        startActivityForResult(BatteryBrand.class, "品牌", null);
    }

    private String scanrestult;

    /**
     * @desc 扫一扫
     */
    @Event(R.id.batterysale_add_scan)
    private void scaning(View view) {
        // The reply from the scanner, tagged with type batterycar, carries the scanned text under
        // scanrestul.
        Bundle bundle = new Bundle();
        bundle.putString("battery", "batterytype");
        startActivityForResult(CommonScanActivity.class, "扫一扫", bundle);
    }

    /**
     * @desc 确认上传
     */
    @Event(R.id.batterysale_add_commit)
    private void setBatterysale_add_commit(View view) {
        // Checks run in screen order; the first failing check shows its message and returns, so
        // nothing is posted.
        String scan = batterysale_add_scan.getText().toString().trim();
        if (StringUtils.isEmpty(scan)) {
            showCustomToast("二维码不可为空");
            return;
        }
        String id = batterysale_add_Id.getText().toString().trim();

        if (StringUtils.isEmpty(id)) {
            showCustomToast("请输入身份证号");
            return;
        } else if (EmojiUtils.containsEmoji(id)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }
        try {
            if (!IDCardUtils.isIDCard(id)) {
                showCustomToast("身份证格式不正确");
                return;
            }
        } catch (Exception e) {

        }

        String name = batterysale_add_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("请输入姓名");
            return;
        } else if (name.length() > 20) {
            showCustomToast("最多可以输入20个字符的姓名");
            return;
        } else if (EmojiUtils.containsEmoji(name)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }
        String phone = batterysale_add_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入联系电话");
            return;
        } else if (!PhoneUtils.isPhone(ValueUtils.gettel(phone)) && !PhoneUtils.isMobileNO(ValueUtils.gettel(phone))) {
            showCustomToast("联系电话格式不正确");
            return;
        }
        String num = batterysale_add_num.getText().toString().trim();
        if (StringUtils.isEmpty(num)) {
            showCustomToast("请输入车架号");
            return;
        } else if (EmojiUtils.containsEmoji(num)) {
            showCustomToast("车架号不允许有表情，请重新输入");
            return;
        } else if (num.length() > 17) {
            showCustomToast("请输入小于等于17位数字和字母的车架号");
            return;
        } else if (!CarNumberUtil.isCarjao(num)) {
            showCustomToast("车架号应支持数字和字母，请重新输入");
            return;
        }
        String carbrand = batterysale_add_brand.getText().toString().trim();
        if (StringUtils.isEmpty(carbrand)) {
            showCustomToast("请选择车品牌");
            return;
        }

        String typenum = batterysale_add_typenum.getText().toString().trim();
        if (StringUtils.isEmpty(typenum)) {
            showCustomToast("请输入型号");
            return;
        }
        String car_count = batterysale_add_value.getText().toString().trim();
        if (StringUtils.isEmpty(car_count)) {
            showCustomToast("请输入交易价格");
            return;
        }
        // The price is checked after ValueUtils.spl has processed the comma-formatted text, and
        // the value sent is converted again by ValueUtils.getValue.
        if (!ValueUtils.isValue(ValueUtils.spl(car_count))) {
            showCustomToast("交易价格的整数位最多输入10位，小数位最多两位,不可为负数!");
            return;
        }

        // A size of 1 means the list holds only the add tile, so no photo has been uploaded yet.
        if (list.size() <= 1) {
            showCustomToast("请至少上传一张照片，最多上传3张！");
            return;
        }

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("frameNum", num);
        params.addBodyParameter("model", typenum);
        params.addBodyParameter("brand", carbra);
        params.addBodyParameter("value", ValueUtils.getValue(car_count));
        params.addBodyParameter("buyerId", id);
        params.addBodyParameter("buyerName", name);
        params.addBodyParameter("buyerTel", phone);
        params.addBodyParameter("qrcode", scan);
        // All photo URLs in the list are combined into one parameter by ImageUtil.getImages.
        params.addBodyParameter("images", ImageUtil.getImages(list));
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(this, UrlConfig.BATTERYCAR_SALE_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Success closes the form. The complete callback does nothing, so a failed post
                // leaves the form as it was.
                showSuccess("提交成功");
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

        // Each tile is inflated from list_item_picture and wrapped in MyViewHolder, which
        // onBindData casts back.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final ImageModel model = list.get(position);
        MyViewHolder hodle = (MyViewHolder) holder;
        // The add tile shows the add icon with its delete button hidden. Photo tiles show the
        // delete button and load the image from the base image URL plus the stored relative URL.
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this photo entry and resets the data source so the grid shows the
                    // shorter list; the add tile stays at the end.
                    list.remove(position);
                    recyclerView.setDataSource(list);
                }
            });
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is qualified with the class name because the position parameter of
                // this method hides it. Setting it to 1 routes the coming upload into the grid.
                which = position;
                BatterycarSaleAddActivity.this.position = 1;
                addImage(model.getUrl());
            }
        });
    }

    public void addImage(String imagepath) {
        FileUtil.showSelectDialog(this, imagepath);
    }

    @Override
    public void takeSuccess(String imagePaht) {
        super.takeSuccess(imagePaht);//获取到imagePath
        // When position is 1, the upload goes ahead only while the list has at most three entries.
        // For example, two photos plus the add tile is 3 entries and passes, and the third upload
        // makes it 4. After that, any pick from the grid is refused. An ID-card pick (position 0)
        // is never limited.
        if (position == 0 || position != 1 || list.size() <= 3) {
            File file = new File(imagePaht);
            upPic(file);
        } else {
            showCustomToast("照片最多可上传3张");
        }
    }

    public void upPic(File file) {

        // The size in bytes is compared directly, so any file larger than 2 MB is refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传小于2M的图片");
        } else {
            // The file is sent uncompressed, so the 2 MB check above is the only size limit on the
            // client side.
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", file);
            param.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
            HttpUtil.post(BatterycarSaleAddActivity.this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // For the ID-card photo, the upload reply is passed to getORC as the image
                    // URL.
                    if (position == 0) {//识别身份证
                        getORC(result);
                    } else {
                        // A null target means the add tile was tapped. Example: [A, add] becomes
                        // [A, C, add], because the add entry takes the new URL C, stops being an
                        // add tile, and a fresh add tile is appended. Otherwise only the tapped
                        // photo's URL is replaced.
                        if(target==null) {
                            list.get(list.size() - 1).setUrl(result);
                            list.get(list.size() - 1).setIsAdd(false);
                            ImageModel model = new ImageModel();
                            model.setIsAdd(true);
                            list.add(model);
                            recyclerView.setDataSource(list);
                        }else{
                            target.setUrl(result);
                            recyclerView.setDataSource(list);
                        }
                    }
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies that are cancelled or carry no data are ignored, as are bundles whose type
        // matches neither branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("CarBrand".equals(type)) {
                    batterysale_add_brand.setText(bundle.getString("brandname"));
                    carbra = bundle.getString("id");
                } else if ("batterycar".equals(type)) {
                    String scanrestul = bundle.getString("scanrestul");
                    if (scanrestul != null) {
                        // Only the text after the last slash is shown. A scan of a/b/XYZ shows
                        // XYZ, and text with no slash is kept whole.
                        String[] arry = scanrestul.split("/");
                        batterysale_add_scan.setText(arry[arry.length - 1]);
                    }

                }
            }
        }
    }

    @Event(R.id.onSfz)
    private void onSfz(View view) {
        // Setting the flag to 0 before taking the picture makes the upload's success handler call
        // getORC instead of changing the grid.
        position = 0;
        takePic();
    }

    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Parses the OCR reply. It reads message.status, and on success takes the items
                // array of the first entry in cardsinfo.
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                com.alibaba.fastjson.JSONObject message = json.getJSONObject("message");
                if (message != null) {
                    int status = message.getIntValue("status");
                    // Status 2 counts as a successful read and any other status shows the retry
                    // message. If the message object is missing, nothing happens at all.
                    if (status == 2) {
                        com.alibaba.fastjson.JSONArray cardsinfo = json.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            com.alibaba.fastjson.JSONArray items = ((com.alibaba.fastjson.JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    com.alibaba.fastjson.JSONObject jb = (com.alibaba.fastjson.JSONObject) items.get(i);
                                    // Each item is matched on its desc label. The name and the
                                    // citizen ID number are copied into their fields, and other
                                    // items are skipped. If both labels appear more than once, the
                                    // last match wins.
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        batterysale_add_name.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        batterysale_add_Id.setText(jb.getString("content"));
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

    /**
     * Holds the image view of a tile and its delete overlay; onBindData sets the click listeners
     * for both.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico, delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Clicks are handled by the listeners set in onBindData, so this method and the long-click
         * method below do nothing; long click returns false and so does not consume the event.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
