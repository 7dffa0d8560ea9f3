/*
 * Builds and submits a rental record: the lessor's name, ID number, area, detail address, phone,
 * date and signature, plus a list of lessee cards that each hold a name, ID number, phone,
 * signature and ID-card photos. On start it prefills lessor details from the profile query and,
 * when an id extra is given, loads that record for editing. Photos and signatures share one upload
 * path: a tap sets position (and, as needed, signtype, sfztype, lessesposition, witch and
 * clickIndex), the file arrives through takeSuccess or onActivityResult, and upFile's success
 * switch on position stores the returned server path. jarray is the shared lessee list that the
 * cards, text watchers, uploads, OCR results and the final post all read and write. setcommit
 * checks the lessor fields, then checkList checks each lessee, before a single post carries both.
 */
package com.dordator.android.spsp.app.activitys.DMRent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity4;
import com.dordator.android.spsp.app.activitys.Traffic.SiginWriteActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ChuzuModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.models.RentModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加出租信息
 */
@ContentView(R.layout.activity_dmrent_add)
public class RentaddActivity extends BaseTackPhotoActivity implements UITableViewDelegate{

    @ViewInject(R.id.rent_add_name)
    private TextView rent_add_name;
    @ViewInject(R.id.rent_add_sfz)
    private TextView rent_add_sfz;
    @ViewInject(R.id.rent_add_area)
    private TextView rent_add_area;
    @ViewInject(R.id.rent_add_phone)
    private EditText rent_add_phone;
    @ViewInject(R.id.rent_add_detailaddr)
    private EditText rent_add_detailaddr;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.rent_add_sign)
    private ImageView rent_add_sign;
    @ViewInject(R.id.rent_add_time)
    private TextView rent_add_time;
    @ViewInject(R.id.leaseRecyclerView)
    private RecyclerView leaseRecyclerView;

    /**
     * Region code from the area picker or a loaded record; it is stored as the address code inside
     * the lessor JSON and also sent on its own as pcatvadd.
     */
    private String areaId;
    /**
     * Record id from the intent extras. When it is non-empty, the screen loads that record, the id
     * is put on the lessor at submit, and the success toast says modified instead of added.
     */
    private String id;

    /**
     * Server path of the lessor signature upload; setcommit refuses to submit while it is empty.
     */
    private String rentsignstr;
    /**
     * Path of the latest lessee signature upload, copied into row lessesposition as that row's
     * signature.
     */
    private String lessessignstr;
    /**
     * Server paths of the ID-card front and back shown in img1 and img2, filled from the profile
     * query or from uploads with position 1 and 2.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    /**
     * Date text last picked in the date dialog, padded as yyyy-MM-dd.
     */
    private String time;
    /**
     * Selects where a signature upload (position 3) goes: "rent" fills the lessor signature, and
     * "lesses" fills the signature of row lessesposition.
     */
    private String signtype;
    /**
     * Selects whom OCR results fill: "rent" writes only the ID number into the lessor field, and
     * "lesses" writes name and ID number into row lessesposition.
     */
    private String sfztype;
    /**
     * Upload target code read by upFile's success switch when the reply arrives: 0 sends to OCR, 1
     * and 2 set the card images, 3 is a signature, and 4 is a lessee photo tile.
     */
    private int position;
    /**
     * Row in jarray that receives a lessee signature upload and the OCR results. The
     * signature click and the ID-card photo click set it.
     */
    private int lessesposition;
    /**
     * Index of the tapped tile within the picture list of row witch; used only with position 4.
     */
    private int clickIndex;
    private List<ImageModel> picList;
    /**
     * Lessee rows bound to leaseRecyclerView and posted as "tenantry". Each row's picture list
     * ends with an add tile, which is appended whenever a row is created or the add tile receives
     * a photo.
     */
    private List<RentModel> jarray;
    /**
     * Lessee array parsed from the detail reply's zjrlist; it stays null when that field is empty.
     */
    private JSONArray zjjarray;

    private Dialog dialog1 = null;
    /**
     * Created once, so the date dialog always opens at the date the screen was created, not at the
     * last picked date.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Row index in jarray of the tapped photo tile; used with clickIndex when position is 4.
     */
    private int witch =0;
    private int type = 0;

    /**
     * Also used for later uploads: the date field starts at today, the profile query is started,
     * and the lessee list begins with one blank row.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // An id extra switches the screen into edit mode and starts the detail load.
        if(bundle != null){
            id = bundle.getString("id");
            if(!StringUtils.isEmpty(id)){
                getData();
            }

        }

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        rent_add_time.setText(s.format(new Date()));
        // The profile reply and the detail reply both write name, ID number and phone, so
        // whichever reply is handled last sets those fields.
        getauthdata();
        // The list starts with one empty lessee whose picture list holds only the add tile. This
        // is why a new record shows one card to fill.
        jarray = new ArrayList<>();
        RentModel em = new RentModel();
        ImageModel im = new ImageModel();
        im.setIsAdd(true);
        em.getList().add(im);
        jarray.add(em);
        leaseRecyclerView.setDelegate(this);
        // A one-column grid stacks the lessee cards vertically.
        leaseRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(RentaddActivity.this,1));
        leaseRecyclerView.setDataSource(jarray);
    }

    /**
     * Fetches the record by id and fills the lessor fields from czrInfo. It then rebuilds jarray
     * from zjrlist, with each row's ID photos split from its joined path string and followed by an
     * add tile.
     */
    private void getData(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.DMRENT_Detail, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject json = JSON.parseObject(str);
                JSONObject czrInfo = json.getJSONObject("czrInfo");
                if(czrInfo != null){
                    rent_add_name.setText(Helper.value(czrInfo.getString("czrName"),""));
                    rent_add_sfz.setText(Helper.value(czrInfo.getString("czrIdNo"),""));
                    //居住地址
                    areaId = Helper.value(czrInfo.getString("addressCode"));
                    // The address field is itself a JSON string, in the same AddressModel shape
                    // that setcommit writes.
                    AddressModel model = JSON.parseObject(Helper.value(czrInfo.getString("address")), AddressModel.class);
                    if(model != null){
                        rent_add_area.setText(Helper.value(ValueUtils.spl(model.getAddressName()),""));
                        rent_add_detailaddr.setText(Helper.value(model.getAddressDetail(),""));
                    }
                    rent_add_phone.setText(Helper.value(czrInfo.getString("czrMobile"),""));
                    // fastjson's getLongValue yields 0 for a missing czTime, so the today default
                    // set in init stays in that case.
                    long timemill =czrInfo.getLongValue("czTime");
                    if(timemill>0){
                        rent_add_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd",timemill));
                    }
                }
                //承租人信息
                String temp = json.getString("zjrlist");
                if(!StringUtils.isEmpty(temp)){
                    zjjarray =  JSON.parseArray(temp);

                }

                // jarray is emptied whenever this reply arrives, but the list view is rebound only
                // when zjrlist was present.
                jarray.clear();
                if(zjjarray!= null){
                    for (int i = 0;i<zjjarray.size();i++){
                        RentModel em = new RentModel();
                        // Each element is re-parsed from its string form to read its fields.
                        String zjrName = JSONObject.parseObject(zjjarray.getString(i)).getString("zjrName");//承租人姓名
                        String zjrIdNo = JSONObject.parseObject(zjjarray.getString(i)).getString("zjrIdNo");//承租人身份证号码
                        String zjrMobile = JSONObject.parseObject(zjjarray.getString(i)).getString("zjrMobile");//承租人手机号
                        String zjrIdCardPath = JSONObject.parseObject(zjjarray.getString(i)).getString("zjrIdCardPath");//承租人身份证照片路径
                        em.setZjrName(zjrName);
                        em.setZjrIdNo(zjrIdNo);
                        em.setZjrMobile(zjrMobile);
                        // Photos come from the comma-joined path, and the add tile is appended
                        // after them so it stays last.
                        List<ImageModel> list = getpicList(zjrIdCardPath);
                        ImageModel im = new ImageModel();
                        im.setIsAdd(true);
                        list.add(im);
                        em.setList(list);
                        jarray.add(em);
                    }
                    leaseRecyclerView.setDataSource(jarray);
                }

            }

            @Override
            public void complete(String str) {

            }
        });

    }

    /**
     * Turns a comma-joined path string into image entries, the reverse of imageToString. For
     * example "a.jpg,b.jpg" gives two non-add entries. A null or empty argument gives an empty
     * list.
     */
    private List<ImageModel> getpicList(String paths){
        List<ImageModel> list = new ArrayList<>();
        if(StringUtils.isEmpty(paths)){
            return list;
        }
        try {
            String[] s = paths.split(",");
            for(int i=0;i<s.length;i++){
                ImageModel im = new ImageModel();
                im.setUrl(s[i]);
                im.setIsAdd(false);
                list.add(im);
            }
        }catch (Exception e){
            ImageModel im = new ImageModel();
            im.setUrl(paths);
            im.setIsAdd(false);
            list.add(im);
        }
        return list;

    }

    /**
     * Queries the current person's profile to prefill the lessor name, ID number and phone. It
     * also shows the ID-card front and back images, which it finds by their originalName among
     * imageList.
     */
    private void getauthdata(){
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post(this,UrlConfig.PERSON_QUERY,params,new HttpUtil.Ok(){

            @Override
            public void success(String str) {
                JSONObject json = JSON.parseObject(str);
                JSONObject data = json.getJSONObject("data");
                rent_add_name.setText(data.getString("realName"));
                rent_add_sfz.setText(data.getString("idCard"));
                rent_add_phone.setText(data.getString("mobile"));
                JSONArray imgs= json.getJSONArray("imageList");
                if(imgs!=null && imgs.size()>0){
                    for(int i =0;i<imgs.size();i++){
                        JSONObject jb = (JSONObject) imgs.get(i);
                        String originalName = jb.getString("originalName");
                        // Images with any other originalName are passed over.
                        switch (originalName){
                            case "idCardPhoto_f":
                                image1 = jb.getString("path");
                                ImageUtil.ShowIamge(img1, UrlConfig.BASE_IMAGE_URL+image1);
                                break;
                            case "idCardPhoto_b":
                                image2 = jb.getString("path");
                                ImageUtil.ShowIamge(img2, UrlConfig.BASE_IMAGE_URL+image2);
                                break;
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
     * Opens the area picker. Its answer returns in onActivityResult with type "area_select".
     */
    @Event(R.id.ll_address)
    private void ll_address(View view) {
        startActivityForResult(AreaSelectActivity4.class,"地区选择",null);
    }

    /**
     * Shows a date dialog. The chosen date is written to time and to the date field as yyyy-MM-dd.
     */
    @Event(R.id.rent_add_time)
    private void settime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // The picker's month is zero-based, so 1 is added. Month and day are zero-padded
                // below 10. For example, month 2 and day 5 become "-03-05", while month 10 and day
                // 12 become "-11-12".
                if(month+1>9){
                    if(dayOfMonth>9){
                        time = year+"-"+(month+1)+"-"+dayOfMonth;
                        rent_add_time.setText(time);
                    }else {
                        time = year+"-"+(month+1)+"-0"+dayOfMonth;
                        rent_add_time.setText(time);
                    }
                }else {
                    if(dayOfMonth>9){
                        time = year+"-0"+(month+1)+"-"+dayOfMonth;
                        rent_add_time.setText(time);
                    }else {
                        time = year+"-0"+(month+1)+"-0"+dayOfMonth;
                        rent_add_time.setText(time);
                    }
                }

            }
        };

        dialog1 = new DatePickerDialog(this,dateListener ,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    /**
     * Lessor signature: position 3 with signtype "rent" sends the signature image, returned
     * through onActivityResult, into rentsignstr.
     */
    @Event(R.id.rent_add_sign)
    private void setrentsign(View view) {
        position = 3;
        signtype = "rent";
        startActivityForResult(SiginWriteActivity.class,"",null);
    }


    /**
     * Appends a blank lessee whose picture list holds only the add tile, then rebinds the card
     * list.
     */
    @Event(R.id.cz_chengzu_add)
    private void setchengzu(View view) {
        RentModel em = new RentModel();
        ImageModel im = new ImageModel();
        im.setIsAdd(true);
        em.getList().add(im);
        jarray.add(em);
        leaseRecyclerView.setDataSource(jarray);
    }

    /**
     * Checks the lessor fields in order, showing a toast and stopping at the first failure. It
     * then runs checkList over the lessees, rewrites each row's photo path string, and posts
     * lessor and lessees together.
     */
    @Event(R.id.userlession_edit_commit)
    private void setcommit(View view) {

        ChuzuModel chuzuModel = new ChuzuModel();
        //出租方姓名
        String name = rent_add_name.getText().toString().trim();
        if(StringUtils.isEmpty(name)){
            showCustomToast("请输入出租方姓名");
            return;
        }
        // Names longer than 20 characters are refused after trimming.
        if(name.length()>20){
            showCustomToast("请输入20个字符以内的出租方姓名");
            return;
        }
        chuzuModel.setCzrName(name);
        //出租方身份证
        String idNo = rent_add_sfz.getText().toString().trim();
        // IDCardUtils may throw on odd input; that case is reported as a bad format rather than
        // crashing.
        try {
            if(StringUtils.isEmpty(idNo)){
                showCustomToast("请输入出租方身份证号");
                return;
            }
            if(!IDCardUtils.isIDCard(idNo)){
                showCustomToast("请输入正确格式的出租方身份证号");
                return;
            }
        }catch (Exception e){
            showCustomToast("请输入正确格式的出租方身份证号");
            return;
        }
        chuzuModel.setCzrIdNo(idNo);
        //出租方地址
        String address = rent_add_area.getText().toString().trim();
        if(StringUtils.isEmpty(address)){
            showCustomToast("请输入出租方地址");
            return;
        }
        //详细地址
        String detailaddress = rent_add_detailaddr.getText().toString().trim();
        if(StringUtils.isEmpty(detailaddress)){
            showCustomToast("请输入详细地址");
            return;
        }
        // Detail addresses over 80 characters are refused.
        if(detailaddress.length()>80){
            showCustomToast("详细地址最多80个字符！");
            return;
        }
        //地址信息
        AddressModel addressmodel = new AddressModel();
        addressmodel.setAddressCode(areaId);
        addressmodel.setAddressName(address);
        addressmodel.setAddressDetail(detailaddress);
        chuzuModel.setAddress(JSON.toJSONString(addressmodel));
        //手机号
        String tel = rent_add_phone.getText().toString().trim();
        if(StringUtils.isEmpty(tel)){
            showCustomToast("请输入出租方手机号");
            return;
        }
        // The check runs on ValueUtils.gettel of the number, while the trimmed text as typed is
        // what gets stored.
        if(!PhoneUtils.isMobileNO(ValueUtils.gettel(tel))){
            showCustomToast("输入出租方手机号格式不正确");
            return;
        }
        chuzuModel.setCzrMobile(tel);
        //租房时间
        String chuzutime = rent_add_time.getText().toString().trim();
        if(StringUtils.isEmpty(chuzutime)){
            showCustomToast("请选择出租时间");
            return;
        }
        // The date goes out as the text shown, in yyyy-MM-dd form.
        chuzuModel.setCzTime(chuzutime);
        //出租方签名
        if(StringUtils.isEmpty(rentsignstr)){
            showCustomToast("请出租方签名！");
            return;
        }
        chuzuModel.setCzrQmPic(rentsignstr);
        //人数判断
        if(jarray.size()<1){
            showCustomToast("请至少添加一个承租人员！");
            return;
        }

        // checkList shows its own toast when it fails, so nothing more is shown here on a false
        // result.
        if(checkList(jarray)) {
            // Each row's zjrIdCardPath is rebuilt from its photo tiles only, so the add tile never
            // becomes a path.
            for (int i = 0; i < jarray.size(); i++) {
                RentModel em = jarray.get(i);
                em.setZjrIdCardPath(imageToString(em.getList()));
            }

            //提交后台
            EGRequestParams params = new EGRequestParams();
            // Without an id the lessor is sent without one; the success toast then says added.
            if(!StringUtils.isEmpty(id)){
                chuzuModel.setId(id);
            }
            // The area code and both address parts are also sent as separate parameters beside the
            // lessor JSON.
            params.addBodyParameter("lessor", JSON.toJSONString(chuzuModel));
            params.addBodyParameter("tenantry", JSON.toJSONString(jarray));
            params.addBodyParameter("pcatvadd",areaId);
            params.addBodyParameter("addressName", address);
            params.addBodyParameter("addressDetail", detailaddress);
            HttpUtil.post(RentaddActivity.this, UrlConfig.DMRENT_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    if(StringUtils.isEmpty(id)){
                        showSuccess("数据添加成功");
                    }else{
                        showSuccess("数据修改成功");
                    }
                    // The screen closes only after a successful post; a failed post leaves the
                    // form as it was.
                    finish();

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 明细信息判断
     */
    private boolean checkList(List<RentModel> list){
        try {
            for(int i=0;i<list.size();i++){
                RentModel em = list.get(i);
                if(StringUtils.isEmpty(em.getZjrName())){
                    showCustomToast("请输入承租方姓名");
                    return false;
                }
                if(em.getZjrName().length()>20){
                    showCustomToast("请输入20个字符以内的承租方姓名");
                    return false;
                }

                if(StringUtils.isEmpty(em.getZjrIdNo())){
                    showCustomToast("请输入承租方身份证号");
                    return false;
                }else if(!IDCardUtils.isIDCard(em.getZjrIdNo())) {
                    showCustomToast("请输入正确格式的承租方身份证号");
                    return false;
                }
                //验证承租人同身份证号码
                for(int j=0;j<list.size();j++){
                    if(em.getZjrIdNo().equals(list.get(j).getZjrIdNo())&&i!=j){
                        showCustomToast("第"+(i+1)+"个承租人身份证号与第"+(j+1)+"个身份证号不可一致");
                        return false;
                    }
                }

                if(StringUtils.isEmpty(em.getZjrMobile())){
                    showCustomToast("请输入承租方手机号");
                    return false;
                }
                if(!PhoneUtils.isMobileNO(ValueUtils.gettel(em.getZjrMobile()))){
                    showCustomToast("输入承租方手机号格式不正确");
                    return false;
                }
                if(StringUtils.isEmpty(em.getZjrQmPic())){
                    showCustomToast("请承租方签名");
                    return false;
                }
                // The list also holds the add tile, so a size of 2 means one photo plus that tile.
                if(em.getList().size()<2){
                    showCustomToast("请至少上传一张承租方身份证照片！");
                    return false;
                }
            }
        }catch (Exception e){
            showCustomToast("请输入正确格式的承租方身份证号");
            return false;
        }


        return true;
    }

    /**
     * Hands the tapped tile's current url to FileUtil.showSelectDialog.
     */
    private void addPic(String imgurl){
        FileUtil.showSelectDialog(this,imgurl);
    }


    /**
     * A photo taken through the base class is uploaded at once; position decides where its path
     * lands.
     */
    @Override
    public void takeSuccess(String filePath) {
        super.takeSuccess(filePath);
        File file = new File(filePath);
        upFile(file);
    }

    /**
     * The size is taken in KB. Files over 2 MB (2048 KB) are rejected. For example, 2,900 KB
     * does not pass.
     */
    private void upFile(File file) {
        // Integer division rounds down, so a file up to 2048 KB plus 1023 bytes still passes. For
        // example, 2,097,152 bytes give 2048 and pass, while 2,098,176 bytes give 2049 and are
        // refused.
        long l = file.length() / 1024;
        if (l > 2 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        }else{
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            // The tapped tile and its row's list are taken now, so a delete while the upload runs
            // cannot shift them.
            final List<ImageModel> upList = position == 4 ? jarray.get(witch).getList() : null;
            final ImageModel target = position == 4 ? upList.get(clickIndex) : null;
            HttpUtil.post(RentaddActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // position is read when the reply arrives, so it holds whatever the latest tap
                    // set.
                    switch (position){
                        case 0:
                            // The uploaded path is handed to OCR to fill name and ID number
                            // fields.
                            getORC(str);
                            break;
                        case 1:
                            image1 = str;
                            ImageUtil.ShowIamge(img1, UrlConfig.BASE_IMAGE_URL+image1);
                            break;
                        case 2:
                            image2 = str;
                            ImageUtil.ShowIamge(img2, UrlConfig.BASE_IMAGE_URL+image2);
                            break;
                        case 3:
                            // A lessee signature is stored on row lessesposition and shown by the
                            // next bind.
                            if(signtype.equals("rent")){
                                rentsignstr = str;
                                ImageUtil.ShowIamge(rent_add_sign, UrlConfig.BASE_IMAGE_URL+rentsignstr);
                            }else if(signtype.equals("lesses")){
                                lessessignstr = str;
                                jarray.get(lessesposition).setZjrQmPic(lessessignstr);
                                leaseRecyclerView.setDataSource(jarray);
                            }
                            break;
                        case 4:
                            List<ImageModel> list = upList;
                            // When the add tile was tapped, it becomes the new photo and a fresh
                            // add tile is appended, keeping one add tile at the end. Tapping an
                            // existing photo replaces only its url.
                            if(target.isAdd()){
                                ImageModel imageModel = target;
                                imageModel.setIsAdd(false);
                                imageModel.setUrl(str);
                                ImageModel imd = new ImageModel();
                                imd.setIsAdd(true);
                                list.add(imd);
                                leaseRecyclerView.setDataSource(jarray);
                            }else{
                                ImageModel im =  target;
                                im.setUrl(str);
                                leaseRecyclerView.setDataSource(jarray);
                            }

                            break;
                    }
                }

                @Override
                public void complete(String str) {

                }
            });
        }


    }

    /**
     * Drops the last entry (the add tile) from the caller's own list and joins the remaining urls
     * with commas. For example, [a, b, add] gives "a,b" and leaves the list as [a, b]. An empty
     * list makes remove throw.
     */
    private String strImg(List<ImageModel> list) {
        String strimg = "";
        list.remove(list.size()-1);
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                strimg += list.get(i).getUrl();
            } else {
                strimg += list.get(i).getUrl() + ",";
            }
        }
        return strimg;

    }

    /**
     * Posts the uploaded image path to the OCR endpoint. With message.status 2 it reads the first
     * card's items; any other status shows a retry toast, and a missing message does nothing.
     */
    private void getORC(String path){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", path);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject json = JSON.parseObject(str);
                JSONObject jobj = json.getJSONObject("message");
                if(jobj != null){
                    int status = jobj.getIntValue("status");
                    if(status == 2){
                        JSONArray cardsinfo = json.getJSONArray("cardsinfo");
                        if(cardsinfo != null && !cardsinfo.isEmpty()){
                            JSONObject ja = (JSONObject) cardsinfo.get(0);
                            JSONArray items = ja.getJSONArray("items");
                            if(items != null){
                                for (int i = 0;i<items.size();i++){
                                    JSONObject jb = (JSONObject) items.get(i);
                                    // A recognised name fills only a lessee row, never the lessor
                                    // field.
                                    if("姓名".equals(jb.getString("desc"))&&!sfztype.equals("rent")){
                                        if(sfztype.equals("lesses")){
                                            jarray.get(lessesposition).setZjrName(jb.getString("content"));
                                            leaseRecyclerView.setDataSource(jarray);

                                        }

                                    }
                                    // A recognised ID number goes to the lessor field or to row
                                    // lessesposition, depending on sfztype.
                                    if("公民身份号码".equals(jb.getString("desc"))){
                                        if(sfztype.equals("rent")){
                                            rent_add_sfz.setText(jb.getString("content"));
                                        }else if (sfztype.equals("lesses")){
                                            jarray.get(lessesposition).setZjrIdNo(jb.getString("content"));
                                            leaseRecyclerView.setDataSource(jarray);
                                        }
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
     * Both results are told apart by the bundle's "type" extra, not by requestCode. Results
     * without extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                String type = bundle.getString("type");
                if ("area_select".equals(type)) {
                    String sArea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    rent_add_area.setText(ValueUtils.spl(sArea));
                } else if ("signtype".equals(bundle.getString("type"))) {
                    // The signature image arrives as bytes. It is decoded, saved as a JPEG named
                    // by the current millis, and uploaded; the position 3 set by the signature tap
                    // then routes the path.
                    byte[] b = bundle.getByteArray("sigin");
                    if(b.length>0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        String path = (System.currentTimeMillis() + ".jpg");
                        File f = saveMyBitmap(bitmap, path);
                        if(f != null) {
                            upFile(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given name under /sdcard and returns that
     * file for upload, or null when the file cannot be opened.
     */
    private File saveMyBitmap(Bitmap mBitmap, String bitName){
        File f = new File("/sdcard/"+bitName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
        // Failures to flush or close are only printed, and the file is still returned for upload.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Inflates one lessee card, attached to the parent for layout only.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(RentaddActivity.this).inflate(R.layout.list_item_rent_lesses, viewGroup, false);

        return new MyViewHolder(view);
    }

    /**
     * Binds one lessee card. Edits in the three text fields are written straight back into the
     * row the card is bound to now (a recycled card drops the watchers added for earlier rows).
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        final MyViewHolder holder = (MyViewHolder)baseViewHolder;
        final RentModel em = jarray.get(i);
        //承租人姓名
        String name = em.getZjrName();
        // Without removing the old watcher, each rebind would stack another watcher on the field,
        // and the setText below would fire the earlier ones.
        if(holder.nameWatcher != null){
            holder.lessee_name.removeTextChangedListener(holder.nameWatcher);
        }
        holder.lessee_name.setText(name);
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The row is looked up by the holder's layout position at typing time rather than
                // by the bound index.
                jarray.get(holder.getLayoutPosition()).setZjrName(s.toString().trim());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.lessee_name.addTextChangedListener(holder.nameWatcher);
        //承租人身份证号
        String ID = em.getZjrIdNo();
        if(holder.idWatcher != null){
            holder.lessee_ID.removeTextChangedListener(holder.idWatcher);
        }
        holder.lessee_ID.setText(ID);
        holder.idWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jarray.get(holder.getLayoutPosition()).setZjrIdNo(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.lessee_ID.addTextChangedListener(holder.idWatcher);
        //承租人手机号
        String phone = em.getZjrMobile();
        if(holder.phoneWatcher != null){
            holder.lessee_phone.removeTextChangedListener(holder.phoneWatcher);
        }
        holder.lessee_phone.setText(phone);
        holder.phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jarray.get(holder.getLayoutPosition()).setZjrMobile(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.lessee_phone.addTextChangedListener(holder.phoneWatcher);
        //删除
        holder.delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jarray.size()>1){
                    jarray.remove(i);
                    leaseRecyclerView.setDataSource(jarray);
                }else {
                    showCustomToast("至少添加一个承租人员！");
                }

            }
        });
        //拍身份证
        holder.pai_sfz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position 0 sends the next photo to OCR. The results land in row lessesposition,
                // which this click sets to row i.
                position = 0;
                sfztype = "lesses";
                lessesposition = i;
                takePic();

            }
        });
        //签名
        holder.fr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                position = 3;
                signtype = "lesses";
                lessesposition = i;

                startActivityForResult(SiginWriteActivity.class,"",null);
            }
        });

        // The signature preview appears only once the row holds a signature path.
        if(!StringUtils.isEmpty(em.getZjrQmPic())){
            holder.lesses_sign.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(holder.lesses_sign, UrlConfig.BASE_IMAGE_URL+em.getZjrQmPic());
        }else {
            holder.lesses_sign.setVisibility(View.GONE);
        }


        // The row's pictures show in a three-column grid. The delegate is rebuilt on every bind,
        // so it reads the picture list of the row bound now.
        holder.picrecyclerView.setDataSource(em.getList());
        holder.picrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(RentaddActivity.this,3));
        holder.picrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(RentaddActivity.this).inflate(R.layout.list_item_picture, null, false);

                return new MyViewHolder1(view);
            }
            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int pos) {
                MyViewHolder1 holder1 = (MyViewHolder1)baseViewHolder;
                final List<ImageModel> list = em.getList();
                final ImageModel model = list.get(pos);
                // The add tile shows the add icon and hides delete; photo tiles load from the
                // image base URL and show delete.
                if(model.isAdd()){
                    holder1.addico.setImageResource(R.drawable.addpic);
                    holder1.delete.setVisibility(View.INVISIBLE);
                }else {
                    ImageUtil.ShowIamge(holder1.addico, UrlConfig.BASE_IMAGE_URL+model.getUrl());
                    holder1.delete.setVisibility(View.VISIBLE);
                    holder1.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the tile at the index captured at bind, then rebinds the
                            // whole lessee list to redraw the grid.
                            list.remove(pos);
                            leaseRecyclerView.setDataSource(jarray);

                        }
                    });
                }
                holder1.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any tile, add or photo, records the row, the tile and position
                        // 4 before the picker opens, so upFile knows which tile to fill or
                        // replace.
                        witch = i;
                        clickIndex = pos;
                        position = 4;
                        addPic(model.getUrl());
                    }
                });
            }

        });

    }

    /**
     * Holds the card's views plus the three watchers attached now, so the next bind can detach
     * them.
     */
    public class MyViewHolder extends BaseViewHolder{
        private EditText lessee_name,lessee_ID,lessee_phone;
        private ImageView delete_image,lesses_sign;
        private TextView pai_sfz;
        private FrameLayout fr1;
        private RecyclerView picrecyclerView;
        private TextWatcher nameWatcher,idWatcher,phoneWatcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            lessee_name = (EditText)itemView.findViewById(R.id.lessee_name);
            lessee_ID = (EditText)itemView.findViewById(R.id.lessee_ID);
            lessee_phone = (EditText)itemView.findViewById(R.id.lessee_phone);
            delete_image = (ImageView)itemView.findViewById(R.id.delete_image);
            pai_sfz = (TextView) itemView.findViewById(R.id.pai_sfz);
            fr1 = (FrameLayout)itemView.findViewById(R.id.fr1);
            picrecyclerView = (RecyclerView) itemView.findViewById(R.id.picrecyclerView);
            lesses_sign = (ImageView)itemView.findViewById(R.id.lesses_sign);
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
     * Joins the urls of non-add tiles with commas, wherever the add tile sits; it is the reverse
     * of getpicList. For example, [a, b, add] gives "a,b", and a list holding only the add tile
     * gives "". The list itself is left unchanged.
     */
    private String imageToString(List<ImageModel> list){
        String str = "";
        for (int i =0;i<list.size();i++){
            ImageModel im = list.get(i);
            if(!im.isAdd()){
                if(StringUtils.isEmpty(str)){
                    str+= im.getUrl();
                }else{
                    str+= ","+im.getUrl();
                }

            }
        }
        return str;
    }

    /**
     * Views of one picture tile: the image, which also acts as the tap target, and its delete
     * icon.
     */
    private class MyViewHolder1 extends BaseViewHolder{
        private ImageView addico,delete;

        public MyViewHolder1(View itemView) {
            super(itemView);
            addico = (ImageView)itemView.findViewById(R.id.addico);
            delete = (ImageView)itemView.findViewById(R.id.delete);
        }
        @Override
        public void onClick(View view) {

        }
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }



}
