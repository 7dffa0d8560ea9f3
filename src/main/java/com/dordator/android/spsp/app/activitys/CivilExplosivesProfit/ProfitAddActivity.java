/*
 * Lets a unit fill in, attach photos to and submit an application form for a blasting-operation
 * permit, or edit an existing one. init picks the data source: with an id extra it loads the saved
 * application, otherwise it loads the unit's default details by enterpriseRefId. Six photo
 * categories each pair a JSONArray of {"path": ...} objects with a RecyclerView. A select button
 * sets the shared position field, the base photo flow calls takeSuccess, and upFile uploads the
 * file and appends the returned path to that category. commitMessages checks the fields in a fixed
 * order and posts everything in one request, joining each category's paths with commas.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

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
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.EmojiUtils;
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
 * 爆破作业许可申请
 *
 */
@ContentView(R.layout.activity_profit_add)
public class ProfitAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.profit_danwei_name)
    private TextView profit_danwei_name;

    /**
     * Shows the unit's blasting permit picture path as plain text; tapping it opens that path in
     * the image browser, and its value is sent as bpzyxkzPic only when non-empty.
     */
    @ViewInject(R.id.profit_baopo_dwxkz)
    private TextView profit_baopo_dwxkz;

    @ViewInject(R.id.profit_item_name)
    private EditText profit_item_name;

    @ViewInject(R.id.profit_item_address)
    private EditText profit_item_address;

    @ViewInject(R.id.profit_item_danwei)
    private EditText profit_item_danwei;

    @ViewInject(R.id.profit_pinggu_danwei)
    private EditText profit_pinggu_danwei;

    @ViewInject(R.id.profit_jianli_danwei)
    private EditText profit_jianli_danwei;

    //爆破作业申请表
    @ViewInject(R.id.profit_apply_blank_RecyclerView)
    private RecyclerView profit_apply_blank_RecyclerView;

    //县级公安机关报备意见
    @ViewInject(R.id.profit_xianji_ga_RecyclerView)
    private RecyclerView profit_xianji_ga_RecyclerView;

    //爆破作业合同
    @ViewInject(R.id.profit_heTong_RecyclerView)
    private RecyclerView profit_heTong_RecyclerView;

    //设计施工方案
    @ViewInject(R.id.profit_scheme_RecyclerView)
    private RecyclerView profit_scheme_RecyclerView;

    //评估报告
    @ViewInject(R.id.profit_pinggu_baogao_RecyclerView)
    private RecyclerView profit_pinggu_baogao_RecyclerView;

    //监理合同
    @ViewInject(R.id.profit_jianli_heTong_RecyclerView)
    private RecyclerView profit_jianli_heTong_RecyclerView;

    /**
     * Photo lists by category, in the same order as the RecyclerViews above: 1 application form, 2
     * county police opinion, 3 blasting contract, 4 design and construction scheme, 5 evaluation
     * report, 6 supervision contract. Each element is a JSONObject holding only a "path" string.
     */
    private JSONArray picList1;
    private JSONArray picList2;
    private JSONArray picList3;
    private JSONArray picList4;
    private JSONArray picList5;
    private JSONArray picList6;

    private JSONArray jsonArray;

    /**
     * Permit picture path from the unit-defaults response; showOneImage and the listener set in
     * getDanWeiData open it.
     */
    private String imageStr;

    /**
     * Category 1 to 6 chosen by the last tapped select button; takeSuccess and upFile read it to
     * route the new photo.
     */
    private int position;

    /**
     * Id of the chosen public security bureau. It is sent as gaj, and police2 refuses to open the
     * substation picker while it is empty.
     */
    private String policeValue;

    /**
     * Name of the last bureau picked in the picker. It starts empty, so the first pick always
     * clears the substation text. For example, picking "A" when policeName is "" clears it, and
     * picking "A" again leaves it alone.
     */
    private String policeName = "";

    /**
     * Id of the chosen police substation, sent as pcs. A bureau change clears only the
     * substation's displayed text, not this id.
     */
    private String substationValue;

    //单位ID
    private String enterpriseRefId;

    //单位类型
    private String enterpriseType;

    //爆破作业许可表的ID
    private String mID;

    //标记   1代表修改
    private String flag;

    /**
     * Legal-person name, ID number and phone are filled from server responses, not typed here, and
     * commitMessages requires each one to be non-empty.
     */
    @ViewInject(R.id.profit_faren_name)
    private TextView profit_faren_name;

    @ViewInject(R.id.profit_faren_ID)
    private TextView profit_faren_ID;

    @ViewInject(R.id.profit_faren_phone)
    private TextView profit_faren_phone;

    /**
     * Submit button; init relabels it for edit mode when flag is "1".
     */
    @ViewInject(R.id.commit_tijiao)
    private Button commit_tijiao;

    /**
     * Display names of the bureau and substation. commitMessages checks these texts for emptiness
     * but sends the stored ids.
     */
    @ViewInject(R.id.profit_police1)
    private TextView profit_police1;

    @ViewInject(R.id.profit_police3)
    private TextView profit_police3;

    @Override
    protected void init() {
        // Reads the launch extras: id selects edit/detail mode, enterpriseRefId identifies the
        // unit, and flag "1" only changes the button label.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterpriseType = bundle.getString("enterpriseType");
            flag = bundle.getString("flag");
            if (!StringUtils.isEmpty(flag) && flag.equals("1")) {
                commit_tijiao.setText("修   改");
            }
        }
        // With a record id, the saved application, including its photo lists, is loaded. Without
        // one, only the unit's default details are prefilled.
        if(!StringUtils.isEmpty(mID)){
            getData(mID);
        }else{
            getDanWeiData();
        }
        // Each category gets a fresh empty list bound to its RecyclerView with the item delegate.
        // Later updates mutate these same list objects and call setDataSource again.
        picList1 = new JSONArray();
        showImage(profit_apply_blank_RecyclerView, picList1, this);
        picList2 = new JSONArray();
        showImage(profit_xianji_ga_RecyclerView, picList2, this);
        picList3 = new JSONArray();
        showImage(profit_heTong_RecyclerView, picList3, this);
        picList4 = new JSONArray();
        showImage(profit_scheme_RecyclerView, picList4, this);
        picList5 = new JSONArray();
        showImage(profit_pinggu_baogao_RecyclerView, picList5, this);
        picList6 = new JSONArray();
        showImage(profit_jianli_heTong_RecyclerView, picList6, this);
    }

    @Event(R.id.profit_baopo_dwxkz)
    private void showOneImage(View view) {
        showView(imageStr);
    }

    @Event(R.id.police1)
    private void police1(View view) {
        // The picker returns its choice through onActivityResult with type "police_type".
        startActivityForResult(SelectPoliceActivity.class, "公安局", null);
    }

    @Event(R.id.police2)
    private void police2(View view) {
        Bundle bundle = new Bundle();
        // A substation can only be chosen inside a bureau, so the bureau id is passed as policeID.
        // With no bureau yet, only a toast is shown.
        if (StringUtils.isEmpty(policeValue)) {
            showCustomToast("请先选择公安局");
        } else {
            bundle.putString("policeID", policeValue);
            startActivityForResult(SelectPoliceSubstationActivity.class, "派出所", bundle);
        }
    }

    @Event(R.id.profit_apply_blank_select)
    private void selectImage1(View view) {
        // Each select handler records its category before the base photo dialog opens. That value
        // is read later in takeSuccess when the photo comes back.
        position = 1;
        addPic("");
    }

    @Event(R.id.profit_xianji_ga_select)
    private void selectImage2(View view) {
        position = 2;
        addPic("");
    }

    @Event(R.id.profit_heTong_select)
    private void selectImage3(View view) {
        position = 3;
        addPic("");
    }

    @Event(R.id.profit_scheme_select)
    private void selectImage4(View view) {
        position = 4;
        addPic("");
    }

    @Event(R.id.profit_pinggu_baogao_select)
    private void selectImage5(View view) {
        position = 5;
        addPic("");
    }

    @Event(R.id.profit_jianli_heTong_select)
    private void selectImage6(View view) {
        position = 6;
        addPic("");
    }

    private void addPic(String imageUrl) {
        // An empty string is passed as the image url, so the shared selection dialog starts with
        // no existing image.
        FileUtil.showSelectDialog(this, imageUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Only results with request code 1 are handled. The two pickers are told apart by the
        // "type" extra ("police_type" or "substaion_type") and return a display name plus an id.
        if (requestCode == 1) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    if ("police_type".equals(type)) {
                        String police_name = bundle.getString("name");
                        policeValue = bundle.getString("PoliceValue");
                        profit_police1.setText(Helper.value(police_name, ""));
                        // When the bureau changes, the substation text is cleared so that a
                        // substation from the old bureau cannot pass the submit check. Reselecting
                        // the same bureau keeps it.
                        if (!police_name.equals(policeName)) {
                            profit_police3.setText("");
                            policeName = police_name;
                        }
                    } else if ("substaion_type".equals(type)) {
                        substationValue = bundle.getString("SubstationValue");
                        profit_police3.setText(bundle.getString("name"));
                    }
                }
            }
        }
    }

    /**
     * 拍照成功调用此接口
     *
     * @param path
     */
    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        LogUtil.d("Crop Uri in path: " + path);
        // Every case from 1 to 6 does the same upload; upFile picks the target list itself. A
        // position outside 1 to 6 uploads nothing.
        File file = new File(path);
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
        }
    }

    /**
     * The size check compares the file length in bytes with 2 MiB. Only files over the limit
     * show the toast, and nothing is uploaded for them.
     */
    private void upFile(File file) {
        // The category is copied into a final local so the asynchronous callback below uses the
        // value from the moment of upload.
        final int target = position;
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // The file goes up as the multipart part "fileName" with isCompress "false". The
            // success body is treated as the stored file path.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // The category is captured when the upload starts, so tapping another
                    // category's select button while an upload is in flight does not move it.
                    switch (target) {
                        case 1:
                            upFileImage(result, picList1, profit_apply_blank_RecyclerView);
                            break;
                        case 2:
                            upFileImage(result, picList2, profit_xianji_ga_RecyclerView);
                            break;
                        case 3:
                            upFileImage(result, picList3, profit_heTong_RecyclerView);
                            break;
                        case 4:
                            upFileImage(result, picList4, profit_scheme_RecyclerView);
                            break;
                        case 5:
                            upFileImage(result, picList5, profit_pinggu_baogao_RecyclerView);
                            break;
                        case 6:
                            upFileImage(result, picList6, profit_jianli_heTong_RecyclerView);
                            break;
                    }
                }

                @Override
                public void complete(String result) {

                }
            });

        }

    }

    /**
     * 提交信息
     *
     * @param view
     */
    @Event(R.id.commit_tijiao)
    private void commitMessage(View view) {
        commitMessages();
    }

    /**
     * 根据id查详情
     *
     * @param id
     */
    private void getData(String id) {
        // Loads one saved application by id and fills every form field and the six photo lists
        // from the response.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.PROFIT_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                profit_danwei_name.setText(Helper.value(jsonObject.getString("comName"), ""));
                profit_faren_name.setText(Helper.value(jsonObject.getString("userName"), ""));
                profit_faren_ID.setText(Helper.value(jsonObject.getString("idCard"), ""));
                profit_faren_phone.setText(Helper.value(jsonObject.getString("tel"), ""));
                // The bureau and substation ids are restored together with their names, so the
                // record can be resubmitted unchanged. The keys differ from getDanWeiData's
                // (gaj/GajName here, gajId/gajName there).
                policeValue = jsonObject.getString("gaj");
                profit_police1.setText(Helper.value(jsonObject.getString("GajName"), ""));
                substationValue = jsonObject.getString("pcs");
                profit_police3.setText(Helper.value(jsonObject.getString("pcsName"), ""));
                // This sets the permit text from the record but leaves imageStr unchanged. Instead
                // it installs its own click listener, which opens the path captured from this
                // response.
                final String path = jsonObject.getString("bpzyxkzPic");
                profit_baopo_dwxkz.setText(Helper.value(path, ""));
                profit_baopo_dwxkz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView(path);
                    }
                });
                profit_item_name.setText(Helper.value(jsonObject.getString("proName"), ""));
                profit_item_address.setText(Helper.value(jsonObject.getString("proUrl"), ""));
                profit_item_danwei.setText(Helper.value(jsonObject.getString("sgCompany"), ""));
                profit_pinggu_danwei.setText(Helper.value(jsonObject.getString("pgCompany"), ""));
                profit_jianli_danwei.setText(Helper.value(jsonObject.getString("jlCompany"), ""));
                //图片
                picList1.clear();
                ImageUrl(picList1, jsonObject, profit_apply_blank_RecyclerView, "bpzysqList");
                picList2.clear();
                ImageUrl(picList2, jsonObject, profit_xianji_ga_RecyclerView, "xjgabbList");
                picList3.clear();
                ImageUrl(picList3, jsonObject, profit_heTong_RecyclerView, "bpzyhtList");
                picList4.clear();
                ImageUrl(picList4, jsonObject, profit_scheme_RecyclerView, "sjsgfaList");
                picList5.clear();
                ImageUrl(picList5, jsonObject, profit_pinggu_baogao_RecyclerView, "pgbgList");
                picList6.clear();
                ImageUrl(picList6, jsonObject, profit_jianli_heTong_RecyclerView, "jlhtList");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 提交到后台
     */
    private void commitMessages() {
        // Validation runs as a chain. The first failing check shows its toast and nothing is
        // posted. Each passing value is added to params before the next check.
        EGRequestParams params = new EGRequestParams();
        String danweiName = profit_danwei_name.getText().toString().trim();
        if (StringUtils.isEmpty(danweiName)) {
            showCustomToast("请输入单位名称");
        } else {
            params.addBodyParameter("comName", danweiName);
            String faren = profit_faren_name.getText().toString().trim();
            if(StringUtils.isEmpty(faren)){
                showCustomToast("法人姓名不能为空");
            }else{
                params.addBodyParameter("userName",faren);
                String Id = profit_faren_ID.getText().toString().trim();
                if(StringUtils.isEmpty(Id)){
                    showCustomToast("法人身份证号不能为空");
                }else{
                    params.addBodyParameter("idCard",Id);
                    String phone = profit_faren_phone.getText().toString().trim();
                    if(StringUtils.isEmpty(phone)){
                        showCustomToast("法人手机号不能为空");
                    }else{
                        params.addBodyParameter("tel",phone);
                        String police = profit_police1.getText().toString().trim();
                        if(StringUtils.isEmpty(police)){
                            showCustomToast("请选择公安局");
                        }else{
                            params.addBodyParameter("gaj",policeValue);
                            String pcs = profit_police3.getText().toString().trim();
                            if(StringUtils.isEmpty(pcs)){
                                showCustomToast("请选择派出所");
                            }else{
                                params.addBodyParameter("pcs",substationValue);
                                // The permit picture path is optional. It is added only when the
                                // text is non-empty, and no toast is shown when it is missing.
                                String bpdwxkz_url = profit_baopo_dwxkz.getText().toString().trim();
                                if(!StringUtils.isEmpty(bpdwxkz_url)){
                                    params.addBodyParameter("bpzyxkzPic",bpdwxkz_url);
                                }
                                // Project name and address allow up to 100 characters after
                                // trimming; the three company names allow up to 50. Each is
                                // checked for being empty, then too long, then containing emoji,
                                // in that order.
                                String item_name = profit_item_name.getText().toString().trim();
                                if(StringUtils.isEmpty(item_name)){
                                    showCustomToast("请输入项目名称");
                                }else if(item_name.length()>100){
                                    showCustomToast("请输入100字符以内的项目名称");
                                }else if(EmojiUtils.containsEmoji(item_name)){
                                    showCustomToast("项目名称不能输入表情，请重新输入");
                                }else{
                                    params.addBodyParameter("proName",item_name);
                                    String address = profit_item_address.getText().toString().trim();
                                    if(StringUtils.isEmpty(address)){
                                        showCustomToast("请输入项目地址");
                                    }else if(address.length()>100){
                                        showCustomToast("请输入100字符以内的项目地址");
                                    }else if(EmojiUtils.containsEmoji(address)){
                                        showCustomToast("项目地址不能输入表情，请重新输入");
                                    }else{
                                        params.addBodyParameter("proUrl",address);
                                        String danwei = profit_item_danwei.getText().toString().trim();
                                        if(StringUtils.isEmpty(danwei)){
                                            showCustomToast("请输入设计施工单位");
                                        }else if(danwei.length()>50){
                                            showCustomToast("请输入50字符以内的设计施工单位");
                                        }else if(EmojiUtils.containsEmoji(danwei)){
                                            showCustomToast("施工单位不能输入表情，请重新输入");
                                        }else{
                                            params.addBodyParameter("sgCompany",danwei);
                                            String pinggu_danwei = profit_pinggu_danwei.getText().toString().trim();
                                            if(StringUtils.isEmpty(pinggu_danwei)){
                                                showCustomToast("请输入评估单位");
                                            }else if(pinggu_danwei.length()>50){
                                                showCustomToast("请输入50字符以内的评估单位");
                                            }else if(EmojiUtils.containsEmoji(pinggu_danwei)){
                                                showCustomToast("评估单位不能输入表情，请重新输入");
                                            }else{
                                                params.addBodyParameter("pgCompany",pinggu_danwei);
                                                String jianli_danwei = profit_jianli_danwei.getText().toString().trim();
                                                if(StringUtils.isEmpty(jianli_danwei)){
                                                    showCustomToast("请输入监理单位");
                                                }else if(jianli_danwei.length()>50){
                                                    showCustomToast("请输入50字符以内的监理单位");
                                                }else if(EmojiUtils.containsEmoji(jianli_danwei)){
                                                    showCustomToast("监理单位不能输入表情，请重新输入");
                                                }else{
                                                    params.addBodyParameter("jlCompany",jianli_danwei);
                                                    // Sending id only when a record was loaded lets the
                                                    // same PROFIT_ADD endpoint update an existing
                                                    // application rather than create a new one.
                                                    if(!StringUtils.isEmpty(mID)){
                                                        params.addBodyParameter("id",mID);
                                                    }
                                                    // Every photo category needs at least one picture.
                                                    // They are checked in order 1 to 6, and only the
                                                    // first empty one is reported.
                                                    if(picList1.size()<1){
                                                        showCustomToast("请至少上传一张爆破作业项目许可申请表照片");
                                                    }else if(picList2.size()<1){
                                                        showCustomToast("请至少上传一张县级公安机关报备意见照片");
                                                    }else if(picList3.size()<1){
                                                        showCustomToast("请至少上传一张爆破作业合同照片");
                                                    }else if(picList4.size()<1){
                                                        showCustomToast("请至少上传一张设计施工方案照片");
                                                    }else if(picList5.size()<1){
                                                        showCustomToast("请至少上传一张评估报告照片");
                                                    }else if(picList6.size()<1){
                                                        showCustomToast("请至少上传一张监理合同照片");
                                                    }else{
                                                        // Each category is sent as one comma-joined string
                                                        // of paths; for example, two photos "a" and "b"
                                                        // become "a,b". enterpriseRefId is always added,
                                                        // even when it is null.
                                                        params.addBodyParameter("bpzysqimages",arrToString(picList1));
                                                        params.addBodyParameter("xjgabbimages",arrToString(picList2));
                                                        params.addBodyParameter("bpzyhtimages",arrToString(picList3));
                                                        params.addBodyParameter("sjsgfaimages",arrToString(picList4));
                                                        params.addBodyParameter("pgbgimages",arrToString(picList5));
                                                        params.addBodyParameter("jlhtimages",arrToString(picList6));
                                                        params.addBodyParameter("enterpriseRefId",enterpriseRefId);
                                                        HttpUtil.post(this, UrlConfig.PROFIT_ADD, params, new HttpUtil.Ok() {
                                                            @Override
                                                            public void success(String result) {
                                                                // The confirmation dialog cannot be cancelled, so
                                                                // the user has to press the button. That dismisses
                                                                // the dialog and closes this screen.
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfitAddActivity.this);
                                                                builder.setMessage("尊敬的用户您好，您的申请已提交至对应业务科室审查中。");
                                                                builder.setTitle("");
                                                                builder.setPositiveButton("确定",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int which) {
                                                                                dialog.dismiss();
                                                                                finish();
                                                                            }
                                                                        });
                                                                builder.setCancelable(false);
                                                                builder.show();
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
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 得到单位默认申请数据（如果单位需要申请时，默认将申请表上的信息展示出来）
     */
    private void getDanWeiData() {
        // Prefills a new application from the unit's registered details, keyed by enterpriseRefId,
        // so the user only types the project data.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(this, UrlConfig.CIVIL_DANWEI_XINXI, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                profit_danwei_name.setText(Helper.value(object.getString("name"), ""));
                // The permit path is kept in imageStr so the @Event handler showOneImage and this
                // listener both open the same picture.
                imageStr = object.getString("bpzyxkzPic");
                profit_baopo_dwxkz.setText(Helper.value(imageStr, ""));
                profit_baopo_dwxkz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView(imageStr);
                    }
                });
                // The unit's default bureau and substation come with both ids and names. They can
                // be submitted without opening either picker.
                policeValue = object.getString("gajId");
                profit_police1.setText(Helper.value(object.getString("gajName"), ""));
                substationValue = object.getString("pcsId");
                profit_police3.setText(Helper.value(object.getString("pcsName"), ""));
                profit_faren_name.setText(Helper.value(object.getString("legalPerson"), ""));
                profit_faren_ID.setText(Helper.value(object.getString("legalPersonId"), ""));
                profit_faren_phone.setText(Helper.value(object.getString("legalPersonPhone"), ""));
                // The unit's own name also becomes the default for the design/construction company
                // field; the user can still edit it.
                profit_item_danwei.setText(Helper.value(object.getString("name"), ""));
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 展示请求到的图片地址的方法
     *
     * @param imageArray
     * @param jsonObject
     * @param recyclerView
     * @param fieldName
     */
    private void ImageUrl(JSONArray imageArray, JSONObject jsonObject, RecyclerView recyclerView, String fieldName) {
        // The list is emptied again here, so callers do not depend on clearing it first. The field
        // arrives as a JSON string and is parsed separately. When that field is missing, the parse
        // yields null and the list stays empty.
        imageArray.clear();
        JSONArray array = JSON.parseArray(jsonObject.getString(fieldName));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject jb = (JSONObject) array.get(i);
                // Only "path" is copied from each server entry. That keeps the element shape the
                // same as for freshly uploaded photos, which the adapter and arrToString expect.
                JSONObject object1 = new JSONObject();
                object1.put("path", jb.getString("path"));
                imageArray.add(object1);
            }
            // The view is shown only when at least one picture was found. It is never hidden here.
            if (imageArray.size() > 0) {
                recyclerView.setDataSource(imageArray);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 展示添加的图片列表
     *
     * @param recyclerView
     * @param array
     * @param context
     */
    private void showImage(RecyclerView recyclerView, JSONArray array, Context context) {
        // The delegate reads items straight from this same array, so adding or removing elements
        // and then calling setDataSource again is enough to refresh the view.
        recyclerView.setDataSource(array);
        // A grid with one column, so each attached picture takes its own row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_apply, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // Each row shows the stored path as text. The listeners capture the array and the
                // row index from this bind.
                final JSONObject object = (JSONObject) array.get(i);
                holder.name.setText(object.getString("path"));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With one picture it opens a single-image view. With more, it opens an
                        // album that starts at the tapped index i.
                        if (array.size() == 1) {
                            showView(object.getString("path"));
                        } else if (array.size() > 1) {
                            showArrayView(i, array);
                        }
                    }
                });
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the element at the index captured at bind time, then rebinds the
                        // whole array so the remaining rows get fresh indexes. The list view is
                        // hidden when its last picture is removed.
                        array.remove(i);
                        if (array.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        recyclerView.setDataSource(array);
                    }
                });
            }
        });
    }

    /**
     * Holds one row of item_apply: the opr view, whose click removes the row in showImage, and the
     * name text showing the path. The holder's own click callbacks do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {
        ImageView opr;
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            name = (TextView) itemView.findViewById(R.id.name);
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
     * Wraps the upload response as {"path": result} and appends it to the category list. It then
     * refreshes the view and makes it visible, since a list that was empty may have been hidden.
     */
    private void upFileImage(String result, JSONArray array, RecyclerView recyclerView) {
        JSONObject object = new JSONObject();
        object.put("path", result);
        array.add(object);
        recyclerView.setDataSource(array);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示单张图片
     *
     * @param path
     */
    private void showView(String path) {
        // "image_photo" asks the image browser for a single picture given by "path".
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * 展示多张图片列表
     *
     * @param array
     */
    private void showArrayView(int position, JSONArray array) {
        // The position parameter is the tapped row index, passed as the album's start position,
        // not the category stored in the field. The "image_album" mode receives all paths as a
        // serializable list.
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        List<String> imageList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = (JSONObject) array.get(i);
            String image = object.getString("path");
            imageList.add(image);
        }
        bundle.putSerializable("images", (Serializable) imageList);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * 将数组转换为String,用，连接
     *
     * @param array
     * @return
     */
    private String arrToString(JSONArray array) {
        // Builds the comma-separated string by putting a comma before every path except the first.
        // An empty or null array gives "", and [{"path":"x"}] gives "x".
        String arr = "";
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject jb = (JSONObject) array.get(i);
                if (i == 0) {
                    arr = arr + jb.getString("path");
                } else {
                    arr = arr + "," + jb.getString("path");
                }
            }
        }
        return arr;
    }
}
