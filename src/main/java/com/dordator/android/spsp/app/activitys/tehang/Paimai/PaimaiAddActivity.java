/*
 * Runs a form for recording an item for pawn or auction: the caller's extras pick the category,
 * the user picks a source (unit or person), and the form collects contact, item and suspicion
 * details plus up to three photos. Photos are uploaded one at a time as they are taken, and the
 * returned URLs are kept in alist, which always ends with an add placeholder. A photo taken from
 * the ID-card button is uploaded and sent to a recognition service that fills the name and ID
 * number fields instead. Submission checks the fields in a fixed order, stops at the first failure
 * with a toast, then posts everything in one request.
 */
package com.dordator.android.spsp.app.activitys.tehang.Paimai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.dordator.android.spsp.app.models.ImageModel;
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
import java.text.ParseException;
import java.util.ArrayList;

@ContentView(R.layout.activity_paimai_add)
public class PaimaiAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.pai_sfz)
    private TextView pai_sfz;
    /**
     * Index in alist of the picture cell last tapped. upPic reads it when the upload starts, not
     * when the upload finishes.
     */
    int which;
    /**
     * Where the next photo goes: 0 means the ID-card button (the upload goes to recognition), 1
     * means a picture cell in the grid.
     */
    private int position;
    public ArrayList<ImageModel> alist;
    @ViewInject(R.id.gridView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.wuping)
    private TextView wuping;
    @ViewInject(R.id.paimai_add_wuping)
    private TextView paimai_add_wuping;
    @ViewInject(R.id.linKY)
    private LinearLayout linKY;
    /**
     * Stays 0 when the extras carry no known type.
     */
    private int ispaimai;//1是典当，2是拍卖
    private  String type;
    private String wupid;
    /**
     * 1 means the item is marked suspicious and 2 means it is not; it starts at 2 to match the
     * flag0 handler.
     */
    private int isSuspicious = 2;
    @ViewInject(R.id.flag)
    private RadioGroup flag;
    @ViewInject(R.id.flagmemo)
    private EditText flagmemo;
    @ViewInject(R.id.paimai_add_userphone)
    private EditText paimai_add_userphone;
    @ViewInject(R.id.paimai_add_wupdesc)
    private EditText paimai_add_wupdesc;
    @ViewInject(R.id.paimai_add_source)
    private TextView paimai_add_source;
    private BottomSheetDialog sourceDialog;
    @ViewInject(R.id.ll_source)
    private LinearLayout ll_source;
    @ViewInject(R.id.ll_person)
    private LinearLayout ll_person;
    /**
     * 1 for a unit source and 2 for a person source; it starts at 1, so the form opens in the unit
     * layout.
     */
    private int issource = 1;
    private String enterpriseRefId;
    @ViewInject(R.id.ll_company)
    private LinearLayout ll_company;
    @ViewInject(R.id.paimai_add_companyname)
    private EditText paimai_add_companyname;
    @ViewInject(R.id.paimai_add_code)
    private EditText paimai_add_code;
    @ViewInject(R.id.paimai_add_username)
    private EditText paimai_add_username;
    @ViewInject(R.id.paomai_add_userid)
    private EditText paomai_add_userid;
    private String enterprisetypeName;


    /**
     * Reads the category and enterprise id from the extras, shows the layout for the starting
     * source, and seeds the photo grid with a single add placeholder.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            type = bundle.getString("type1");
            if (!StringUtils.isEmpty(type)){
                if (type.equals("paimai"))  {
                    wuping.setText("标的物品");
                    ispaimai = 2;

                }else if(type.equals("diandang")){
                    wuping.setText("典当物品");
                    ispaimai = 1;
                }
            }
            if (bundle != null) {
                enterpriseRefId = bundle.getString("enterpriseRefId");
                enterprisetypeName = bundle.getString("enterprisetypeName");
            }
        }
        if(issource==1){
            ll_company.setVisibility(View.VISIBLE);
            paimai_add_source.setText("单位");
        }else{
            ll_company.setVisibility(View.GONE);
            paimai_add_source.setText("");
        }
        // The placeholder is always the last element; uploads fill it and append a new one, so the
        // real photo count is alist.size() - 1.
        alist = new ArrayList<ImageModel>();
        ImageModel imodel = new ImageModel();
        imodel.setIsAdd(true);
        alist.add(imodel);
        recyclerView.setDataSource(alist);
        // The grid shows three cells per row, matching the three-photo limit.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
    }
    @Event(R.id.paimai_add_source)
    private void setsource(View view) {
        showsource();
    }



    /**
     * Builds a new bottom sheet on each tap; each choice sets issource, swaps which block of
     * fields is visible, and closes the sheet.
     */
    private void showsource() {
        sourceDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_paimaisource, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView source_company = (TextView) v.findViewById(R.id.source_company);
        TextView source_person = (TextView) v.findViewById(R.id.source_person);
        source_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paimai_add_source.setText("单位");
                ll_company.setVisibility(View.VISIBLE);
                ll_person.setVisibility(View.GONE);
                issource = 1;
                sourceDialog.dismiss();
            }
        });
        source_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paimai_add_source.setText("个人");
                ll_person.setVisibility(View.VISIBLE);
                ll_company.setVisibility(View.GONE);
                issource = 2;
                sourceDialog.dismiss();
            }
        });
        sourceDialog.contentView(v).show();
    }

    @Event(R.id.paimai_add_wuping)
    private void setWuping(View view){
        // The chosen type comes back through onActivityResult, which fills the label and wupid.
        startActivityForResult(PaimaiWupType.class,"物品类型",null);
    }

    @Event(R.id.flag0)
    private void setFlag0(View view){
        isSuspicious = 2;
        linKY.setVisibility(View.GONE);
    }
    @Event(R.id.flag1)
    private void setFlag1(View view){
        isSuspicious = 1;
        linKY.setVisibility(View.VISIBLE);
    }

    /**
     * Setting position to 0 makes the upload result go to getORC instead of the grid.
     */
    @Event(R.id.pai_sfz)
    private void onSfz(View view) {
        position = 0;
        takePic();
    }
    /**
     * Checks run in screen order and each failure returns early, so nothing is sent until every
     * check passes.
     */
    @Event(R.id.paimai_add_commit)
    private void setcommit(View view) throws ParseException {
        String source = paimai_add_source.getText().toString().trim();
        if(StringUtils.isEmpty(source)){
            showCustomToast("请选择来源!");
            return;
        }
        String companyname = paimai_add_companyname.getText().toString().trim();
        String code = paimai_add_code.getText().toString().trim();
        String username = paimai_add_username.getText().toString().trim();
        String userid = paomai_add_userid.getText().toString().trim();
        // Only the fields of the selected source are checked and later sent; values typed into the
        // hidden block are ignored.
        if(issource==1){
            if(StringUtils.isEmpty(companyname)) {
                showCustomToast("请输入单位名称！");
                return;
            }else{
                if (companyname.length()>25){
                    showCustomToast("单位名称最多可输入25字符！");
                    return;
                }
            }
            if(StringUtils.isEmpty(code)){
                showCustomToast("请输入组织机构代码！");
                return;
            }else{
                if (code.length()>25){
                    showCustomToast("组织机构代码最多可输入25字符！");
                    return;
                }
            }
        }else if(issource==2){
            if(StringUtils.isEmpty(username)) {
                showCustomToast("请输入姓名！");
                return;
            }
            else{
                if (username.length()>20){
                    showCustomToast("姓名最多可输入20字符！");
                    return;
                }
            }
            if (StringUtils.isEmpty(userid)){
                showCustomToast("请输入身份证号！");
                return;
            }else{
                if(!IDCardUtils.isIDCard(userid)){
                    showCustomToast("输入的身份证号格式不正确!");
                    return;
                }
            }
        }

        String userphone = paimai_add_userphone.getText().toString().trim();
        if(StringUtils.isEmpty(userphone)){
            showCustomToast("请输入联系电话！");
            return;
        }else {
            // A number passes if it is a valid mobile number or, after ValueUtils.getValues, a
            // valid landline.
            if ((!PhoneUtils.isMobileNO(userphone) && !PhoneUtils.isPhone(ValueUtils.getValues(userphone)))) {
                showCustomToast("请输入正确格式的电话号码");
                return;
            }
        }
        String wuping = paimai_add_wuping.getText().toString().trim();
        // The label is filled only by onActivityResult, so an empty label means no item type was
        // chosen and wupid is unset.
        if(StringUtils.isEmpty(wuping)){
            showCustomToast("请选择物品！");
            return;
        }
        String wupdesc = paimai_add_wupdesc.getText().toString().trim();
        if(StringUtils.isEmpty(wupdesc)){
            showCustomToast("请输入物品描述！");
            return;
        }else{
            if (wupdesc.length()>200){
                showCustomToast("物品描述最多输入200字符！");
                return;
            }
        }
        String kydesc = flagmemo.getText().toString().trim();
        // The remark is required only when the item is marked suspicious, but kydesc is sent in
        // every case.
        if (isSuspicious==1){
            if (StringUtils.isEmpty(kydesc)){
                showCustomToast("请输入可疑说明");
                return;
            }else{
                if (kydesc.length()>200){
                    showCustomToast("可疑说明最多输入200字符！");
                    return;
                }
            }
        }
        // A size of 1 means only the placeholder is left, e.g. after every uploaded photo has been
        // deleted.
        if(alist.size()<=1){
            showCustomToast("请上传至少一张照片,最多上传3张");
            return;
        }else{
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("category",""+ispaimai);
            params.addBodyParameter("source",""+issource);
            if (issource == 1){
                params.addBodyParameter("enterpriseName",companyname);
                params.addBodyParameter("regNum",code);
            }else if(issource == 2){
                params.addBodyParameter("name",username);
                params.addBodyParameter("idNo",userid);
            }
            params.addBodyParameter("tel",userphone);
            params.addBodyParameter("goods",wupid);
            params.addBodyParameter("description",wupdesc);
            params.addBodyParameter("isSuspicious",""+isSuspicious);
            params.addBodyParameter("suspiciousRemarks",kydesc);
            // Photos go under a key that depends on the category; when ispaimai is 0, neither key
            // is added.
            if (ispaimai==1){
                params.addBodyParameter("impawn",ImageUtil.getImages(alist));
            }else if (ispaimai==2){
                params.addBodyParameter("aution",ImageUtil.getImages(alist));
            }
            params.addBodyParameter("enterpriseRefId",enterpriseRefId);
            // On success the activity shows a message and closes; complete does nothing.
            HttpUtil.post(this, UrlConfig.PAIMAI_TEHANG_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    showSuccess("数据添加成功！");
                    finish();
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyHodle(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        final ImageModel model = alist.get(i);
        MyHodle hodle = (MyHodle) baseViewHolder;
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            // removes an uploaded picture; the add placeholder has no visible delete button
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position captured at bind time, and the whole data source is reset,
                    // so the cells are bound again with their new positions.
                    alist.remove(i);
                    recyclerView.setDataSource(alist);
                }
            });
            String url = model.getUrl();
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }
        // Tapping any cell, placeholder or photo, records its index in which and routes the next
        // picture to the grid.
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which = i;
                position = 1;
                addImage(model.getUrl());
            }
        });
    }

    /**
     * Hands the current URL of the tapped cell to the selection dialog; for the placeholder this
     * URL is whatever the new model holds.
     */
    public void addImage(String imagepath) {
        FileUtil.showSelectDialog(this, imagepath);
    }

    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        if(position != 1){
            File file = new File(path);
            upPic(file);
        }else {
            // With two photos plus the placeholder the size is 3, so the upload goes ahead; with
            // three photos the size is 4 and the toast is shown, even when an existing photo is
            // tapped to replace it.
            if (alist.size() <= 3) {
                File file = new File(path);
                upPic(file);
            }else {
                showCustomToast("照片最多可上传3张");
            }
        }
    }

    /**
     * The server answer to the upload is used as the image URL, either for recognition or as the
     * cell URL in alist.
     */
    public void upPic(File file) {
        // The size is compared in bytes, so any file larger than 2 MB is refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传小于2M的图片");
        } else {
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", file);
            param.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // position is read when the upload answer arrives, not when the upload starts.
                    if (position == 0) {
                        getORC(response);
                    } else {
                        // A null target means the placeholder was tapped: it becomes a photo and a
                        // new placeholder is appended, so the last element stays the add cell.
                        if (target == null) {
                            alist.get(alist.size() - 1).setUrl(response);
                            alist.get(alist.size() - 1).setIsAdd(false);
                            ImageModel model = new ImageModel();
                            model.setIsAdd(true);
                            alist.add(model);
                            recyclerView.setDataSource(alist);
                        } else {
                            // Replacing an existing photo only changes its URL, so the list length
                            // and placeholder stay as they are.
                            target.setUrl(response);
                            recyclerView.setDataSource(alist);
                        }
                    }
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    /**
     * Sends the uploaded image URL to the recognition endpoint; a message status of 2 counts as
     * success.
     */
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    if (message.getIntValue("status") == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        // Only the first entry of cardsinfo is read; its items are matched by
                        // their desc label, and those two fields are filled from content.
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            JSONArray items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    if ("姓名".equals(jb.getString("desc")))
                                        paimai_add_username.setText(jb.getString("content"));
                                    if ("公民身份号码".equals(jb.getString("desc")))
                                        paomai_add_userid.setText(jb.getString("content"));
                                }
                            }

                        }
                    } else {
                        // The toast shows only when a message object is present with another
                        // status; if message is missing, nothing happens.
                        showCustomToast("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Handles only results tagged wuptype, storing the display name in the label and the id in
     * wupid, which submission sends as goods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("wuptype".equals(type)) {
                    paimai_add_wuping.setText(bundle.getString("wupname"));
                    wupid = bundle.getString("id");
                }
            }
        }
    }
    /**
     * Holds the image and delete views of one grid cell; its click hooks do nothing, because
     * onBindData sets the listeners directly on the views.
     */
    private class MyHodle extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyHodle(View view) {
            super(view);
            addico = (ImageView) view.findViewById(R.id.addico);
            delete = (ImageView) view.findViewById(R.id.delete);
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
