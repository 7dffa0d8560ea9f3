/*
 * Collects a vehicle's details in a form, validates them and posts them either as a new car or as
 * an edit of an existing one. When the launching intent carries an "id", init loads that car's
 * record into the fields, and onSave then sends a modify request with that id; otherwise it sends
 * an add request. Picks of plate type, usage nature, brand and area come back through
 * onActivityResult into fields that onSave reads alongside the text views. Photos live in list,
 * whose last entry is kept as a placeholder "add" tile; the grid callbacks render it, takeSuccess
 * and upFile turn it into an uploaded image, and onSave counts photos from its size.
 */
package com.dordator.android.spsp.app.activitys.MyCar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.CarTypeActivity;
import com.dordator.android.spsp.app.activitys.Comm.CarUseTypeActivity;
import com.dordator.android.spsp.app.activitys.tehang.usedcar.UsedCarBrand;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.widget.KeybordView;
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
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_my_car_add)
public class MyCarAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {

    /**
     * Server id of the car being edited. When it is null or empty, init skips getData and onSave
     * uses the add URL without an "id" parameter.
     */
    private String id;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Backing data for the photo grid: uploaded or loaded images first, then one entry with isAdd
     * true as the last item, so size minus one is the photo count.
     */
    private List<ImageModel> list;

    String path;

    private String sArea;
    /**
     * Area code from the area picker or from the loaded record's address. It is sent as
     * addressCode inside the address JSON on save.
     */
    private String areaId;
    private String prov;
    private String city;

    /**
     * Plate-type value, taken from the loaded record's plateType or from the picker's "value"
     * extra, and posted as plateType.
     */
    private String carCategoryRefId;
    /**
     * Brand id, taken from the loaded record or from the brand picker's "id" extra, and posted as
     * brand without any check.
     */
    private String brandId;

    KeybordView txtKey;
    @ViewInject(R.id.et_chepai)
    private EditText et_chepai;

    @ViewInject(R.id.tv_car_type)
    private TextView tv_car_type;

    @ViewInject(R.id.et_car_jia_number)
    private EditText et_car_jia_number;

    @ViewInject(R.id.et_car_pinpai)
    private TextView et_car_pinpai;

    @ViewInject(R.id.et_car_fadongji_number)
    private EditText et_car_fadongji_number;

    @ViewInject(R.id.my_cars_address)
    private TextView my_cars_address;

    @ViewInject(R.id.et_address)
    private TextView et_address;

    @ViewInject(R.id.et_dangan_number)
    private EditText et_dangan_number;

    /**
     * Bottom sheet holding the custom plate keyboard. It is rebuilt each time it opens, and txtKey
     * is rebound to the new view.
     */
    private BottomSheetDialog shenheDialog;

    @ViewInject(R.id.tv_fazheng_date)
    private TextView tv_fazheng_date;//发证时间

    @ViewInject(R.id.tv_register_date)
    private TextView tv_register_date;//注册日期

    private Dialog dialog1 = null;
    private Dialog dialog2 = null;

    /**
     * Created once, when the activity is constructed. Both date pickers open at this date, not at
     * the date already shown in their text view.
     */
    private Calendar calendar = Calendar.getInstance();

    @ViewInject(R.id.tv_user_type)
    private TextView tv_user_type;

    /**
     * Usage-nature code. 0 means none chosen, and onSave then leaves out "nature". getData maps
     * codes 1 to 3 to labels.
     */
    private int carUseType=0;

    @Override
    protected void init() {

        // A fresh add may launch with no extras, so id then stays null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        // The list starts with only the placeholder, so the grid shows an add tile before any
        // photo exists.
        list= new ArrayList<>();
        ImageModel addmodel = new ImageModel();
        addmodel.setIsAdd(true);
        list.add(addmodel);

        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        recyclerView.setDelegate(this);

        // Only an edit loads existing data. The load is asynchronous and fills the fields when the
        // response arrives.
        if(!StringUtils.isEmpty(id))
        {
            getData();
        }

        initEvent();

    }

    private void initEvent() {

        // The listener returns true, which consumes every touch. The plate field's own touch
        // handling, including focus and the system keyboard, therefore never runs, and input comes
        // only through the custom keyboard sheet.
        et_chepai.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // One gesture sends several touch events. The isShowing check stops each of them
                // from opening another sheet while one is visible.
                if (shenheDialog == null || !shenheDialog.isShowing()) {
                    shenheDialog = new BottomSheetDialog(MyCarAddActivity.this, R.style.Material_App_BottomSheetDialog);
                    shenheDialog.clearBg();
                    View view = LayoutInflater.from(MyCarAddActivity.this).inflate(R.layout.layout_car_keybord, null);
                    txtKey = (KeybordView) view.findViewById(R.id.txtKey);
                    txtKey.setEditText(et_chepai);
                    txtKey.setOkListener(new KeybordView.onOkListener() {
                        @Override
                        public void onOk() {
                            shenheDialog.dismiss();
                        }
                    });
                    txtKey.setEditText(et_chepai);
                    shenheDialog.contentView(view).show();
                }
                return true;
            }
        });

    }

    @Event(R.id.my_cars_address)
    private void address(View v) {
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    private void getData() {
        EGRequestParams paras = new EGRequestParams();
        paras.addBodyParameter("id", id);
        // Posts the id to the detail URL. On success each view and id field is filled from the
        // response's "model" object, and the photo list from "imageList".
        HttpUtil.post(MyCarAddActivity.this, UrlConfig.CAR_DETAIL, paras, new HttpUtil.Ok() {
            @Override
            public void success(String content) {
                JSONObject data = JSON.parseObject(content);
                JSONObject model=data.getJSONObject("model");
                //车牌
                et_chepai.setText(Helper.value(model.getString("carNum"),""));

                //车辆类型
                carCategoryRefId=Helper.value(model.getString("plateType"),"");
                tv_car_type.setText(Helper.value(model.getString("plateTypeName"),""));

                //车架号
                et_car_jia_number.setText(Helper.value(model.getString("carCode"),""));

                //品牌
                brandId=Helper.value(model.getString("brand"),"");
                et_car_pinpai.setText(Helper.value(model.getString("brandName"),""));

                //发动机号
                et_car_fadongji_number.setText(Helper.value(model.getString("engineCode"),""));

                //地区
                String address = model.getString("address");
                // The address is stored as a JSON string inside the model and parsed into
                // AddressModel. When it is empty, the area fields keep their current values.
                if(!StringUtils.isEmpty(address))
                {
                    AddressModel addressModel = JSON.parseObject(address, AddressModel.class);
                    if(addressModel!=null)
                    {
                        areaId=Helper.value(addressModel.getAddressCode(),"");
                        my_cars_address.setText(Helper.value(ValueUtils.spl(addressModel.getAddressName()),""));
                        et_address.setText(Helper.value(ValueUtils.getValue(addressModel.getAddressDetail()),""));
                    }
                }

                //车辆使用性质
                carUseType=model.getIntValue("nature");
                // Codes other than 1 to 3 leave the label unchanged, but carUseType still holds
                // them. A missing "nature" gives 0 through getIntValue.
                switch (carUseType){
                    case 1:
                        tv_user_type.setText("公路客运");
                        break;
                    case 2:
                        tv_user_type.setText("非营运");
                        break;
                    case 3:
                        tv_user_type.setText("货运");
                        break;
                }

                //档案编号
                et_dangan_number.setText(Helper.value(model.getString("fileNum"),""));

                //注册日期
                long regTime=model.getLongValue("regDate");
                // Dates arrive as long timestamps. A missing value reads as 0, and the view is
                // then left blank.
                if(regTime>0)
                {
                    tv_register_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd",regTime));
                }

                //发证日期
                long fazTime=model.getLongValue("releaseDate");
                if(fazTime>0)
                {
                    tv_fazheng_date.setText(TimerHelper.getFromatDate("yyyy-MM-dd",fazTime));
                }

                JSONArray array = data.getJSONArray("imageList");
                // The list is rebuilt only when at least one image comes back; otherwise the
                // initial placeholder stays. For example, two server images give [img, img, add],
                // size 3.
                if(array!=null&&array.size()>0)
                {
                    list.clear();
                    for(int i=0;i<array.size();i++)
                    {
                       JSONObject object = (JSONObject) array.get(i);
                       ImageModel pic=new ImageModel();
                       pic.setUrl(object.getString("path"));
                       pic.setIsAdd(false);
                       list.add(pic);
                    }

                    ImageModel pic=new ImageModel();
                    pic.setIsAdd(true);
                    list.add(pic);
                    recyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String content) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {

        MyViewHolder holder = (MyViewHolder) baseViewHolder;

        ImageModel imageModel = list.get(position);
        // The placeholder shows the add icon, hides the delete icon and opens the picture
        // selection dialog on click. A real image loads from BASE_IMAGE_URL plus its stored path,
        // shows the delete icon and disables clicks on the image itself.
        if (imageModel.isAdd()) {
            holder.addico.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.addico.setEnabled(true);
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPic("");
                }
            });
        } else {
            ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + imageModel.getUrl());
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this row was bound, then
                    // resets the data source so the grid redraws.
                    list.remove(position);
                    recyclerView.setDataSource(list);
                }
            });
            holder.addico.setEnabled(false);
        }
    }

    private void addPic(String bxmg) {
        FileUtil.showSelectDialog(this, bxmg);
    }

    /**
     * Clicks are wired per view in onBindData, so the holder's own click callbacks do nothing.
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

    @Event(R.id.tv_register_date)
    private void onRegister(View view) {
        DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. Nothing is zero-padded: month
                // index 2 and day 5 give "-3-5", unlike the "yyyy-MM-dd" form written by getData.
                tv_register_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                tv_register_date.setTextColor(Color.parseColor("#333333"));
            }
        };
        dialog1 = new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();//弹出的日历控件为android自带的
    }

    @Event(R.id.tv_fazheng_date)
    private void onFazheng(View view) {

        DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Same formatting as the registration picker: the zero-based month gets +1 and no
                // padding is added.
                tv_fazheng_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                tv_fazheng_date.setTextColor(Color.parseColor("#333333"));
            }
        };
        dialog2 = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog2.show();//弹出的日历控件为android自带的
    }

    @Event(R.id.et_car_pinpai)
    private void brand(View view) {
        startActivityForResult(UsedCarBrand.class, "品牌型号", null);
    }

    @Event(R.id.tv_car_type)
    private void onCarType(View v) {
        startActivityForResult(CarTypeActivity.class, "车牌类型", null);
    }

    @Event(R.id.tv_user_type)
    private void onCarUse(View v) {
        startActivityForResult(CarUseTypeActivity.class, "使用性质", null);
    }

    @Event(R.id.save)
    private void onSave(View v) {

        // Checks run in order. The first failure shows a toast and returns, so nothing is sent.
        String carNum = et_chepai.getText().toString().trim();
        if(StringUtils.isEmpty(carNum))
        {
            showCustomToast("请输入车牌号码！");
            return;
        }

        if(!CarNumberUtil.isCar(carNum)){
            showCustomToast("您输入的车牌号码格式不正确！");
            return;
        }

        String typeName = tv_car_type.getText().toString().trim();
        if(StringUtils.isEmpty(typeName))
        {
            showCustomToast("请选择车辆类型！");
            return;
        }

        // Brand text is read but not validated. Any brandId, even null, is posted.
        String carPinpai = et_car_pinpai.getText().toString().trim();

        String carJiaNo = et_car_jia_number.getText().toString().trim();
        if(StringUtils.isEmpty(carJiaNo))
        {
            showCustomToast("请输入车架号！");
            return;
        }
        if(!StringUtils.isLetterDigit(carJiaNo))
        {
            showCustomToast("车架号必须为数字和字母组合");
            return;
        }

        // After the letters-and-digits check, the frame number must be exactly 17 characters, so a
        // 16- or 18-character value is rejected.
        if(carJiaNo.length()!=17)
        {
            showCustomToast("车架号只能为17位字符，请重新输入");
            return;
        }

        // The size includes the placeholder, so a size of 1 means no photo has been added.
        if(list.size()<=1)
        {
            showCustomToast("请至少上传一张照片，最多三张！");
            return;
        }

        String carFaDongNo = et_car_fadongji_number.getText().toString().trim();

        String address2 = my_cars_address.getText().toString().trim();
        if (address2.length() > 100){
        }

        // The 80-character limit on the detail address applies only when both the area and the
        // detail are filled in. A detail with no area chosen passes at any length.
        String address = et_address.getText().toString().trim();
        if(!StringUtils.isEmpty(address2) && !StringUtils.isEmpty(address))
        {
            if(address.length()>80) {
                showCustomToast("请输入80字符以内的详细地址");
                return;
            }
        }

        // fazhengDate holds the registration-date text and registerDate the issue-date text,
        // matching the regDate and releaseDate parameters sent below.
        String fazhengDate = tv_register_date.getText().toString();//注册日期
        String registerDate = tv_fazheng_date.getText().toString();//发证日期

        // When both dates are set, a registration date later than the issue date is refused. Equal
        // dates pass.
        if(!StringUtils.isEmpty(fazhengDate) && !StringUtils.isEmpty(registerDate)){
            //判断注册日期不能大于发证日期
            long fzTime=TimerHelper.getStringToDate(fazhengDate);
            long regTime=TimerHelper.getStringToDate(registerDate);
            if(fzTime>regTime)
            {
                showCustomToast("注册时间不能大于发证时间！");
                return;
            }
        }

        String dangan = et_dangan_number.getText().toString().trim();
        // The archive number is only limited in length. Empty passes and is then not sent.
        if(dangan.length() > 50){
            showCustomToast("档案编号超出50个字符，请重新输入");
            return;
        }

        String url="";
        EGRequestParams paras=new EGRequestParams();
        // An empty id means add. Otherwise the modify URL is used and the id is sent along.
        if(StringUtils.isEmpty(id)) {
            //新增
            url=UrlConfig.CAR_ADD;
        }else{
            //修改
            url=UrlConfig.CAR_MODIFY;
            paras.addBodyParameter("id",id);
        }
        //车牌号码
        paras.addBodyParameter("carNum",carNum);

        //车牌type
        paras.addBodyParameter("plateType", carCategoryRefId);
        //车架号
        paras.addBodyParameter("carCode", carJiaNo);
        //品牌
        paras.addBodyParameter("brand", brandId);

        // The optional fields (engine number, nature, archive number, both dates) are sent only
        // when they have a value.
        if(!StringUtils.isEmpty(carFaDongNo)){
            //发动机号
            paras.addBodyParameter("engineCode", carFaDongNo);
        }

        //地址
        JSONObject addressJson = new JSONObject();
        // The address JSON is always sent with name, code and detail, even when these are empty.
        // areaId may be null if no area was picked or loaded.
        addressJson.put("addressName",address2);
        addressJson.put("addressCode",areaId);
        addressJson.put("addressDetail",address);
        paras.addBodyParameter("address", addressJson.toJSONString());

        if(carUseType>0) {
            //车辆性质
            paras.addBodyParameter("nature", carUseType + "");
        }

        if(!StringUtils.isEmpty(dangan)){
            //档案编号
            paras.addBodyParameter("fileNum",dangan);
        }

        if(!StringUtils.isEmpty(fazhengDate)){
            //注册日期
            paras.addBodyParameter("regDate",fazhengDate);
        }

        if(!StringUtils.isEmpty(registerDate)){
            //发证日期
            paras.addBodyParameter("releaseDate", registerDate);
        }

        // Image data comes from ImageUtil.getImages over list. If that throws, the message is
        // logged and the request still goes out without an "images" parameter.
        try {
            paras.addBodyParameter("images", ImageUtil.getImages(list));
        } catch (Exception e) {
            LogUtil.e(e.getMessage().toString());
        }

        // Only success gives feedback: a toast, then the activity closes. complete does nothing.
        HttpUtil.post(MyCarAddActivity.this, url, paras, new HttpUtil.Ok() {
            @Override
            public void success(String content) {
                showSuccess("保存成功！");
                finish();
            }

            @Override
            public void complete(String content) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Results with request code 1 and non-null data are dispatched on their "type" extra.
        // Unknown types are ignored.
        if (requestCode == 1 && data != null) {
            bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("carType".equals(type)) {   //车辆类型
                    tv_car_type.setText(bundle.getString("name"));
                    carCategoryRefId = bundle.getString("value");
                }else if("use_type".equals(type)){  //使用性质
                    // The usage picker returns its code as an int extra named "id". This replaces
                    // carUseType, so onSave sends "nature" when it is above 0.
                    carUseType = bundle.getInt("id");
                    tv_user_type.setText(bundle.getString("name"));
                }else if("CarBrand".equals(type)){  //品牌型号
                    et_car_pinpai.setText(bundle.getString("brandname"));
                    brandId = bundle.getString("id");
                } else if ("area_select".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    my_cars_address.setText((ValueUtils.getValue(sArea)));
                }

            }
        }
    }

    @Override
    public void takeSuccess(String images) {
        super.takeSuccess(images);
        // The count includes the placeholder. Three photos plus the placeholder give 4, so the
        // photo is refused; two photos plus the placeholder give 3, so the upload goes ahead and
        // ends with three photos. At most three photos can be added this way.
        if(list.size()>3) {
            showCustomToast("最多上传3张照片");
            return;
        }
        // images is treated as a local file path and uploaded as a File.
        File img = new File(images);
        upFile(img);
    }

    /**
     * On a successful upload, the response text becomes the URL of the last entry, which is the
     * placeholder. That entry turns into a photo and a new placeholder is appended, so [add]
     * becomes [img, add].
     */
    private void upFile(File img) {
        // The size is compared in bytes, so any file above 2 × 1024 × 1024 bytes is rejected.
        long size = img.length();
        if (size > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("fileName", img);
            params.addBodyParameter("isCompress", "false");
            // The upload runs asynchronously. Nothing is added to the list unless the server
            // reports success.
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                @Override
                public void complete(String response) {
                }

                @Override
                public void success(String response) {
                    list.get(list.size() - 1).setUrl(response);
                    list.get(list.size() - 1).setIsAdd(false);
                    ImageModel addpmodel = new ImageModel();
                    addpmodel.setIsAdd(true);
                    list.add(addpmodel);
                    recyclerView.setDataSource(list);
                }
            });
        }
    }
}
