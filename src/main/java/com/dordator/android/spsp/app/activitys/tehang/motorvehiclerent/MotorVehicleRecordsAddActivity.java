/*
 * Builds and submits a form that adds a vehicle-rental record. The form holds the plate and its id
 * from a plate picker, the renter's name, phone, home area and detail address, licence number and
 * sex, and two photo grids: licence photos in picList and contract photos in list. Tapping a grid
 * cell stores the cell's index in witch and the grid in type, then opens an image dialog.
 * takeSuccess checks the photo cap and calls upFile, which uploads the file and writes the
 * returned URL into the chosen list. commitData checks every field in a fixed order and posts them
 * all to RECORDS_ADD only when every check passes.
 */
package com.dordator.android.spsp.app.activitys.tehang.motorvehiclerent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.SexBook;
import com.dordator.android.spsp.app.utils.TeShuZiFuUtils;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 档案 添加
 */

@ContentView(R.layout.activity_motor_vehicle_records_add)
public class MotorVehicleRecordsAddActivity extends BaseTackPhotoActivity {



    /**
     * 驾驶证图片集合
     */
    private List<ImageModel> picList;
    /**
     * 租赁合同图片集合
     */
    private List<ImageModel> list;
    /**
     * 驾驶证图片集 RecycleView
     */
    @ViewInject(R.id.driverCardsRecyclerView)
    private RecyclerView driverCardsRecyclerView;

    /**
     * 机动车租赁合同 RecycleView
     */
    @ViewInject(R.id.recordsDealRecyclerView)
    private RecyclerView recordsDealRecyclerView;

    private boolean flag =  true;
    /**
     * 照片上传成功之后添加在那一个位置
     */
    private int witch = 0;
    /**
     * 判断上传照片的类别
     */
    // 0 = 驾驶证   1 = 租赁合同
    private int type = 0;

    // 车牌号
    @ViewInject(R.id.records_car_number)
    private TextView records_car_number;
    // 车牌号id
    private String carNumId;
    // 承租人姓名
    @ViewInject(R.id.records_car_name)
    private EditText records_car_name;
    /**
     * 性别选择器
     */
    private BottomSheetDialog sexmBottomSheetDialog;
    /**
     * 性别
     */
    @ViewInject(R.id.sexs)
    private TextView sexs;
    //承租人性别
    private String sex;
    // 性别表对应的 int --> type
    private int sexType;
    // 承租人手机号
    @ViewInject(R.id.records_car_phone)
    private EditText records_car_phone;
    // 承租人家庭住址所属 ===> 地区
    @ViewInject(R.id.records_person_address)
    private TextView records_person_address;
    // 承租人家庭住址 详细地址
    @ViewInject(R.id.records_detail_address)
    private EditText records_detail_address;
    // 承租人驾驶证号
    @ViewInject(R.id.records_jiashizheng_number)
    private EditText records_jiashizheng_number;
    // 档案创建所属的企业RefId
    private String enterpriseRefId;
    // 档案创建所属的企业 名字
    private String enterprisetypeName;
    // 机动车所属企业展示
    @ViewInject(R.id.records_company_name)
    private TextView records_company_name;

    /**
     * Must run before any photo tap or upload, because it creates both lists that takeSuccess and
     * upFile later read and change.
     */
    @Override
    protected void init(){
        // Extras may be missing. Then enterpriseRefId stays null and the company label keeps its
        // layout text.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");
            records_company_name.setText(Helper.value(enterprisetypeName,""));
        }
        // sex starts as the male value from the sex book. What is checked at submit and sent is
        // sexType, which stays 0 until a choice is made in showsex.
        sex = WordBookFactory.SexBookInstanse().getSexBookValueByName(SexBook.nan);
        picList = new ArrayList<>();
        list = new ArrayList<>();

        // Each list starts with exactly one placeholder with isAdd true. The rest of the code
        // treats the last item as that placeholder: strImg skips it, the photo checks count it,
        // and uploads fill it.
        ImageModel imageModel = new ImageModel();
        ImageModel imageModel1 = new ImageModel();
        imageModel.setIsAdd(true);
        imageModel1.setIsAdd(true);
        picList.add(imageModel);
        list.add(imageModel1);
        driverCardsRecyclerView.setDataSource(picList);
        // Three cells per row. The same layout is used for the contract grid below.
        driverCardsRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,3));
        driverCardsRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MotorVehicleRecordsAddActivity.this).inflate(R.layout.list_item_picture , null , false);
                MyViewHolder viewHolder = new MyViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // position indexes picList directly, so the grid's data source must be this same
                // list in the same order.
                final ImageModel imageModel = picList.get(position);
                if (imageModel.isAdd()){
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setEnabled(true);
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // witch and type keep only the last tap. They are read again in
                            // takeSuccess and upFile after the image dialog returns.
                            witch = position;
                            type = 0;
                            // An empty URL opens the dialog for a new photo rather than a
                            // replacement.
                            addPic("");
                        }
                    });
                }else{
                    // The stored URL is the raw upload response, so the base image URL is prefixed
                    // here for display.
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL+imageModel.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position was captured when the cell was bound. Removing an item
                            // shifts later items down by one, so the data source is set again to
                            // rebind each cell with its new index.
                            picList.remove(position);
                            driverCardsRecyclerView.setDataSource(picList);
                        }
                    });
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping an existing photo reopens the picker with its current URL
                            // and records the slot and the list.
                            witch = position;
                            type = 0;
                            addPic(imageModel.getUrl());
                        }
                    });
                }
            }
        });

        // Mirrors the licence grid with list in place of picList and type 1 in place of type 0.
        // Any change to one grid's binding should be made in both.
        recordsDealRecyclerView.setDataSource(list);
        recordsDealRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,3));
        recordsDealRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MotorVehicleRecordsAddActivity.this).inflate(R.layout.list_item_picture , null , false);
                MyViewHolder viewHolder = new MyViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                final ImageModel imageModel = list.get(position);
                if (imageModel.isAdd()){
                    viewHolder.addico.setImageResource(R.drawable.addpic);
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                    viewHolder.addico.setEnabled(true);
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            witch = position;
                            type = 1;
                            addPic("");
                        }
                    });
                }else{
                    ImageUtil.ShowIamge(viewHolder.addico, UrlConfig.BASE_IMAGE_URL+imageModel.getUrl());
                    viewHolder.delete.setVisibility(View.VISIBLE);
                    viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            list.remove(position);
                            recordsDealRecyclerView.setDataSource(list);
                        }
                    });
                    viewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            witch = position;
                            type = 1;
                            addPic(imageModel.getUrl());
                        }
                    });
                }
            }
        });
    }

    /**
     * Tapping the sex row opens the chooser built in showsex.
     */
    @Event(R.id.records_sex)
    private void sex(View view){
        showsex();
    }
    /**
     * 性别选择器
     */
    private void showsex() {
        // A new dialog is built on each open. The field holds the current one so that an item
        // click can dismiss it.
        sexmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v,new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        // Each entry in the sex book supplies a "name" to show and an int "value" to send.
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MotorVehicleRecordsAddActivity.this).inflate(R.layout.list_item_area , null , false);
                SexViewHolder viewHolder = new SexViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                final SexViewHolder viewHolder = (SexViewHolder) holder;
                final JSONObject object = (JSONObject) arr.get(position);
                viewHolder.txtTitle.setText(object.getString("name"));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sexs.setText(object.getString("name"));
                        // fastjson's getIntValue yields 0 when "value" is missing, which leaves
                        // sexType at the 0 that commitData rejects.
                        sexType = object.getIntValue("value");
                        sexmBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        sexmBottomSheetDialog.contentView(v).show();
    }

    /**
     * 车牌号
     */
    @Event(R.id.records_car_number)
    private void carNumber(View view){
        // The plate picker receives the company id from init's extras, which may be null.
        Bundle bundle = new Bundle();
        bundle.putString("enterpriseRefId",enterpriseRefId);
        // The chosen plate comes back through onActivityResult with type "car_number".
        startActivityForResult(SelectCarNumberActivity.class ,"车牌号" ,bundle);
    }

    /**
     * 住址
     */
    @Event(R.id.records_person_address)
    private void area(View view){
        // The chosen area comes back through onActivityResult with type "area_select".
        startActivityForResult(AreaSelectActivity.class , "地区选择" , null);
    }

    /**
     * 提交
     */
    @Event(R.id.records_commit_data)
    private void commitData(View view){
        // The first failed check shows a toast and returns, so no request is sent unless every
        // check below passes.
        EGRequestParams params = new EGRequestParams();
        // 车牌号
        String chepai = records_car_number.getText().toString().trim();
        if (StringUtils.isEmpty(chepai)){
            showCustomToast("请选择车牌号码");
            return;
        }else{
            // A plate label alone is not enough. carNumId, set only by the plate picker result, is
            // checked next.
            params.addBodyParameter("carNum",chepai);
        }
        // 车牌号id
        if (StringUtils.isEmpty(carNumId)){
            showCustomToast("未获取到id");
            return;
        }else{
            params.addBodyParameter("jdcRefId",carNumId);
        }
        // 承租人姓名
        String name = records_car_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)){
            showCustomToast("请输入姓名");
            return;
        }else if(name.length()>20){
            showCustomToast("请输入少于20个字符的姓名");
            return;
        }else if(EmojiUtils.containsEmoji(name)){
            showCustomToast("姓名不能输入表情，请重新输入");
            return;
        }else{
            params.addBodyParameter("name", TeShuZiFuUtils.format(name));
        }
        // 承租人手机号

        String phone = records_car_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)){
            showCustomToast("请输入租车人手机号码");
            return;
        }else if(!PhoneUtils.isMobileNO(phone)){
            showCustomToast("输入租车人手机号码格式不正确");
            return;
        }else{
            params.addBodyParameter("phone",phone);
        }

        // 承租人家庭住址
        String address = records_person_address.getText().toString().trim();
        // The area label itself is not checked. areaId is what proves an area was picked, and
        // sArea is what gets sent.
        String detail_address = records_detail_address.getText().toString().trim();

        if (StringUtils.isEmpty(areaId)){
            showCustomToast("请选择租车人家庭住址");
            return;
        }else if(StringUtils.isEmpty(detail_address)){
            showCustomToast("请输入租车人家庭详细住址");
            return;
        }else if(EmojiUtils.containsEmoji(detail_address)){
            showCustomToast("租车人家庭住址中不能输入表情，请重新输入");
            return;
        }else if(detail_address.length()>200){
            showCustomToast("请输入200字符以内的租车人家庭详细住址");
            return;
        }else{
            JSONObject jsonObject = new JSONObject();
            // Sent as one JSON string, e.g.
            // {"addressName":sArea,"addressCode":areaId,"addressDetail":detail_address}.
            jsonObject.put("addressName",sArea);
            jsonObject.put("addressCode",areaId);
            jsonObject.put("addressDetail",detail_address);

            params.addBodyParameter("familyAddress",jsonObject.toJSONString());
        }

        // 承租人驾驶证号
        String driver_ID = records_jiashizheng_number.getText().toString().trim();
        // If a check here throws, the trace is printed and driverNum is still added after the
        // block, so the checks that did not run cannot stop the submit.
        try {

            if (StringUtils.isEmpty(driver_ID)){
                showCustomToast("请输入租车人驾驶证号");
                return;
            } else if ( !IDCardUtils.isIDCard(driver_ID)) {
                showCustomToast("请输入正确格式的租车人驾驶证号");
                return;
            }else if ( EmojiUtils.containsEmoji(driver_ID)){
                showCustomToast("租车人驾驶证号中不能输入表情，请重新输入");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("driverNum",driver_ID);


        // Both sizes include the placeholder, so a size of 1 means no photo. A size of 2 is one
        // photo and passes.
        if (picList.size() <= 1){
            showCustomToast("上传至少1张租车人驾驶证照片");
            return;
        }else if(list.size()<=1){
            showCustomToast("上传至少1张租车协议照片");
            return;
        }else{
            // Both photo lists are sent as comma-joined URL strings built by strImg.
            params.addBodyParameter("jszImages" , strImg(picList)); // 驾驶证图片
            params.addBodyParameter("zlImages" , strImg(list)); // 租车机动车租赁合同图片
        }
        // 性别
        if (sexType == 0){
            // A sexType of 0 means no entry was picked in showsex, or the picked entry had no
            // value.
            showCustomToast("未获取性别");
            return;
        }else{
            params.addBodyParameter("sex",""+sexType);
        }
        // enterpriseRefId is sent unchecked and may be null when init found no extras.
        params.addBodyParameter("enterpriseRefId",enterpriseRefId);
        // On success the activity shows a toast and closes. complete does nothing here.
        HttpUtil.post(this, UrlConfig.RECORDS_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("数据提交成功");
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * 添加图片
     */
    private void addPic(String url) {
        // An image chosen or taken here reaches takeSuccess, which this activity overrides from
        // its base class. The url argument is empty for a new photo.
        FileUtil.showSelectDialog(this,url);
    }

    /**
     * 获取图片的字符串（逗号分隔，最后一项为添加按钮，不参与拼接）
     */
    private String strImg(List<ImageModel> list){
        // Trace: for [a, b, placeholder], count is 2. i=0 appends "a,", and i=1 is the last index,
        // so it appends "b" with no comma, giving "a,b". For a list with only the placeholder,
        // count is 0 and "" is returned.
        String s = "";
        int count = list.size()-1;
        for (int i=0 ;i<count; i++){
            if (i == count-1){
                s += list.get(i).getUrl();
            }else{
                s += list.get(i).getUrl()+",";
            }
        }
        return s;
    }

    /**
     * View holder for one photo cell, holding the image and its delete button from
     * list_item_picture. Its own click handlers do nothing, because every click listener is set in
     * onBindData.
     */
    private class MyViewHolder extends BaseViewHolder{

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = itemView.findViewById(R.id.addico);
            delete = itemView.findViewById(R.id.delete);
        }

        @Override public void onClick(View view) { }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Both the plate picker and the area picker report back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with a data intent is handled. The "type" extra tells which picker
        // replied.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle!=null){
                // This local type hides the photo-grid field of the same name, so a picker result
                // never changes which photo list an upload targets.
                String type = bundle.getString("type");
                if ("car_number".equals(type)){
                    records_car_number.setText(bundle.getString("carNum"));
                    carNumId = bundle.getString("carNumId");
                }else if ("area_select".equals(bundle.getString("type"))){
                    // sArea keeps the raw area string that commitData sends as addressName. The
                    // label shows it formatted by ValueUtils.spl.
                    sArea = bundle.getString("area");
                    areaId = bundle.getString("area_id");
                    records_person_address.setText(ValueUtils.spl(sArea));
                }
            }
        }
    }

    // 区域选择
    private String prov;
    private String city;
    private String sarea;
    private String areaId;
    /**
     * sArea and areaId are set only by the area picker result and are read in commitData.
     */
    private String sArea;


    /**
     * Runs with the path of the chosen image. type and witch from the last tap decide which list
     * is checked and later filled.
     */
    @Override
    public void takeSuccess(String filePath) {
        super.takeSuccess(filePath);
        // type 0 is the licence list. Any other value than 0 or 1 uploads nothing.
        if (type == 0){
            // The size includes the placeholder, so 3 photos plus the placeholder gives 4, which
            // is over the limit. That caps each list at 3 photos. At the cap, a new photo is refused
            // before upload, but an existing one may still be replaced.
            if (picList.size() > 3 && witch == picList.size() - 1){
                showCustomToast("最多可上传3张照片");
            }else{
                // Passing the cap check only leads to the size check and upload in upFile. The
                // list is not changed until the upload succeeds.
                File file = new File(filePath);
                upFile(file);
            }
        }else if(type == 1){
            // Same cap rule applied to the contract list.
            if (list.size() > 3 && witch == list.size() - 1){
                showCustomToast("最多可上传3张照片");
            }else{
                File file = new File(filePath);
                upFile(file);
            }
        }
    }

    /**
     * Uploads one image and, on success, fills the placeholder or replaces the URL of the tapped
     * photo in the list chosen by type.
     */
    private void upFile(File file) {
        // The byte length is compared directly, so any file above 2 MB is refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        // Sends the file uncompressed, with isCompress set to "false", under the "fileName" field.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");
        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final int type = this.type;
        // type is copied into a final local so the callback uses the grid that was active when the
        // upload started, even if another grid is tapped meanwhile.
        final List<ImageModel> upList = type == 0 ? picList : list;
        // Example: picList is [a, placeholder]. With witch 1, 1 < 1 fails, so target is null and
        // the placeholder is filled. With witch 0, target is photo a.
        final ImageModel target = witch < upList.size() - 1 ? upList.get(witch) : null;
        // The raw response string is stored as the image URL, and the grid later shows it after
        // the base image URL.
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                if (type==0){
                    // target is null only when the placeholder was tapped. Its slot then
                    // becomes the new photo and a fresh placeholder is appended, so the
                    // placeholder stays last. Otherwise the tapped photo's URL is replaced in place,
                    // and the list size does not change.
                    if (target == null){
                        // The last item is taken at callback time, so the placeholder at the end
                        // of the list is what receives the new photo.
                        picList.get(picList.size() - 1).setUrl(response);
                        picList.get(picList.size() - 1).setIsAdd(false);
                        ImageModel imageModel = new ImageModel();
                        imageModel.setIsAdd(true);
                        picList.add(imageModel);

                        driverCardsRecyclerView.setDataSource(picList);
                    }else{
                        target.setUrl(response);
                        driverCardsRecyclerView.setDataSource(picList);
                    }
                }else if (type ==1){
                    // Same scheme for the contract list: filling the placeholder appends a new
                    // one, and a tapped photo has its URL swapped.
                    if (target == null){
                        list.get(list.size() - 1).setUrl(response);
                        list.get(list.size() - 1).setIsAdd(false);
                        ImageModel imageModel = new ImageModel();
                        imageModel.setIsAdd(true);
                        list.add(imageModel);
                        recordsDealRecyclerView.setDataSource(list);
                    }else{
                        target.setUrl(response);
                        recordsDealRecyclerView.setDataSource(list);
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * View holder for one row in the sex chooser. It only holds the title text. Clicks are set in
     * showsex's onBindData, and its own handlers do nothing.
     */
    private class SexViewHolder extends BaseViewHolder{

        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            // The view id is spelled txtTilte in the list_item_area layout, and the lookup uses
            // that id as it stands.
            txtTitle = itemView.findViewById(R.id.txtTilte);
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
