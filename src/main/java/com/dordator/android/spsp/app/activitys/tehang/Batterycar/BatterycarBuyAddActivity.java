/*
 * Collects an electric-vehicle purchase record (seller identity, vehicle details, price, an
 * optional suspicion note and up to three photos), validates it and posts it to
 * UrlConfig.BATTERYCAR_BUY_ADD. Photos live in list, whose last entry is an add placeholder.
 * onBindData renders the cells, a tap stores the cell in which and sets position to 1, and
 * takeSuccess hands the chosen file to upPic, whose response fills the placeholder (appending a
 * new one) or replaces the tapped photo. With position 0 the uploaded ID-card image url goes to
 * getORC instead, which fills the name and ID fields. The brand comes back from BatteryBrand
 * through onActivityResult.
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
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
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
 * 描述： 收购电动车添加
 */
@ContentView(R.layout.activity_batterybuy_add)
public class BatterycarBuyAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {


    @ViewInject(R.id.batterybuy_add_typenum)//型号
     private EditText batterybuy_add_typenum;
    @ViewInject(R.id.batterybuy_add_num)//车架号
     private EditText batterybuy_add_num;
    @ViewInject(R.id.batterybuy_add_brand)//品牌
     private TextView batterybuy_add_brand;

    @ViewInject(R.id.batterybuy_add_value)//交易价额
     private EditText batterybuy_add_value;

    @ViewInject(R.id.batterybuy_add_Id)//身份证号
     private EditText batterybuy_add_Id;

    @ViewInject(R.id.batterybuy_add_name)//姓名
    private EditText batterybuy_add_name;

    @ViewInject(R.id.batterybuy_add_phone)//联系电话
     private EditText batterybuy_add_phone;

    /**
     * Shown only while isdes is "1", and only then is its note checked on commit.
     */
    @ViewInject(R.id.batterybuy_add_lldes)//可疑说明
     private LinearLayout batterybuy_add_lldes;

    @ViewInject(R.id.batterybuy_add_des)//可疑说明
     private EditText batterybuy_add_des;


    @ViewInject(R.id.batterybuy_add_commit)//提交申请
     private Button batterybuy_add_commit;

    @ViewInject(R.id.batterybuy_add_recyclerview)//照片列表
     private RecyclerView recyclerView;

    @Override
    protected void init() {
        // Enterprise id and type come from the caller's extras; without extras both fields stay
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
        }

        // Starts as not suspicious, the same state the "no" button sets.
        isdes = "2";
        // Starts with one add placeholder as the only entry; upPic keeps a placeholder at the end
        // by appending a fresh one each time it fills the current one.
        list = new ArrayList<ImageModel> ();
        ImageModel model = new ImageModel ();
        model.setIsAdd (true);
        list.add (model);
        recyclerView.setDataSource (list);
        // Three-column grid; setDelegate makes this activity supply the cells through
        // getItemViewHolder and onBindData.
        recyclerView.getRecyclerView ().setLayoutManager (new FullyGridLayoutManager (this, 3));
        recyclerView.setDelegate (this);


        //动态监听（TextWather监听输入框）

        batterybuy_add_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入金额时自动添加千分位“,”

                if(!ValueUtils.touzi_ed_values22.equals(batterybuy_add_value.getText().toString().trim().replaceAll(",",""))){
                    // Rewrites the field with ValueUtils.addComma applied to the comma-stripped
                    // text and moves the cursor to the end. setText fires this watcher again, and
                    // the comparison with ValueUtils.touzi_ed_values22 above is the only condition
                    // here that skips the rewrite.
                    batterybuy_add_value.setText( ValueUtils.addComma(batterybuy_add_value.getText().toString().trim().replaceAll(",",""), batterybuy_add_value));
                    batterybuy_add_value.setSelection(ValueUtils.addComma(batterybuy_add_value.getText().toString().trim().replaceAll(",",""), batterybuy_add_value).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 0 for the ID-card shot (also the default), 1 after a photo cell is tapped; takeSuccess and
     * the upload callback both branch on it.
     */
    private int position;
    /**
     * Index of the tapped photo cell. upPic uses it, before the upload starts, to tell the
     * placeholder from an existing photo.
     */
    private int which;
    /**
     * Brand id from the brand picker; this id, not the displayed name, is sent as "brand".
     */
    private String carbra;
    /**
     * "1" marks the purchase as suspicious and "2" as not; it is sent as isSuspicious.
     */
    private String isdes;

    private String enterpriseRefId;//上一个页面传过来的收购二手车企业的ID

    private String enterprisetypeName;//上一个页面传过来的收购二手车企业的类型

    private String scanrestult;

    /**
     * Opens BatteryBrand for a result; onActivityResult reads the brand from it only when its type
     * is "CarBrand".
     */
    @Event(R.id.batterysale_add_brand)
    private void setBatterysale_add_brand(View view) {
        startActivityForResult (BatteryBrand.class,"品牌",null);

    }

    /**
     * Switches between the two suspicion states and shows or hides the note box; hiding it keeps
     * any typed note, which commit still sends.
     */
    @Event(R.id.batterybuy_add_desno)
    private void setBatterybuy_add_desno(View view) {
        isdes = "2";
        batterybuy_add_lldes.setVisibility (View.GONE);
    }

    @Event(R.id.batterybuy_add_desyes)
    private void setBatterybuy_add_desyes(View view) {
        isdes = "1";
        batterybuy_add_lldes.setVisibility (View.VISIBLE);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast, so nothing
     * is posted until every check passes; the screen closes only from the success callback.
     */
    @Event(R.id.batterybuy_add_commit)
    private void setBatterybuy_add_commit(View view) {

        //身份证号   注意：必须填写正确身份证号
        String bid = batterybuy_add_Id.getText ().toString ().trim ();
        if(StringUtils.isEmpty(bid)){
            showCustomToast("请输入身份证号");
            return;
        }else if (EmojiUtils.containsEmoji(bid)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }else {
            try {
                if(!IDCardUtils.isIDCard (bid)){
                    showCustomToast("身份证格式不正确");
                    return;
                }
            } catch (Exception e) {

            }
        }

        //姓名   注意：必须填写姓名且长度限制
        String bname = batterybuy_add_name.getText ().toString ().trim ();

        if(StringUtils.isEmpty(bname)){
            showCustomToast("请输入姓名");
            return;
        }else if(bname.length ()>20){
            showCustomToast("最多可以输入20个字符的姓名");
            return;
        }else if (EmojiUtils.containsEmoji(bname)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }

        //联系电话   注意：必须为正确的联系电话格式
        String bphone = batterybuy_add_phone.getText ().toString ().trim ();
        if(StringUtils.isEmpty(bphone)){
            showCustomToast("请输入联系电话");
            return;
        }else {
            // Accepted when the number, after ValueUtils.gettel, passes either the landline check
            // or the mobile check.
            if(!PhoneUtils.isPhone (ValueUtils.gettel (bphone))&&!PhoneUtils.isMobileNO (ValueUtils.gettel (bphone))){
                showCustomToast("联系电话格式不正确");
                return;
            }
        }

        //车架号   注意：必须填写车架号且长度限制
        String cnum = batterybuy_add_num.getText ().toString ().trim ();

        if(StringUtils.isEmpty(cnum)){
            showCustomToast("请输入车架号");
            return;
        }else if (EmojiUtils.containsEmoji(cnum)) {
            showCustomToast("车架号不允许有表情，请重新输入");
            return;
        }else if(cnum.length ()>17){
            showCustomToast("请输入小于等于17位数字和字母的车架号");
            return;
        }else if(!CarNumberUtil.isCarjao (cnum)){
            showCustomToast("车架号应支持数字和字母，请重新输入");
            return;
        }

        //品牌
        String cbrand =batterybuy_add_brand.getText ().toString ().trim ();

        // Only the displayed name is checked here; the request below sends carbra, the id stored
        // by onActivityResult.
        if(StringUtils.isEmpty(cbrand)){
            showCustomToast("请选择车品牌");
            return;
        }

        //型号
        String ctype =batterybuy_add_typenum.getText ().toString ().trim ();
        if(StringUtils.isEmpty(ctype)){
            showCustomToast("请输入型号");
            return;
        }

        //交易价格
        String cvalue =batterybuy_add_value.getText ().toString ().trim ();
        if(StringUtils.isEmpty(cvalue)){
            showCustomToast("请输入交易价格");
            return;
        }else if(!ValueUtils.isValue (ValueUtils.spl (cvalue))){
            showCustomToast("交易价格的整数位最多输入10位，小数位最多两位,不可为负数!");
            return;
        }


        //可疑描述
        String des = batterybuy_add_des.getText().toString().trim();

        // The note is required and capped at 200 characters only when isdes is "1"; with "2" it is
        // neither checked nor cleared.
        if(isdes.equals("1")){
            if(StringUtils.isEmpty(des)){
                showCustomToast("可疑说明不可为空！");
                return;
            }
            if(des.length()>200){
                showCustomToast("可疑说明最多输入200字符");
                return;
            }
        }


        //图片
        if(list.size()<=1){
            // A size of 1 means only the add placeholder is present: [placeholder] is refused,
            // while [photo, placeholder] passes.
            showCustomToast("请上传至少一张照片,最多上传3张！");
            return;
        }


        final EGRequestParams params = new EGRequestParams ();

        params.addBodyParameter("frameNum",cnum);
        params.addBodyParameter("model",ctype);
        params.addBodyParameter("brand",carbra);
        params.addBodyParameter("value",ValueUtils.getValue (cvalue));
        params.addBodyParameter("sellerId",bid);
        params.addBodyParameter("sellerName",bname);
        params.addBodyParameter("sellerTel",bphone);
        params.addBodyParameter("isSuspicious",isdes);
        params.addBodyParameter("suspiciousRemarks",des);
        // getImages receives the whole list, placeholder included.
        params.addBodyParameter("images", ImageUtil.getImages(list));
        params.addBodyParameter("enterpriseRefId",enterpriseRefId);//参数从上一个页面传过来的对象里取得ID




        HttpUtil.post(this, UrlConfig.BATTERYCAR_BUY_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess ("提交成功");
                finish ();

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent and attachToRoot false, so the item layout's root layout
        // params are not resolved against the grid.
        View itemview = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        MyViewHolder vh = new MyViewHolder(itemview);
        return vh;
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int index) {
        final ImageModel model =list.get(index);
        MyViewHolder hodle = (MyViewHolder) holder;
        // The placeholder cell keeps its delete icon's space but hides it, so only real photos can
        // be removed.
        if(model.isAdd ()){
            hodle.delete.setVisibility (View.INVISIBLE);
            hodle.addico.setImageResource (R.drawable.addpic);
        }else {
            hodle.delete.setVisibility (View.VISIBLE);
            hodle.delete.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the index captured when this cell was bound, then
                    // rebinds the whole grid through setDataSource.
                    list.remove(index);
                    recyclerView.setDataSource (list);
                }
            });
            ImageUtil.ShowIamge (hodle.addico,UrlConfig.BASE_IMAGE_URL+model.getUrl ());
        }
        hodle.addico.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped cell and switches to photo mode before the picker opens;
                // takeSuccess and upPic read both fields later.
                which = index;
                position =1;
                addImage(model.getUrl ());
            }
        });

    }
    public void addImage(String imagepath){
        //进行弹窗选择添加图片
        FileUtil.showSelectDialog (this,imagepath);
    }
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess (imagePath);
       // Every path uploads the file except one: in photo mode, tapping the placeholder when the
       // list already holds four entries. Example: [p, p, placeholder] has size 3, so a third
       // photo is accepted and the list becomes [p, p, p, placeholder]. A later tap on that
       // placeholder (which 3, size 4) is refused, while tapping photo 0 still replaces it.
       if(position == 0){
           //当前是身份证识别
           File mFile = new File(imagePath);
           upPic (mFile);

       }else if(position == 1){
           //当前是上传车的照片
           if(list.size ()<=3||which != list.size ()-1){
               File mFile = new File(imagePath);
               upPic (mFile);
           }else {
               showCustomToast ("照片最多可上传3张");
           }

       }else {
           File mFile = new File(imagePath);
           upPic (mFile);
       }
    }

    private List<ImageModel> list;
    /**
     * Holds the photo or add icon and the delete badge of one grid cell; its own click handlers do
     * nothing, since clicks are wired in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder
    {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View view)
        {
            super(view);
            addico = (ImageView) view.findViewById(R.id.addico);
            delete = (ImageView) view.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public void upPic(File file){
        long file_size = file.length()/1024;
        // The size is compared in whole kilobytes, so anything from 2 MB up is refused.
        if(file_size>=2*1024){
            showCustomToast("请上传小于2M的图片");
            return;
        }


        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", file);
        param.addBodyParameter("isCompress","false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // position is read when the response arrives, not when the upload began, so a cell
                // tap or ID-card shot in between changes which branch runs.
                if(position == 0){
                    //当前是身份证识别
                    getORC(result);
                }else {
                    //当前是上传车的照片
                    if(target == null){
                        //当前点击的是最后一项
                        list.get(list.size ()-1).setUrl (result);
                        // The placeholder becomes a photo carrying the returned url, and a new
                        // placeholder is appended, so the list grows by one.
                        list.get(list.size ()-1).setIsAdd (false);
                        ImageModel model = new ImageModel ();
                        model.setIsAdd (true);
                        list.add (model);
                        recyclerView.setDataSource (list);
                    }else {
                        // Replaces the url of the photo taken before the upload; the list size
                        // stays the same.
                        target.setUrl (result);
                        recyclerView.setDataSource (list);
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, or one without extras, leaves the brand as it was.
        if(resultCode == RESULT_OK){
            if(data!=null){
                Bundle bundle = data.getExtras();
                if(bundle!=null){
                    String type = bundle.getString("type");
                    // Only "CarBrand" results are used; the displayed name and the id sent on
                    // commit are set together.
                    if("CarBrand".equals(type)){//车辆型号 获取的是车辆品牌
                        batterybuy_add_brand.setText (bundle.getString ("brandname"));
                        carbra = bundle.getString ("id");
                    }

                }

            }

        }
    }

    @Event(R.id.batterybuy_add_sfz)
    private void onSfz(View view){
        // ID-card mode: the next takeSuccess uploads the shot, and upPic passes the returned url
        // to getORC.
        position =0;
        //拍摄身份证进行识别
        takePic ();
    }


    /**
     * url is the upload response string exactly as upPic received it.
     */
    private void getORC(String url){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter ("imgURL",url);
        para.addBodyParameter ("appId","YOUR_APP_ID");


        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject (result);
                JSONObject message =  object.getJSONObject ("message");
                if(message!=null){
                    // A message.status of 2 counts as recognised. Any other status shows a retry
                    // toast, and a response with no message object is ignored without a toast.
                    if(message.getIntValue ("status")==2){
                        //识别成功 输入的身份证照片
                       JSONArray cardsinfo =  object.getJSONArray ("cardsinfo");
                        if(cardsinfo!=null){
                            // Only the first card entry is read; its items are matched by their
                            // desc label, filling the name from "姓名" and the ID number from
                            // "公民身份号码", and a field with no match keeps its text.
                            JSONArray items =  ((JSONObject)cardsinfo.get(0)).getJSONArray ("items");
                            if(items!=null){
                                for (int i = 0; i < items.size (); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    if("姓名".equals(jb.getString ("desc"))){
                                        batterybuy_add_name.setText (jb.getString ("content"));
                                    }
                                    if("公民身份号码".equals(jb.getString ("desc"))){
                                        batterybuy_add_Id.setText (jb.getString ("content"));
                                    }
                                }
                            }
                        }
                    }else {
                        showCustomToast ("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
