/*
 * Shows a form that collects a person's name, ID number, four photos, sex, birth date, nation,
 * phone, area, detail address, entry unit, entry time and station, and posts them as one record.
 * init reads an optional id from the extras; with an id, getData fills the form from the detail
 * endpoint, and getAuthdata always fills name, ID number and the two ID-card photos from the
 * person query. Photo taps set position; takeSuccess hands the file to upPic, whose result fills a
 * photo slot or, for slot 0, goes to getORC for recognition. Picker screens report back through
 * onActivityResult, and seycommit validates every field in order before posting.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Electronicresidence.ElctronicresidenceNationtype;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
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
import java.text.ParseException;
import java.util.Calendar;

@ContentView(R.layout.activity_eleanbaocard_add)
public class EleanbaocardAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.eleanbaoadd_name)
    private EditText eleanbaoadd_name;
    @ViewInject(R.id.eleanbaoadd_sfz)
    private EditText eleanbaoadd_sfz;
    @ViewInject(R.id.eleanbaoadd_sfzfanmian)
    private ImageView eleanbaoadd_sfzfanmian;
    @ViewInject(R.id.eleanbaoadd_personpic)
    private ImageView eleanbaoadd_personpic;
    @ViewInject(R.id.eleanbaoadd_sex)
    private TextView eleanbaoadd_sex;
    @ViewInject(R.id.eleanbaoadd_chushengtime)
    private TextView eleanbaoadd_chushengtime;
    @ViewInject(R.id.eleanbaoadd_minzu)
    private TextView eleanbaoadd_minzu;
    @ViewInject(R.id.eleanbaoadd_phone)
    private EditText eleanbaoadd_phone;
    @ViewInject(R.id.eleanbaoadd_address)
    private TextView eleanbaoadd_address;
    @ViewInject(R.id.eleanbaoadd_detailaddress)
    private EditText eleanbaoadd_detailaddress;
    @ViewInject(R.id.eleanbaoadd_ruzhicompany)
    private EditText eleanbaoadd_ruzhicompany;
    @ViewInject(R.id.eleanbaoadd_ruzhitime)
    private TextView eleanbaoadd_ruzhitime;
    @ViewInject(R.id.eleanbaoadd_suoshucompany)
    private TextView eleanbaoadd_suoshucompany;
    @ViewInject(R.id.eleanbaoadd_personshochisfz)
    private ImageView eleanbaoadd_personshochisfz;
    /**
     * Kept as a field so the row click listener built in sexType can dismiss the sheet it was
     * shown in.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Code sent as "sex"; the label shown in eleanbaoadd_sex is set separately, from the same
     * word-book entry or the loaded record.
     */
    private String sexid;
    /**
     * Code of the chosen area. onPolice needs it before opening the station picker, and it is sent
     * as addressCode inside detailAddress.
     */
    private String areaId;
    private String sArea;
    @ViewInject(R.id.eleanbaoadd_sfzzhengmian)
    private ImageView eleanbaoadd_sfzzhengmian;



    /**
     * Server path of the ID-card front photo, photo slot 1. It comes from the loaded record, the
     * person query or an upload; the display URL is UrlConfig.BASE_IMAGE_URL plus this path.
     */
    private String image1;

    /**
     * Server path of the ID-card back photo, photo slot 2.
     */
    private String image2;
    /**
     * Server path of the head photo (slot 3), then of the photo holding the ID card (slot 4).
     */
    private String image3;
    private String image4;

    /**
     * Shared by the birth-date and entry-date pickers; each click builds and shows a new dialog.
     */
    private Dialog dialog1 = null;
    /**
     * Taken once when the activity is created and never changed by a pick, so both date pickers
     * open on that day every time.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Nation code sent as "nation"; it stays 0 until a record is loaded or the nation picker
     * returns.
     */
    private int mingzuid;
    /**
     * Station id sent as orgId. It is set by the station picker or the loaded record, and reset to
     * null when a new area is picked.
     */
    private String police_id;

    /**
     * Reads "type" and "id" from the extras. Only a non-null id loads an existing record. The
     * person query runs either way, so with an id both requests are in flight at once, and
     * whichever answers last sets the name, ID number and ID-card photos.
     */
    @Override
    protected void init() {
        Bundle bundle =getIntent().getExtras();
        if(bundle!=null){
          type=bundle.getInt("type");
          id=bundle.getString("id");
          if(id!=null){
              getData();
          }
        }
        getAuthdata();
    }
    /**
     * 性别点击
     * @param view
     */
    @Event(R.id.eleanbaoadd_sex)
    private   void  setsex(View view){

        sexType();
    }

    /**
     * 出生日期选择
     * @param view
     */
    @Event(R.id.eleanbaoadd_chushengtime)
    private  void setchushengtime(View view){
        // DatePicker months start at 0, so 1 is added. Month index 0 with day 7 gives
        // "<year>-1-7", with no zero padding.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String time =year + "-" +(month + 1) +"-" +dayOfMonth ;
                TimerHelper.getStringToDatesed(time);
                eleanbaoadd_chushengtime.setText(time);

            }
        };
        // Opens on the fixed calendar day, not on the date already shown in the field.
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();

    }

    /**
     * 民族选择
     * @param view
     */
    @Event(R.id.eleanbaoadd_minzu)
    private  void setmingzu(View view){
        // The picked nation comes back in onActivityResult with type "nation_type".
        startActivityForResult(ElctronicresidenceNationtype.class,"民族选择",null);
    }
    /**
     * 地区选择
     * @param view
     */
    @Event(R.id.eleanbaoadd_address)
    private  void setaddress(View view){
        // The picked area comes back in onActivityResult with type "area_select", which also
        // clears the station.
        startActivityForResult(AreaSelectActivity.class,"地区选择",null);
    }
    /**
     * Passes the area code to the station picker, so a station can only be chosen after an area.
     * The result comes back with type "police_select".
     */
    @Event(R.id.eleanbaoadd_suoshucompany)
    private void onPolice(View view){
        if (StringUtils.isEmpty(areaId)) {
            showCustomToast("请先选择地区！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("area", areaId);
            startActivityForResult(PoliceSelectActivity.class,"派出所",bundle);
        }
    }
    /**
     * 入职日期
     * @param view
     */
    @Event(R.id.eleanbaoadd_ruzhitime)
    private  void setruzhitime(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String time =year + "-" +(month + 1) +"-" +dayOfMonth ;
                TimerHelper.getStringToDatesed(time);
                eleanbaoadd_ruzhitime.setText(time);

            }
        };
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }
    /**
     * Photo slot for the next capture: 0 for ID-number recognition, 1 for the ID front, 2 for the
     * ID back, 3 for the head photo, 4 for the photo holding the ID card. upPic reads it when the
     * upload starts.
     */
    private int position;
    @Event(R.id.eleanbaoadd_personpic)
    private void  setpersonpic(View view){
        position=3;
        // The slot's current path is passed on, so the select dialog gets the photo already held
        // for that slot.
        addPic(image3);
    }
    @Event(R.id.eleanbaoadd_sfzzhengmian)
    private  void setsfzzhengmian(View view){
        position=1;
        addPic(image1);
    }
    @Event(R.id.eleanbaoadd_sfzfanmian)
    private  void setsfzfanmian(View view){
        position=2;
        addPic(image2);
    }
    @Event(R.id.eleanbaoadd_personshochisfz)
    private  void setpersonshochisfz(View view){
        position=4;
        addPic(image4);
    }
    /**
     * Clicking the ID-number field opens the camera at once. That photo goes to slot 0, and is
     * used only for recognition, never stored.
     */
    @Event(R.id.eleanbaoadd_sfz)
    private  void setpaisfz(View view){
          position=0;
          takePic();

    }

    /**
     * Posts the record id to the detail endpoint and copies each response field into its view and
     * backing field. The photo paths, codes and station id become what seycommit later sends.
     */
    private void getData(){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.ELEBAOAN_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                com.alibaba.fastjson.JSONObject object= JSON.parseObject(str);
                if(object!=null)
                {
                    eleanbaoadd_name.setText(Helper.value(object.getString("userName")));
                    eleanbaoadd_sfz.setText(Helper.value(object.getString("idCard")));
                    image1=object.getString("idCardPhoto_f");
                    ImageUtil.ShowIamge(eleanbaoadd_sfzzhengmian, UrlConfig.BASE_IMAGE_URL+image1);
                    image2=object.getString("idCardPhoto_b");
                    ImageUtil.ShowIamge(eleanbaoadd_sfzfanmian, UrlConfig.BASE_IMAGE_URL+image2);
                    image3=object.getString("headPhoto");
                    // The two ID-card photos are shown whatever their value, but the head photo
                    // and the photo holding the card are shown only when a path exists.
                    if(!StringUtils.isEmpty(image3)){
                        ImageUtil.ShowIamge(eleanbaoadd_personpic,UrlConfig.BASE_IMAGE_URL+image3);
                    }
                    image4=object.getString("handidPhoto");
                    if(!StringUtils.isEmpty(image4)){
                        ImageUtil.ShowIamge(eleanbaoadd_personshochisfz,UrlConfig.BASE_IMAGE_URL+image4);
                    }
                    eleanbaoadd_sex.setText(Helper.value(object.getString("sexName")));
                    sexid=object.getString("sex");
                    // A missing or zero birthday reads as 0 and leaves the field empty; other
                    // values are shown as yyyy-MM-dd.
                    long chushengtime=object.getLongValue("birthday");
                    if(chushengtime!=0){
                        eleanbaoadd_chushengtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd",chushengtime));
                    }
                    eleanbaoadd_minzu.setText(Helper.value(object.getString("nationName")));
                    mingzuid=object.getInteger("nation");
                    eleanbaoadd_phone.setText(Helper.value(object.getString("phone")));
                    String address=object.getString("detailAddress");
                    if(!StringUtils.isEmpty(address)){

                        // detailAddress holds a JSON string with addressName, addressCode and
                        // addressDetail, the same shape seycommit builds. The code goes back into
                        // areaId, so the station picker works without picking the area again.
                        AddressModel am=JSON.parseObject(address,AddressModel.class);
                        if(am!=null){
                            areaId=Helper.value(am.getAddressCode(),"");
                            eleanbaoadd_address.setText(Helper.value(ValueUtils.spl(am.getAddressName()),""));
                            eleanbaoadd_detailaddress.setText(Helper.value(ValueUtils.getValue(am.getAddressDetail()),""));
                        }
                    }
                    eleanbaoadd_ruzhicompany.setText(Helper.value(object.getString("entryUnit")));
                    long ruzhitime=object.getLongValue("entryTime");
                    if(ruzhitime!=0){
                        eleanbaoadd_ruzhitime.setText(TimerHelper.getFromatDate("yyyy-MM-dd",ruzhitime));
                    }
                    eleanbaoadd_suoshucompany.setText(Helper.value(object.getString("orgName")));
                    police_id=object.getString("orgId");

                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * 提交
     *
     * @param view
     */
    @Event(R.id.seycommit)
    private void seycommit(View view) throws ParseException {
        String name = eleanbaoadd_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showCustomToast("姓名不可为空！");
            return;
        }
        if (name.length() > 20) {
            showCustomToast("姓名最多输入20字符！");
            return;
        }

        String sfz = eleanbaoadd_sfz.getText().toString().trim();
        if (StringUtils.isEmpty(sfz)) {
            showCustomToast("身份证不可为空！");
            return;
        } else {
            try {
                boolean isp= IDCardUtils.isIDCard(sfz);
                if (!isp) {
                    showCustomToast("身份证号格式不正确");
                    return ;
                }
            }catch (Exception ex){

            }

        }
        // Photos are checked through their stored server paths, not the image views, so a slot
        // passes only once a path is loaded or uploaded.
        if (StringUtils.isEmpty(image1)) {
            showCustomToast("请上传身份证正面照片！");
            return;
        }
        if (StringUtils.isEmpty(image2)) {
            showCustomToast("请上传身份证反面照片！");
            return;
        }
        if (StringUtils.isEmpty(image3)) {
            showCustomToast("请上传本人头像！");
            return;
        }
        if (StringUtils.isEmpty(image4)) {
            showCustomToast("请上传本人手持身份证照片！");
            return;
        }
        // Sex, birth date, nation and area are checked through their shown labels. What is sent
        // for sex and nation are the sexid and mingzuid codes.
        String sex = eleanbaoadd_sex.getText().toString().trim();
        if (StringUtils.isEmpty(sex)) {
            showCustomToast("性别不可为空！");
            return;
        }
        String chushengtime = eleanbaoadd_chushengtime.getText().toString().trim();
        if (StringUtils.isEmpty(chushengtime)) {
            showCustomToast("出生日期不可为空！");
            return;
        }
        String mingz = eleanbaoadd_minzu.getText().toString().trim();
        if (StringUtils.isEmpty(mingz)) {
            showCustomToast("民族不可为空！");
            return;
        }
        String phone = eleanbaoadd_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入联系电话！");
            return;
        } else {

            // The number is normalised with ValueUtils.gettel and then accepted if it passes
            // either the mobile check or the landline check.
            if (!PhoneUtils.isMobileNO(ValueUtils.gettel(phone)) && !PhoneUtils.isPhone(ValueUtils.gettel(phone))) {
                showCustomToast("联系电话格式不正确！");
                return;
            }
        }
        String address = eleanbaoadd_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请选择地区！");
            return;
        }
        String detailaddress = eleanbaoadd_detailaddress.getText().toString().trim();
        if (StringUtils.isEmpty(detailaddress)) {

            showCustomToast("详细地址不可为空");
            return;
        }
        if (detailaddress.length() > 80) {
            showCustomToast("详细地址不可超过80字符！");
            return;
        }
        String ruzhicompany = eleanbaoadd_ruzhicompany.getText().toString().trim();
        if (StringUtils.isEmpty(ruzhicompany)) {
            showCustomToast("入职单位不可为空！");
            return;
        }
        String ruzhitime = eleanbaoadd_ruzhitime.getText().toString().trim();
        if (StringUtils.isEmpty(ruzhitime)) {
            showCustomToast("入职时间不可为空！");
            return;
        }
        String suoshucompany = eleanbaoadd_suoshucompany.getText().toString().trim();
        // The station is checked by police_id rather than the shown text, because only orgId is
        // sent. police_id is set by the police picker result or the loaded record, and cleared
        // when the area changes.
        if (StringUtils.isEmpty(police_id)) {
            showCustomToast("所属市局不可为空！");
            return;
        }
       // Dates are sent as the shown text: yyyy-MM-dd from a loaded record, or the unpadded form
       // from a picker. The nation code is sent as a string.
       EGRequestParams params=new EGRequestParams();
       params.addBodyParameter("userName",name);
       params.addBodyParameter("idCard",sfz);
       params.addBodyParameter("sex",sexid);
       params.addBodyParameter("birthday",chushengtime);
       params.addBodyParameter("nation",mingzuid+"");
       params.addBodyParameter("phone",phone);
       // The area name, area code and detail text are packed into one JSON string under
       // detailAddress, the same format getData parses.
       JSONObject idAddress=new JSONObject();
       idAddress.put("addressName",address);
       idAddress.put("addressCode",areaId);
       idAddress.put("addressDetail",detailaddress);
       params.addBodyParameter("detailAddress",idAddress.toJSONString());
       params.addBodyParameter("entryUnit",ruzhicompany);
       params.addBodyParameter("entryTime",ruzhitime);
       params.addBodyParameter("orgId",police_id);
       params.addBodyParameter("idCardPhoto_f",image1);
       params.addBodyParameter("idCardPhoto_b",image2);
       params.addBodyParameter("headPhoto",image3);
       params.addBodyParameter("handidPhoto",image4);
       // The record id is added only when the form was opened with one.
       if(!StringUtils.isEmpty(id)){
           params.addBodyParameter("id",id);
       }
       HttpUtil.post(this, UrlConfig.ELEBAOAN_ADD, params, new HttpUtil.Ok() {
           @Override
           public void success(String str) {
               // The activity closes only on success. The empty complete callback does nothing in
               // any other case.
               showCustomToast("提交成功！");
               finish();
           }

           @Override
           public void complete(String str) {

           }
       });
    }

    /**
     * Builds a one-column list from the sex word book in a bottom sheet. Tapping a row puts its
     * "name" in the label, stores its "value" in sexid and closes the sheet.
     */
    private void sexType() {
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);

        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);

        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(EleanbaocardAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {
                final SexViewHolder holder = (SexViewHolder) baseViewHolder;
                // arr is final and captured, so each row's listener reads the entry at the
                // position it was bound to.
                final JSONObject object = (JSONObject) arr.get(position);
                holder.txtTitle.setText(object.getString("name"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eleanbaoadd_sex.setText(object.getString("name"));
                        sexid = object.getString("value");
                        mBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        mBottomSheetDialog.contentView(v).show();
    }

    /**
     * Holds the title view of one sex row. Clicks are handled by the listener set in onBindData,
     * which is why this holder's own click handlers do nothing.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
             txtTitle = (TextView)itemView.findViewById(R.id.txtTilte);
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
     * Posts an empty request to the person query. The name comes from data.realName and the ID
     * number from data.idCard. Photos come from the top-level imageList, where originalName
     * chooses slot 1 or 2 and any other name is skipped.
     */
    private void getAuthdata(){
        EGRequestParams params=new EGRequestParams();

        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                if(!StringUtils.isEmpty(str)){
                    com.alibaba.fastjson.JSONObject object=JSON.parseObject(str);
                    if(object!=null){
                        com.alibaba.fastjson.JSONObject data=object.getJSONObject("data");
                        if(data!=null){
                            eleanbaoadd_name.setText(Helper.value(data.getString("realName")));
                            eleanbaoadd_sfz.setText(Helper.value(data.getString("idCard")));
                        }
                        JSONArray imgs=object.getJSONArray("imageList");
                        if(imgs!=null&&imgs.size()>0){
                            for(int i=0;i<imgs.size();i++){
                                com.alibaba.fastjson.JSONObject object1=(com.alibaba.fastjson.JSONObject) imgs.get(i);
                                String originalName=object1.getString("originalName");
                                switch (originalName){
                                    case "idCardPhoto_f":
                                        image1=object1.getString("path");
                                        ImageUtil.ShowIamge(eleanbaoadd_sfzzhengmian,UrlConfig.BASE_IMAGE_URL+image1);
                                        break;
                                    case "idCardPhoto_b":
                                        image2=object1.getString("path");
                                        ImageUtil.ShowIamge(eleanbaoadd_sfzfanmian,UrlConfig.BASE_IMAGE_URL+image2);
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Opens the shared select dialog. A chosen photo comes back through takeSuccess.
     */
    public void addPic(String imagepath) {
        FileUtil.showSelectDialog(this,imagepath);
    }

    /**
     * Lets the base class handle the new file first, then uploads the file at that path into the
     * current slot.
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        File file = new File(path);
        upPic(file);
    }

    private int type;
    private String id;

    /**
     * Uploads the file under "fileName" with compression off. The response string is taken as the
     * stored server path.
     */
    public void upPic(File file) {
        // The size is compared in bytes, so any file above 2 MB is rejected.
        long size=file.length();
        if(size>2L*1024*1024){
            showCustomToast("请上传小于2M的图片");
        }else{
            final EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", file);
            param.addBodyParameter("isCompress", "false");
            final int slot=position;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // The slot is taken when the upload starts, so the result goes to the slot
                    // this upload belongs to. Slot 0 is never stored; it is only passed on for ID
                    // recognition.
                    if(slot==0){
                        //身份证件自动提取
                        getORC(str);
                    }else if(slot==1){
                        image1=str;
                        ImageUtil.ShowIamge(eleanbaoadd_sfzzhengmian,UrlConfig.BASE_IMAGE_URL+image1);
                    }else if(slot==2){
                        image2=str;
                        ImageUtil.ShowIamge(eleanbaoadd_sfzfanmian,UrlConfig.BASE_IMAGE_URL+image2);
                    }else if(slot==3){
                        image3=str;
                        ImageUtil.ShowIamge(eleanbaoadd_personpic,UrlConfig.BASE_IMAGE_URL+image3);
                    }else if(slot==4){
                        image4=str;
                        ImageUtil.ShowIamge(eleanbaoadd_personshochisfz,UrlConfig.BASE_IMAGE_URL+image4);
                    }
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
    //识别身份证
    private  void getORC(String url){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("imgURL",url);
        para.addBodyParameter("appId","YOUR_APP_ID");
       HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
           @Override
           public void success(String str) {
               com.alibaba.fastjson.JSONObject object=JSON.parseObject(str);
               com.alibaba.fastjson.JSONObject message=object.getJSONObject("message");
               if(message!=null){
                   int status=message.getIntValue("status");
                    if(status==2){
                        // A missing or empty card list with status 2 leaves the fields as they are
                        // and shows no toast.
                        JSONArray cardsinfo=object.getJSONArray("cardsinfo");
                        if(cardsinfo!=null && !cardsinfo.isEmpty()){
                            com.alibaba.fastjson.JSONObject dataobj=(com.alibaba.fastjson.JSONObject)cardsinfo.get(0);
                            JSONArray items=dataobj.getJSONArray("items");
                            if(items!=null){
                                for(int i=0;i<items.size();i++){
                                    com.alibaba.fastjson.JSONObject jb=(com.alibaba.fastjson.JSONObject)items.get(i);
                                    if("姓名".equals(jb.getString("desc"))){
                                        eleanbaoadd_name.setText(jb.getString("content"));
                                    }
                                    if("公民身份号码".equals(jb.getString("desc"))){
                                        eleanbaoadd_sfz.setText(jb.getString("content"));
                                    }
                                }
                            }
                        }
                    }else{
                        showCustomToast("识别失败，请重新上传！");
                    }
               }

           }

           @Override
           public void complete(String str) {

           }
       });

    }
    /**
     * Handles only results whose requestCode is 1 and that carry data, and dispatches on the
     * "type" extra set by the picker that answered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("area_select".equals(type)) {
                     sArea = bundle.getString("area");
                     areaId = bundle.getString("area_id");
                    eleanbaoadd_address.setText(ValueUtils.getValue(sArea));
                    // The station chosen before belonged to the old area, so both its id and its
                    // label are cleared, and seycommit then asks for a station again.
                    police_id = null;
                    eleanbaoadd_suoshucompany.setText("");
                }else if("nation_type".equals(type)){
                    //民族
                    mingzuid = bundle.getInt("value");
                    eleanbaoadd_minzu.setText(bundle.getString("name"));
                }else if ("police_select".equals(bundle.getString("type"))) {
                    // The station id replaces police_id, and its name is shown.
                    police_id = bundle.getString("id");
                    eleanbaoadd_suoshucompany.setText(bundle.getString("name"));
                }
            }
        }
    }
}
