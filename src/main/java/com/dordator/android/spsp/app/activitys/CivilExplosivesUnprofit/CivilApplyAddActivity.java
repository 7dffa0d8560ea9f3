/*
 * Drives a form for a civil-explosives application. It fills the unit, police and legal-person
 * fields from the server, either from the unit's record (new application) or from an existing
 * application (edit). Child pickers choose a police bureau and then a substation. Photos are
 * uploaded into eleven document groups. Once every check passes, it posts the whole application
 * and closes after the user confirms. The shared `position` field routes each picked photo to its
 * group. Each `picList` array is both the data source of its `RecyclerView` and the source of the
 * submitted paths, so removing a row also removes it from the submission.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceSubstationActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 民爆物品非盈利性质公司用户申请
 */
@ContentView(R.layout.activity_civil_apply_add)
public class CivilApplyAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.apply_danwei_name)
    private TextView apply_danwei_name;//单位名称
    @ViewInject(R.id.apply_danwei_address)
    private TextView apply_danwei_address;//单位地址
    @ViewInject(R.id.apply_police5)
    private TextView apply_police5;//公安局
    @ViewInject(R.id.apply_police7)
    private TextView apply_police7;//派出所
    @ViewInject(R.id.apply_zuoye_address)
    private EditText apply_zuoye_address;//作业地址
    @ViewInject(R.id.apply_faren_name)
    private TextView apply_faren_name;//法人姓名
    @ViewInject(R.id.apply_faren_ID)
    private TextView apply_faren_ID;//法人身份证
    @ViewInject(R.id.apply_faren_phone)
    private TextView apply_faren_phone;//法人电话

    /**
     * Each of these eleven lists shows one document group, and list n is paired with `picListn` in
     * `init`, in the upload callback and in `getModifyData`. Reordering one pairing without the
     * others sends photos to the wrong group.
     */
    @ViewInject(R.id.apply_yyzz_RecyclerView)
    private RecyclerView apply_yyzz_RecyclerView;//营业执照
    @ViewInject(R.id.apply_ckxkz_RecyclerView)
    private RecyclerView apply_ckxkz_RecyclerView;//采矿许可证
    @ViewInject(R.id.apply_safe_RecyclerView)
    private RecyclerView apply_safe_RecyclerView;//安全生产许可证
    @ViewInject(R.id.apply_jsfzrzl_RecyclerView)
    private RecyclerView apply_jsfzrzl_RecyclerView;//技术负责人资料
    @ViewInject(R.id.apply_bpzyryzl_RecyclerView)
    private RecyclerView apply_bpzyryzl_RecyclerView;//爆破作业人员资料
    @ViewInject(R.id.apply_qszm_RecyclerView)
    private RecyclerView apply_qszm_RecyclerView;//权属证明
    @ViewInject(R.id.apply_safe_ysjl_RecyclerView)
    private RecyclerView apply_safe_ysjl_RecyclerView;//安全验收结论
    @ViewInject(R.id.apply_sbylb_RecyclerView)
    private RecyclerView apply_sbylb_RecyclerView;//设备一览表
    @ViewInject(R.id.apply_xgfp_RecyclerView)
    private RecyclerView apply_xgfp_RecyclerView;//相关发票
    @ViewInject(R.id.apply_xjgajgbbyjb_RecyclerView)
    private RecyclerView apply_xjgajgbbyjb_RecyclerView;//县级公安机关意见表
    @ViewInject(R.id.apply_other_RecyclerView)
    private RecyclerView apply_other_RecyclerView;//其他

    /**
     * Its label is replaced with the modify text when the extras carry `flag` 1; the click handler
     * is the same in both modes.
     */
    @ViewInject(R.id.apply_tijiao)
    private Button apply_tijiao;//提交

    /**
     * Id of an existing application. When it is non-empty the form loads that application instead
     * of the unit record, and `commitMessages` sends it back as `id`.
     */
    private String mID;
    /**
     * Sent both when looking up the unit record and with the final submission.
     */
    private String enterpriseRefId;//单位id
    private String enterpriseType;

    /**
     * `areaId`, `sArea` and `detailsArea` come from the parsed unit address and are re-sent as the
     * `comaddr` JSON; `street` is only used for the displayed address.
     */
    private String areaId;
    private String sArea;
    private String detailsArea;
    private String street;
    /**
     * Name of the last bureau chosen in the picker. It starts empty, so the first pick with a
     * non-empty name counts as a change and clears the substation text.
     */
    private String policeName = "";
    /**
     * Must be non-empty before the substation picker can open; it is sent as `gaj`, and
     * `substationValue` is sent as `pcs`.
     */
    private String policeValue;//公安局id
    private String substationValue;//派出所id
    private JSONArray jsonArray;
    /**
     * Each element of `picList1` to `picList11` is a `JSONObject` with a single `path` key. The
     * same array instance is handed to its `RecyclerView`, so list edits and submission data stay
     * in step.
     */
    private JSONArray picList1;//图片集合
    private JSONArray picList2;//图片集合
    private JSONArray picList3;//图片集合
    private JSONArray picList4;//图片集合
    private JSONArray picList5;//图片集合
    private JSONArray picList6;//图片集合
    private JSONArray picList7;//图片集合
    private JSONArray picList8;//图片集合
    private JSONArray picList9;//图片集合
    private JSONArray picList10;//图片集合
    private JSONArray picList11;//图片集合
    /**
     * Group number 1 to 11 set by the add buttons. It tells `takeSuccess` and `upFile` which group
     * the next picked photo belongs to.
     */
    private int position;
    /**
     * Read from the extras; only the value 1 changes anything, the submit button's label.
     */
    private int flag;

    @Override
    protected void init() {
        // With no extras every id stays null, which leads to the new-application path that loads
        // the unit record.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterpriseType = bundle.getString("enterpriseType");
            flag = bundle.getInt("flag");
            if (flag == 1) {//表示修改
                apply_tijiao.setText("修   改");
            }
        }
        // The edit-or-new choice depends on `mID` being present, not on `flag`.
        if (!StringUtils.isEmpty(mID)) {//修改
            getModifyData(mID);

        } else {
            getDanWeiData();//获取用户单位信息
        }
        // The image arrays are created here, after the load request has been issued. The detail
        // response handler writes into them through `ImageUrl`, so they must exist before that
        // response is handled.
        jsonArray = new JSONArray();
        picList1 = new JSONArray();
        // Binds each array to its list once; later changes mutate the same array and refresh with
        // `setDataSource`.
        showImage(apply_yyzz_RecyclerView, picList1,this);
        picList2 = new JSONArray();
        showImage(apply_ckxkz_RecyclerView, picList2,this);
        picList3 = new JSONArray();
        showImage(apply_safe_RecyclerView, picList3,this);
        picList4 = new JSONArray();
        showImage(apply_jsfzrzl_RecyclerView, picList4,this);
        picList5 = new JSONArray();
        showImage(apply_bpzyryzl_RecyclerView, picList5,this);
        picList6 = new JSONArray();
        showImage(apply_qszm_RecyclerView, picList6,this);
        picList7 = new JSONArray();
        showImage(apply_safe_ysjl_RecyclerView, picList7,this);
        picList8 = new JSONArray();
        showImage(apply_sbylb_RecyclerView, picList8,this);
        picList9 = new JSONArray();
        showImage(apply_xgfp_RecyclerView, picList9,this);
        picList10 = new JSONArray();
        showImage(apply_xjgajgbbyjb_RecyclerView, picList10,this);
        picList11 = new JSONArray();
        showImage(apply_other_RecyclerView, picList11,this);
    }

    /**
     * Each add handler records its group number before opening the picker. For example, tapping
     * `apply_receipt` sets 9, so the uploaded path ends up in `picList9` and in the `receipt`
     * field.
     */
    @Event(R.id.apply_licence)
    private void add1Image(View view) {//营业执照
        position = 1;
        addPic("");
    }

    @Event(R.id.apply_mining)
    private void add2Image(View view) {//采矿许可证
        position = 2;
        addPic("");
    }

    @Event(R.id.apply_security)
    private void add3Image(View view) {//安全生产许可证
        position = 3;
        addPic("");
    }

    @Event(R.id.apply_technique)
    private void add4Image(View view) {//技术负责人资料
        position = 4;
        addPic("");
    }

    @Event(R.id.apply_staff)
    private void add5Image(View view) {//爆破作业人员资料
        position = 5;
        addPic("");
    }

    @Event(R.id.apply_ownership)
    private void add6Image(View view) {//权属证明
        position = 6;
        addPic("");
    }

    @Event(R.id.apply_conclusion)
    private void add7Image(View view) {//安全验收结论
        position = 7;
        addPic("");
    }

    @Event(R.id.apply_equipment)
    private void add8Image(View view) {//设备一览表
        position = 8;
        addPic("");
    }

    @Event(R.id.apply_receipt)
    private void add9Image(View view) {//相关发票
        position = 9;
        addPic("");
    }

    @Event(R.id.apply_opinion)
    private void add10Image(View view) {//县级公安意见表
        position = 10;
        addPic("");
    }

    @Event(R.id.apply_other)
    private void add11Image(View view) {//其他
        // Group 11 is the only group that `commitMessages` does not require to be non-empty.
        position = 11;
        addPic("");
    }

    /**
     * 公安局
     *
     * @param view
     */
    @Event(R.id.apply_police)
    private void selectPolice(View view) {
        // Opens the bureau picker for a result; the reply is handled in `onActivityResult` under
        // type `police_type`.
        startActivityForResult(SelectPoliceActivity.class, "公安局", null);
    }

    /**
     * 派出所
     *
     * @param v
     */
    @Event(R.id.apply_police_chuchu)
    private void selectPolices(View v) {
        Bundle bundle = new Bundle();
        // A substation can only be picked within a bureau, so the bureau id is passed to the
        // picker as `policeID`; without it only a toast is shown.
        if (StringUtils.isEmpty(policeValue)) {
            showCustomToast("请先选择公安局");
        } else {
            bundle.putString("policeID", policeValue);
            startActivityForResult(SelectPoliceSubstationActivity.class, "派出所", bundle);
        }
    }

    /**
     * 提交
     *
     * @param view
     */
    @Event(R.id.apply_tijiao)
    private void tijiaoMessage(View view) {
        // All validation and the request itself happen in `commitMessages`.
        commitMessages();
    }

    private void addPic(String bitName) {
        // Opens `FileUtil`'s photo selection dialog for this activity; the group the photo belongs
        // to was already fixed in `position` by the caller.
        FileUtil.showSelectDialog(this, bitName);
    }

    /**
     * 数据拼接
     * @param beanList
     * @return
     */
    private String strImg(List<ImageModel> beanList){
        // Removes the last element from the caller's list itself, then joins the remaining urls
        // with commas. For example, urls a, b, c give "a,b". The list needs at least one element
        // for the removal.
        String strImg = "";
        beanList.remove(beanList.size()-1);
        for (int i = 0;i<beanList.size();i++){
            if (i == beanList.size()-1){
                strImg += beanList.get(i).getUrl();
            }else {
                strImg += beanList.get(i).getUrl()+",";
            }
        }
        return strImg;
    }

    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        File file = new File(path);
        // Every group from 1 to 11 uploads the same way; any other value, such as the initial 0
        // before an add button is tapped, uploads nothing.
        switch (position) {
            case 1:
                upFile(file);
                break;
            case 2:
                upFile(file);
                break;
            case 3:
                upFile(file);
                break;
            case 4:
                upFile(file);
                break;
            case 5:
                upFile(file);
                break;
            case 6:
                upFile(file);
                break;
            case 7:
                upFile(file);
                break;
            case 8:
                upFile(file);
                break;
            case 9:
                upFile(file);
                break;
            case 10:
                upFile(file);
                break;
            case 11:
                upFile(file);
                break;
        }
    }

    /**
     * 上传图片
     */
    private void upFile(File file) {
        // Files larger than 2 MiB (2,097,152 bytes) are refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // The file goes in the `fileName` body part with `isCompress` set to false.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress","false");
            // A final local is needed for the anonymous callback, and it holds the group as it was
            // when the upload started.
            final int uploadPosition = position;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    // The group is the one selected when the upload began, so the returned path
                    // goes to that group.
                    switch (uploadPosition){
                        case 1:
                            // The response body itself is stored as the image path of the new row.
                            upFileImage(data,picList1,apply_yyzz_RecyclerView);
                            break;
                        case 2:
                            upFileImage(data,picList2,apply_ckxkz_RecyclerView);
                            break;
                        case 3:
                            upFileImage(data,picList3,apply_safe_RecyclerView);
                            break;
                        case 4:
                            upFileImage(data,picList4,apply_jsfzrzl_RecyclerView);
                            break;
                        case 5:
                            upFileImage(data,picList5,apply_bpzyryzl_RecyclerView);
                            break;
                        case 6:
                            upFileImage(data,picList6,apply_qszm_RecyclerView);
                            break;
                        case 7:
                            upFileImage(data,picList7,apply_safe_ysjl_RecyclerView);
                            break;
                        case 8:
                            upFileImage(data,picList8,apply_sbylb_RecyclerView);
                            break;
                        case 9:
                            upFileImage(data,picList9,apply_xgfp_RecyclerView);
                            break;
                        case 10:
                            upFileImage(data,picList10,apply_xjgajgbbyjb_RecyclerView);
                            break;
                        case 11:
                            upFileImage(data,picList11,apply_other_RecyclerView);
                            break;
                    }
                }

                @Override
                public void complete(String data) {

                }
            });
        }
    }

    private void commitMessages(){
        // Reads the form, runs the checks in order and posts only when all pass. The first failing
        // check shows its toast and nothing is sent.
        String dName ;
        String fName ;
        EGRequestParams params = new EGRequestParams();
        // The id is added only when editing an existing application.
        if (!StringUtils.isEmpty(mID)) {
            params.addBodyParameter("id", mID);
        }
        dName = apply_danwei_name.getText().toString().trim();
        fName = apply_faren_name.getText().toString().trim();
        String fNumebr = apply_faren_ID.getText().toString().trim();
        String fPhone = apply_faren_phone.getText().toString().trim();
        String zAddress = apply_zuoye_address.getText().toString().trim();
        // The substation is checked by its displayed name. That text is cleared when a different
        // bureau is chosen, so a substation from the old bureau stops the submission here.
        String substation = apply_police7.getText().toString().trim();

        if (StringUtils.isEmpty(zAddress)) {
            showCustomToast("请输入作业地点");
        } else if (zAddress.length() > 200) {
            showCustomToast("请输入100个字符以内的作业地点");
        } else if (EmojiUtils.containsEmoji(zAddress)) {
            showCustomToast("作业地点不能输入表情，请重新输入");
        } else if (StringUtils.isEmpty(substation)) {
            showCustomToast("请选择派出所");
        } else if (picList1.size() < 1) {
            showCustomToast("请至少上传一张营业执照照片");
        } else if (picList2.size() < 1) {
            showCustomToast("请至少上传一张采矿许可证照片");
        } else if (picList3.size() < 1) {
            showCustomToast("请至少上传一张安全生产许可证照片");
        } else if (picList4.size() < 1) {
            showCustomToast("请至少上传一张技术负责人资料照片");
        } else if (picList5.size() < 1) {
            showCustomToast("请至少上传一张爆破作业人员资料照片");
        } else if (picList6.size() < 1) {
            showCustomToast("请至少上传一张权属证明照片");
        } else if (picList7.size() < 1) {
            showCustomToast("请至少上传一张安全验收结论照片");
        } else if (picList8.size() < 1) {
            showCustomToast("请至少上传一张设备一览表照片");
        } else if (picList9.size() < 1) {
            showCustomToast("请至少上传一张相关发票照片");
        } else if (picList10.size() < 1) {
            showCustomToast("请至少上传一张县级公安机关意见表照片");
        } else {

            // The unit address is rebuilt from the fields parsed when the form loaded; `street` is
            // not part of it.
            JSONObject addressMessage = new JSONObject();
            addressMessage.put("addressName",sArea);
            addressMessage.put("addressCode",areaId);
            addressMessage.put("addressDetail",detailsArea);

            params.addBodyParameter("comaddr", addressMessage.toJSONString());
            params.addBodyParameter("gaj", policeValue);
            params.addBodyParameter("pcs", substationValue);
            params.addBodyParameter("comName", dName);
            params.addBodyParameter("zyaddr", zAddress);
            params.addBodyParameter("userName", fName);
            params.addBodyParameter("idCard", fNumebr);
            params.addBodyParameter("tel", fPhone);
            // Each group is sent as one comma-joined string of its paths under its own field name.
            params.addBodyParameter("licence", arrToString(picList1));
            params.addBodyParameter("mining", arrToString(picList2));
            params.addBodyParameter("security", arrToString(picList3));
            params.addBodyParameter("technique", arrToString(picList4));
            params.addBodyParameter("staff", arrToString(picList5));
            params.addBodyParameter("ownership", arrToString(picList6));
            params.addBodyParameter("conclusion", arrToString(picList7));
            params.addBodyParameter("equipment", arrToString(picList8));
            params.addBodyParameter("receipt", arrToString(picList9));
            params.addBodyParameter("opinion", arrToString(picList10));
            params.addBodyParameter("other", arrToString(picList11));
            params.addBodyParameter("enterpriseRefId",enterpriseRefId);
            HttpUtil.post(this, UrlConfig.CIVIL_APPLY_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    // After a successful post, a non-cancelable dialog confirms submission, and
                    // its button both dismisses the dialog and finishes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CivilApplyAddActivity.this);
                    builder.setMessage("尊敬的用户您好，您的申请已提交至对应业务科室,审查中。");
                    builder.setTitle("");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }

                @Override
                public void complete(String data) {

                }

            });
        }

    }

    /**
     * 获取单位信息
     */
    private void getDanWeiData(){
        // Loads the unit record for `enterpriseRefId` on a new application. It fills the name,
        // address, bureau, substation and legal-person fields and stores the ids that
        // `commitMessages` sends.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("enterpriseRefId",enterpriseRefId);
        HttpUtil.post(this, UrlConfig.CIVIL_DANWEI_XINXI, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                apply_danwei_name.setText(Helper.value(object.getString("name"),""));//单位名称

                // The address arrives as a nested JSON string and is parsed separately into
                // `AddressModel`.
                String address = object.getString("address");
                if (!StringUtils.isEmpty(address)) {
                    AddressModel arm = JSON.parseObject(address, AddressModel.class);
                    if (arm != null){
                        areaId = Helper.value(arm.getAddressCode(),"");
                        sArea = arm.getAddressName();
                        detailsArea = arm.getAddressDetail();
                        // Whether the street goes into the displayed address is decided by looking
                        // for the text "street" in the raw address JSON.
                        if (address.contains("street")){
                            street = arm.getStreet();
                            apply_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + street + detailsArea),""));//单位地址
                        }else {
                            apply_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + detailsArea),""));//单位地址
                        }
                    }
                }
                // Ids are kept in fields for submission, while only the names are shown.
                policeValue = object.getString("gajId");
                apply_police5.setText(Helper.value(object.getString("gajName"),""));//公安局
                substationValue = object.getString("pcsId");
                apply_police7.setText(Helper.value(object.getString("pcsName"),""));//派出所

                apply_faren_name.setText(Helper.value(object.getString("legalPerson"),""));
                apply_faren_ID.setText(Helper.value(object.getString("legalPersonId"),""));
                apply_faren_phone.setText(Helper.value(object.getString("legalPersonPhone"),""));
            }

            @Override
            public void complete(String data) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are used only when `RESULT_OK` is returned with a non-null extras bundle;
        // a cancelled picker leaves the current selection.
        if (resultCode == RESULT_OK){
            if (data != null){
                Bundle bundle = data.getExtras();
                if (bundle != null){
                    String type = bundle.getString("type");
                    // The `type` extra tells the two pickers' replies apart, and each branch reads
                    // its own id key (`PoliceValue` or `SubstationValue`).
                    if ("police_type".equals(type)){
                        String police_name = bundle.getString("name");
                        apply_police5.setText(Helper.value(police_name,""));//公安局
                        policeValue = bundle.getString("PoliceValue");

                        // When the chosen bureau name differs from the last one, the substation
                        // text is cleared, so the substation must be chosen again before
                        // submitting.
                        if (!police_name.equals(policeName)){
                            policeName = police_name;
                            apply_police7.setText("");//选择和已选的公安局不同，派出所就清空
                        }
                    }else if ("substaion_type".equals(type)){
                        apply_police7.setText(Helper.value(bundle.getString("name"),""));//派出所
                        substationValue = bundle.getString("SubstationValue");
                    }
                }
            }
        }
    }

    /**
     * 获取修改的数据
     * @param id
     */
    private void getModifyData(String id){
        // Loads an existing application. Text fields come from the `model` object, and the image
        // lists are read from top-level keys of the same response.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        HttpUtil.post(this, UrlConfig.CIVIL_APPLY_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);//所有的数据
                JSONObject model = object.getJSONObject("model");

                apply_danwei_name.setText(Helper.value(model.getString("comName")));//单位名称
                String address = model.getString("comaddr");
                if (!StringUtils.isEmpty(address)){
                    AddressModel arm = JSON.parseObject(address,AddressModel.class);
                    if (arm != null){
                        areaId = Helper.value(arm.getAddressCode(),"");
                        sArea = arm.getAddressName();
                        detailsArea = arm.getAddressDetail();
                        if (address.contains("street")){
                            street = arm.getStreet();
                            apply_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + street + detailsArea),""));//单位地址
                        }else {
                            apply_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + detailsArea),""));//单位地址
                        }
                    }
                }
                // The work address is only prefilled on this edit path; a new application starts
                // with it empty.
                apply_zuoye_address.setText(Helper.value(model.getString("zyaddr")));//作业地址

                policeValue = model.getString("gaj");
                apply_police5.setText(Helper.value(model.getString("gajName")));//公安局
                substationValue = model.getString("pcs");
                apply_police7.setText(Helper.value(model.getString("pcsName")));//派出所

                apply_faren_name.setText(Helper.value(model.getString("userName")));
                apply_faren_ID.setText(Helper.value(model.getString("idCard")));
                apply_faren_phone.setText(Helper.value(model.getString("tel")));

                // Each group is filled from its own `...List` key, matching the pairing used in
                // `init`.
                ImageUrl(picList1,object,apply_yyzz_RecyclerView,"licenceList");
                ImageUrl(picList2,object,apply_ckxkz_RecyclerView,"miningList");
                ImageUrl(picList3,object,apply_safe_RecyclerView,"securityList");
                ImageUrl(picList4,object,apply_jsfzrzl_RecyclerView,"techniqueList");
                ImageUrl(picList5,object,apply_bpzyryzl_RecyclerView,"staffList");
                ImageUrl(picList6,object,apply_qszm_RecyclerView,"ownershipList");
                ImageUrl(picList7,object,apply_safe_ysjl_RecyclerView,"conclusionList");
                ImageUrl(picList8,object,apply_sbylb_RecyclerView,"equipmentList");
                ImageUrl(picList9,object,apply_xgfp_RecyclerView,"receiptList");
                ImageUrl(picList10,object,apply_xjgajgbbyjb_RecyclerView,"opinionList");
                ImageUrl(picList11,object,apply_other_RecyclerView,"otherList");
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    private void ImageUrl(JSONArray picArray ,JSONObject object ,RecyclerView rv,String type){
        // Clears the group first, so reloading replaces rather than appends. A missing or null key
        // leaves the group empty.
        picArray.clear();
        // The list is read as a string and parsed again into an array. Each entry is reduced to a
        // new object holding only `path`, the same shape that `upFileImage` creates.
        JSONArray ja = JSON.parseArray(object.getString(type));
        if (ja != null){
            for (int i = 0; i < ja.size();i++){
                JSONObject jb = (JSONObject) ja.get(i);
                JSONObject object1 = new JSONObject();
                object1.put("path", jb.getString("path"));
                picArray.add(object1);
            }
            // The list is made visible only when at least one path was loaded; an empty result
            // leaves its visibility as it was.
            if (picArray.size() > 0){
                rv.setDataSource(picArray);
                rv.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * 显示已经选择的图片
     * @param recyclerView
     * @param array
     * @param context
     */
    private void showImage(final RecyclerView recyclerView, final JSONArray array, final Context context){
        // Binds one group's array to its list as a single-column grid. Each row shows the path as
        // text; tapping the text opens the viewer and tapping the `opr` icon removes the row.
        recyclerView.setDataSource(array);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        //注册监听
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int i) {
                // Each row is inflated from `item_apply`, which supplies the `name` text and the
                // `opr` icon.
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_apply,null,false);
                return new ViewHolder(inflate);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final ViewHolder vh = (ViewHolder) holder;
                final JSONObject object = (JSONObject) array.get(i);
                vh.name.setText(object.getString("path"));

                vh.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One image opens the single-photo viewer; more than one opens the album
                        // starting at the tapped index.
                        if (array.size() == 1){
                            showView(object.getString("path"));//查看单张图片
                        }else if (array.size() > 1){
                            showArrayView(i,array);//所有图片
                        }
                    }
                });

                vh.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing from the shared array also drops the photo from the submission.
                        // The list is hidden once the group is empty.
                        array.remove(i);
                        if (array.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                        }
                        recyclerView.setDataSource(array);
                    }
                });

            }
        });
    }

    /**
     * 展现图片
     * @param str
     * @param picList
     * @param recyclerView
     */
    private void upFileImage(String str , JSONArray picList , RecyclerView recyclerView){
        // Appends a `path` entry to the group, refreshes the list and makes it visible, since a
        // group may still be hidden when its first photo arrives.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path",str);
        picList.add(jsonObject);
        recyclerView.setDataSource(picList);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 单张图片显示
     * @param str
     */
    private void showView(String str){
        // Opens `ImageBrowserActivity` in `image_photo` mode with a single path.
        Bundle bundle = new Bundle();
        bundle.putString("image_type","image_photo");
        bundle.putString("path",str);
        startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
    }

    /**
     * 点击图片显示所有图片
     * @param i
     * @param array
     */
    private void showArrayView(int i,JSONArray array){
        Bundle bundle = new Bundle();
        bundle.putString("image_type","image_album");
        // Copies every path into an `ArrayList` so it can travel as a `Serializable` extra;
        // `position` tells the viewer which image to open first.
        List<String > imageArray = new ArrayList<>();
        for (int j = 0 ;j < array.size();j++){
            JSONObject jb = (JSONObject) array.get(j);
            imageArray.add(jb.getString("path"));
        }
        bundle.putSerializable("images", (Serializable) imageArray);
        bundle.putInt("position",i);
        startActivity(ImageBrowserActivity.class,"图片浏览",bundle);
    }

    /**
     * Joins the `path` of each entry with commas and no trailing separator. For example, entries
     * with paths a and b give "a,b"; a null or empty array gives "".
     */
    private String arrToString(JSONArray array){
        String str = "";
        if (array != null){
            for (int i = 0; i < array.size();i++){
                JSONObject jb = (JSONObject) array.get(i);
                if (i == 0){
                    str += jb.getString("path");
                }else {
                    str += "," + jb.getString("path");
                }
            }
        }
        return str;
    }

    /**
     * Holds the `name` text and `opr` icon of an `item_apply` row; the row's click behaviour is
     * set in `showImage`.
     */
    private class ViewHolder extends BaseViewHolder {
        TextView name;
        ImageView opr;
        public ViewHolder(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            name = (TextView) itemView.findViewById(R.id.name);
        }
        /**
         * Click on the holder itself does nothing. Long click returns false, so that event is not
         * consumed.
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
