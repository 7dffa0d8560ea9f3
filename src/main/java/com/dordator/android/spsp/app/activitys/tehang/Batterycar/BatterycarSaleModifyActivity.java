/*
 * Loads one battery-car sale record by the id passed in the launching Intent, fills the edit form
 * and a three-column photo grid from it, and posts the edited record back. Data enters through
 * getDetailData, whose response fills the fields and then getdetailPic, which rebuilds alist as
 * the stored photos followed by one trailing "add" tile. Taps on grid tiles record which and
 * position and open the picture dialog. takeSuccess then decides whether upPic runs, and the
 * uploaded path either replaces the tapped photo or is inserted just before the add tile. Brand
 * and QR code come back through onActivityResult, and the commit handler validates every field in
 * a fixed order before sending.
 */
package com.dordator.android.spsp.app.activitys.tehang.Batterycar;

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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.CommonScanActivity;
import com.dordator.android.spsp.app.activitys.tehang.usedcar.UsedCarBrand;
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

/**
 * 电池车销售信息修改界面Activity
 */
@ContentView(R.layout.activity_batterysale_add)
public class BatterycarSaleModifyActivity extends BaseTackPhotoActivity implements UITableViewDelegate {


    @ViewInject(R.id.batterysale_add_scan)
    private TextView batterysale_add_scan;//扫描
    
    @ViewInject(R.id.batterysale_add_num)
    private EditText batterysale_add_num;//车架号
    
    @ViewInject(R.id.batterysale_add_brand)
    private TextView batterysale_add_brand;//车品牌
    @ViewInject(R.id.batterysale_add_typenum)
    private EditText batterysale_add_typenum;//车型号
    
    @ViewInject(R.id.batterysale_add_value)
    private EditText batterysale_add_value;//车价值
    
    @ViewInject(R.id.batterysale_add_Id)
    private EditText batterysale_add_Id;//买主身份证
    @ViewInject(R.id.batterysale_add_name)
    private EditText batterysale_add_name;//买主姓名
    @ViewInject(R.id.batterysale_add_phone)
    private EditText batterysale_add_phone;//买主联系电话
    
    
    @ViewInject(R.id.batterysale_add_recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.batterysale_add_commit)
    private Button  batterysale_add_commit; //提交



    /**
     * Never read or written in the shown code; scan results go straight into batterysale_add_scan.
     */
    private String scanrestult;
    /**
     * Brand id from the brand picker; the commit request sends the brand text shown on screen, not
     * this value.
     */
    private String carbra;
    /**
     * Record id from the launching extras; stays null when no extras were passed, and is sent
     * unchanged by both the detail and modify requests.
     */
    private String id;

    /**
     * Grid index of the last tapped tile; upPic compares it with alist.size() - 1 to tell "add
     * new" from "replace".
     */
    private int which;
    /**
     * Stays 0 until any tile is tapped, after which onBindData sets it to 1 for the rest of the
     * screen's life.
     */
    private int position;

    private  JSONArray piclist;

    /**
     * Photo list behind the grid, with the add tile kept as its last element; upPic and
     * takeSuccess locate that tile as alist.size() - 1.
     */
    public ArrayList<ImageModel> alist;

    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getString("id");
        }
        getDetailData();

        // The watcher is attached after the detail request is started, so the value later set from
        // the response is reformatted as well.
        batterysale_add_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 重新格式化为带千分位逗号的金额
                if (!ValueUtils.touzi_ed_values22.equals(batterysale_add_value.getText().toString().trim().replaceAll(",", ""))) {
                    // Calling setText here fires this listener again; only the comparison with
                    // ValueUtils.touzi_ed_values22 decides whether the text is rewritten once
                    // more.
                    batterysale_add_value.setText(ValueUtils.addComma(batterysale_add_value.getText().toString().trim().replaceAll(",", ""), batterysale_add_value));
                    // Formats the comma-stripped current text again and uses its length, so the
                    // cursor lands at the end of the formatted amount.
                    batterysale_add_value.setSelection(ValueUtils.addComma(batterysale_add_value.getText().toString().trim().replaceAll(",", ""), batterysale_add_value).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
   
  
    /**
     * 获取数据
     */
    private void getDetailData() {
        EGRequestParams params =new EGRequestParams();
        // Sends the id even when it is null; the response object supplies every field of the form.
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.BATTERYCAR_SALE_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // Missing keys become empty strings, so a sparse record leaves fields blank rather
                // than showing "null".
                batterysale_add_num.setText(Helper.value(object.getString("frameNum"),""));
                batterysale_add_scan.setText(Helper.value(object.getString("qrcode")));

                batterysale_add_typenum.setText(Helper.value(object.getString("model"),""));
                batterysale_add_brand.setText(Helper.value(object.getString("brandName"),""));
                batterysale_add_value.setText(Helper.value(object.getString("value"),""));

                batterysale_add_Id.setText(Helper.value(object.getString("buyerId"),""));
                batterysale_add_name.setText(Helper.value(object.getString("buyerName"),""));
                batterysale_add_phone.setText(Helper.value(object.getString("buyerTel"),""));

                // May be null when the record has no imageList; getdetailPic then shows only the
                // add tile.
                JSONArray pic = object.getJSONArray("imageList");
                getdetailPic(pic);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Builds a fresh alist on every call, so a second detail response replaces the grid rather
     * than appending to it.
     */
    private void getdetailPic(JSONArray pic) {
        alist = new ArrayList<ImageModel>();
        piclist = new JSONArray();
        recyclerView.setDataSource(alist);
        // Three tiles per row, matching the three-photo cap enforced in takeSuccess and the commit
        // message.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));//控制每行显示的图片
        recyclerView.setDelegate(this);
        piclist.clear();
        if (pic != null)
            piclist.addAll(pic);

        // Every stored image becomes a non-add tile holding its relative "path"; onBindData
        // prefixes BASE_IMAGE_URL when showing it.
        for(int i=0;i<piclist.size();i++){
            String imagepath=((JSONObject) piclist.get(i)).getString("path").toString();
            ImageModel m = new ImageModel();
            m.setUrl(imagepath);
            m.setIsAdd(false);
            alist.add(m);
        }

        // Appended after the loop so the add tile is always last; for example, two stored photos
        // give alist = [photo, photo, add] with size 3.
        ImageModel m = new ImageModel();
        m.setIsAdd(true);
        alist.add(m);

        if(alist!=null&&alist.size()>0){
            recyclerView.setDataSource(alist);
        }
    }

    /**
     * 选品牌--品牌选择界面
     * @param view
     */
    @Event(value = R.id.batterysale_add_brand)
    private void setBatterysale_add_brand(View view) {
        // The picked brand returns through onActivityResult with type "CarBrand".
        startActivityForResult(UsedCarBrand.class,"品牌", null);
    }

    /**
     * 扫描二维码
     * @param view
     */
    @Event(value = R.id.batterysale_add_scan)
    private void scaning(View view) {
        Bundle bundle = new Bundle();
        // The "batterycar" type goes to the shared scanner; its result comes back as the
        // "scanrestul" extra.
        bundle.putString("type", "batterycar");
        startActivityForResult(CommonScanActivity.class, "扫一扫", bundle);
    }
    

    /**
     * 电池车销售信息提交
     * @param view
     */
    @Event(value = R.id.batterysale_add_commit)
    private void setBatterysale_add_commit(View view) {
        // Checks run top to bottom and stop at the first failure with a toast, so the user sees
        // one problem at a time.
        String number=batterysale_add_scan.getText().toString().trim();
        if(StringUtils.isEmpty(number)){
            showCustomToast("二维码不可为空");
            return;
        }
        String buyName=batterysale_add_name.getText().toString().trim();//买主名字
        if(StringUtils.isEmpty(buyName)){
            showCustomToast("请输入姓名");
            return;
        }
        if(buyName.length()>20){
            showCustomToast("最多可以输入20个字符的姓名");
            return;
        }

        if (EmojiUtils.containsEmoji(buyName)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }
        String buyID=batterysale_add_Id.getText().toString().trim();
        if (StringUtils.isEmpty(buyID)) {
            showCustomToast("请输入身份证号");
            return;
        }
        if (EmojiUtils.containsEmoji(buyID)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }
        // If IDCardUtils throws, the exception is ignored and validation continues as though the
        // number had passed.
        try {
        if (!IDCardUtils.isIDCard(buyID)) {
            showCustomToast("身份证格式不正确");
            return;
        }}catch (Exception e){

        }

        String buyPhone=batterysale_add_phone.getText().toString().trim(); //买主电话
        if(StringUtils.isEmpty(buyPhone)){
            showCustomToast("请输入联系电话");
            return;
        }
        // A number is accepted if either the raw text passes isPhone or the gettel form passes
        // isMobileNO, so landlines and mobiles both get through.
        if (!PhoneUtils.isPhone(buyPhone) && !PhoneUtils.isMobileNO(ValueUtils.gettel(buyPhone))) {
            showCustomToast("联系电话格式不正确");
            return;
        }

        String numberkey=batterysale_add_num.getText().toString().trim();
        if(StringUtils.isEmpty(numberkey)){
            showCustomToast("请输入车架号");
            return;
        }
        if (EmojiUtils.containsEmoji(numberkey)) {
            showCustomToast("车架号不允许有表情，请重新输入");
            return;
        }
        // The character check comes before the length cap, so an 18-character frame number with
        // symbols reports the character message first.
        if (!CarNumberUtil.isCarjao(numberkey)){
            showCustomToast("车架号包含数字和字母，请重新输入");
            return;
        }
        if(numberkey.length()>17){
            showCustomToast("车架号最多输入17位！");
            return;
        }
        String  carbrand=batterysale_add_brand.getText().toString().trim();
        if(StringUtils.isEmpty(carbrand)){
            showCustomToast("请选择车品牌");
            return;
        }
        String carxinghao=batterysale_add_typenum.getText().toString().trim();
        if(StringUtils.isEmpty(carxinghao)){
            showCustomToast("请输入型号");
            return;
        }
        String car_count = batterysale_add_value.getText().toString().trim(); //车金额
         if (StringUtils.isEmpty(car_count)) {
             showCustomToast("请输入车价值");
             return;
         }
        // The same getValue result is length-checked here and sent as "value" below, so what is
        // checked and what is sent cannot differ.
        if (ValueUtils.getValue(car_count).length() > 10) {
            showCustomToast("价格超出最大值，请重新输入");
            return;
        }

        // The add tile always counts as one entry, so size 1 means no photos: [add] is rejected,
        // while [photo, add] passes.
        if (alist == null || alist.size() <= 1) {
            showCustomToast("请上传至少一张可疑照片,最多上传3张");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("frameNum", numberkey);
        params.addBodyParameter("model", carxinghao);
        params.addBodyParameter("brand", carbrand);
        params.addBodyParameter("value",ValueUtils.getValue(car_count));
        params.addBodyParameter("buyerId", buyID);
        params.addBodyParameter("buyerName",buyName);
        params.addBodyParameter("buyerTel", buyPhone);
        params.addBodyParameter("qrcode", number);
        // The images parameter is built from the whole alist, add tile included.
        params.addBodyParameter("images", ImageUtil.getImages(alist));
        HttpUtil.post(this, UrlConfig.BATTERYCAR_SALE_MODIFY, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Success closes the screen; a failed post leaves the form as it is, so it can be
                // sent again.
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
        // Inflated without a parent, so the item layout's own root layout parameters are not
        // applied here.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int index) {

        // index is captured when the tile is bound, so the click listeners below act on that
        // position, not on the tile's current one.
        final ImageModel m = alist.get(index);
        MyViewHolder hodle = (MyViewHolder) baseViewHolder;
        if (m.isAdd()) {
            // Only the delete icon is hidden on the add tile; its delete listener is still
            // attached.
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
            hodle.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    which = index;
                    addImg("");
                }
            });
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the bound index and rebinds the whole list, so remaining tiles
                    // get fresh indexes.
                    alist.remove(index);
                    recyclerView.setDataSource(alist);
                }
            });
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + m.getUrl());

            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alist.remove(index);
                    recyclerView.setDataSource(alist);
                }
            });

        }
        // Set after the branch, this listener replaces the one from the add-tile branch, so any
        // tile tap sets which, sets position to 1 and passes that tile's url.
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which = index;
                position = 1;
                addImg(m.getUrl());
            }
        });
    }

    /**
     * Holds the picture and delete icons; its own onClick and onLongClick do nothing, because taps
     * are handled by listeners set in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Opens the shared picture dialog with the tile's url; a taken photo's path comes back through
     * takeSuccess.
     */
    public void addImg(String url) {
        FileUtil.showSelectDialog(BatterycarSaleModifyActivity.this,url);
    }



    @Override
    public void takeSuccess(String imagePath) {
        // The base class runs first with the same path, before the cap check below.
        super.takeSuccess(imagePath);

        // When position is 1, adding a new photo goes ahead only while alist has at most three
        // entries, the add tile included; replacing an existing photo always goes ahead. Any other
        // value of position lets it through.
        if (position == 0||position!=1||alist.size()<=3||which != alist.size() - 1) {
            // Reached, for example, when replacing photo 0 in [photo, photo, photo, add]: which 0
            // is not alist.size() - 1 (3), so the upload proceeds.
            File file = new File(imagePath);
            upPic(file);
        } else {
            // Shown, for example, when the add tile (which 3) was tapped in [photo, photo, photo,
            // add], size 4.
            showCustomToast("照片最多可上传3张");
        }
    }

    public void upPic(File file) {
        // The size is compared in whole kilobytes, so anything from 2 MB up is refused.
        long filesize = file.length()/1024;
        // A 2,097,151-byte file gives 2047 KB and is accepted, while 2,097,152 bytes gives 2048
        // and is refused.
        if(filesize>=2*1024){
            showCustomToast("请上传小于2M的图片");
        }else{
        EGRequestParams param = new EGRequestParams();
        // The file goes up uncompressed, and the server's reply text is used directly as the
        // stored image path.
        param.addBodyParameter("fileName",file);
        param.addBodyParameter("isCompress","false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                if (target == null) {
                    ImageModel m = new ImageModel();
                    m.setUrl(result);
                    m.setIsAdd(false);
                    // Inserted at alist.size() - 1 so the add tile stays last; [photo, add]
                    // becomes [photo, new, add].
                    alist.add(alist.size() - 1, m);
                    recyclerView.setDataSource(alist);
                } else {
                    // Updates the captured model in place, so a replaced photo keeps its slot even
                    // if other tiles moved during the upload.
                    target.setUrl(result);
                    recyclerView.setDataSource(alist);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    } }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Brand and scan results come back in the same extras and are handled independently, so
        // one result never clears the other field.
        if (resultCode == RESULT_OK && null != data) {
            final Bundle bundle = data.getExtras();
            // Cancelled results and results without extras leave both brand and QR code unchanged.
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("CarBrand".equals(type)) {
                    batterysale_add_brand.setText(bundle.getString("brandname"));
                    carbra = bundle.getString("id");
                }
                String scanrestul = bundle.getString("scanrestul");
                if (scanrestul != null) {
                    batterysale_add_scan.setText(scanrestul);
                }
            }
        }
    }
}
