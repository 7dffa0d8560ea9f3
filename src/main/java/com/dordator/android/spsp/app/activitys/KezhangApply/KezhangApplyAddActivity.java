/*
 * Collects a seal-engraving application (enterprise area and company, the handler's ID number,
 * name and phone, an optional licence number, the engraving content and one to three photos) and
 * posts it to COMPANYAPPLY_Add, closing the screen on success. On start it prefills ID, phone and
 * name from PERSON_QUERY. Area and company come back through onActivityResult, and picking a
 * different area empties the company text. Photos flow from takePic or a tile's dialog into
 * takeSuccess and then upPic, where the shared position flag decides whether the uploaded path
 * feeds ID-card recognition in getORC or a grid tile.
 */
package com.dordator.android.spsp.app.activitys.KezhangApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.models.ImageModel;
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

@ContentView(R.layout.activity_kezhangapply_add)
public class KezhangApplyAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Uploaded photos followed by exactly one add tile (isAdd true) kept last, so size is the
     * photo count plus one; for example, two photos give size 3.
     */
    public ArrayList<ImageModel> alist;
    @ViewInject(R.id.kez_area)
    private TextView kez_area;

    @ViewInject(R.id.kez_id)
    private EditText kez_id;
    @ViewInject(R.id.kez_name)
    private EditText kez_name;
    @ViewInject(R.id.kez_photo)
    private TextView kez_photo;
    @ViewInject(R.id.kez_num)
    private TextView kez_num;
    @ViewInject(R.id.kez_company)
    private TextView kez_company;
    @ViewInject(R.id.kez_des)
    private TextView kez_des;

    /**
     * Index of the tile last tapped; takeSuccess checks it against the limit and upPic uses it to
     * pick the tile to fill.
     */
    int which ;
    private String areaID;
    /**
     * Area id from the previous area result, compared with each new one to detect a change of
     * area.
     */
    private String areaIds;
    private String sArea;
    /**
     * Id returned by the company picker and sent as enterpriseAuthRefId.
     */
    private String comID;

    @Override
    protected void init() {
        // Seeding the list with a single add tile gives the grid one tappable cell before any
        // upload; the grid has three columns.
        alist = new ArrayList<>();
        ImageModel imodel = new ImageModel();
        imodel.setIsAdd(true);
        alist.add(imodel);
        recyclerView.setDataSource(alist);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        getAuthState();
    }

    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                // A null body or a missing data object leaves the three fields as they are.
                if (object != null) {
                    JSONObject data = object.getJSONObject("data");
                    if (data != null) {
                        kez_id.setText(Helper.value(data.getString("idCard"), ""));
                        kez_photo.setText(Helper.value(data.getString("phone"), ""));
                        kez_name.setText(Helper.value(data.getString("realName"), ""));
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    @Event(R.id.kez_area)
    private void selectArea(View v) {
        // The picked area comes back in onActivityResult with type area_select1.
        startActivityForResult(AreaSelectActivity2.class, "地区选择",null);

    }


    @Event(R.id.kez_company)
    private void setcompany(View v){
        String address = kez_area.getText().toString().trim();
        // The check uses the shown area text rather than areaID, and areaID is passed as code so
        // the company list matches that area.
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请先选择企业地区");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", areaID);
            startActivityForResult(KezhangApplyCompanyActivity.class, "企业类型", bundle);
        }
    }


    /**
     * Each check runs in this order, and the first that fails shows a toast and returns before
     * anything is sent.
     */
    @Event(R.id.submit)
    private void setKez_company(View v) {
        EGRequestParams params = new EGRequestParams();

        String strArea = kez_area.getText().toString().trim();
        if (StringUtils.isEmpty(strArea)) {
            showCustomToast("请选择印章刻字企业所属地区");
            return;
        }
        String strCompany = kez_company.getText().toString().trim();
        if (StringUtils.isEmpty(strCompany)) {
            showCustomToast("请选择企业！");
            return;
        }

        String strId = kez_id.getText().toString().trim();
        if (StringUtils.isEmpty(strId)) {
            showCustomToast("请输入身份证号！");
            return;
        }

        if (EmojiUtils.containsEmoji(strId)) {
            showCustomToast("身份证号不允许有表情，请重新输入");
            return;
        }
        try{
            if(!IDCardUtils.isIDCard(strId)){
                showCustomToast("输入的身份证号格式不正确");
                return;
            }
        }catch (Exception e){

        }



        String strName = kez_name.getText().toString().trim();

        if (StringUtils.isEmpty(strName)) {
            showCustomToast("请输入姓名！");
            return;
        }
        if (strName.length() > 20) {
            showCustomToast("姓名不可以超过20个字符");
            return;
        }

        if (EmojiUtils.containsEmoji(strName)) {
            showCustomToast("姓名不允许有表情，请重新输入");
            return;
        }
        String strPhoto = kez_photo.getText().toString().trim();

        if (StringUtils.isEmpty(strPhoto)) {
            showCustomToast("请输入联系方式！");
            return;
        }

        // Both checks run on the value after ValueUtils.gettel, and passing either the landline or
        // the mobile check is enough, but the trimmed text as typed is what is sent as handingTel.
        if (!PhoneUtils.isPhone(ValueUtils.gettel(strPhoto))&&!PhoneUtils.isMobileNO(ValueUtils.gettel(strPhoto)) ) {
            showCustomToast("联系方式格式不正确");
            return;
        }
        String strNum = kez_num.getText().toString().trim();

        // The licence number is optional: an empty value passes and any other value may have up to
        // 50 characters.
        if (strNum.length() > 0) {
            if (strNum.length() > 50) {
                showCustomToast("营业执照或批准文号不可以超过50个字符");
                return;
            }
        }

        String strDes = kez_des.getText().toString().trim();

        if (StringUtils.isEmpty(strDes)) {
            showCustomToast("请输入刻章内容！");
            return;
        }
        if (strDes.length() > 200) {
            showCustomToast("刻章内容不可以超过200个字符");
            return;
        }
        // Because the add tile is always present, size greater than 1 means at least one uploaded
        // photo; with only the add tile the size is 1 and submission stops here.
        if (alist.size() > 1) {

        } else {
            showCustomToast("请至少上传1张照片，最多3张!");
            return;
        }
        // The area is sent as a JSON string holding its name, its code and an empty detail.
        JSONObject idAddress = new JSONObject();
        idAddress.put("addressName", sArea);
        idAddress.put("addressCode", areaID);
        idAddress.put("addressDetail", "");
        params.addBodyParameter("enterpriseAddress", idAddress.toJSONString());
        params.addBodyParameter("enterpriseAuthRefId", comID);

        params.addBodyParameter("handingName", strName);
        params.addBodyParameter("handingId", strId);
        params.addBodyParameter("handingTel", strPhoto);
        params.addBodyParameter("licenseNo", strNum);
        params.addBodyParameter("content", strDes);
        // The image list sent is built from alist by ImageUtil.getImages.
        params.addBodyParameter("images", ImageUtil.getImages(alist));

        HttpUtil.post(this, UrlConfig.COMPANYAPPLY_Add, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("添加成功");
                KezhangApplyAddActivity.this.finish();
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    // 0: ID card photo for recognition, 1: attached picture
    private int position;

    @Event(R.id.kez_sfz)
    private void onSfz(View v) {
        // Position 0 routes the next upload to ID-card recognition instead of the photo grid.
        position = 0;
        takePic();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyHodle(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int index) {
        final ImageModel model = alist.get(index);
        MyHodle hodle = (MyHodle) holder;
        // The add tile hides the delete icon and shows the add picture.
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        } else {
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the index captured at bind time, then rebinds the whole list.
                    alist.remove(index);
                    recyclerView.setDataSource(alist);
                }
            });
            hodle.delete.setVisibility(View.VISIBLE);
            // The stored url is the path returned by the upload, shown relative to BASE_IMAGE_URL.
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tile and mode are recorded before the dialog opens because takeSuccess and upPic
                // read them once the photo arrives.
                which = index;
                position = 1;
                addImage(model.getUrl());
            }
        });
    }

    public void addImage(String imagepath) {
        // The tile's current url goes to the dialog, so a photo tile passes its existing image
        // path.
        FileUtil.showSelectDialog(this, imagepath);
    }

    @Override
    public void takeSuccess(String imagePath) {
        // The base handling runs first, then the photo limit is checked before any upload.
        super.takeSuccess(imagePath);
        if (position == 0) {

        } else {
            if (position == 1) {
                // With three photos alist has size 4 and the add tile sits at index 3, so tapping
                // it (which equals 3) is refused while tapping a photo tile still replaces that
                // photo.
                if (alist.size() > 3 && which == alist.size() - 1) {
                    showCustomToast("照片最多可上传3张");


                    return;
                }
            }
        }
        File file = new File(imagePath);
        // Every photo that passes the limit is uploaded, whether it is for recognition or for the
        // grid.
        upPic(file);
    }

    public void upPic(File file) {
        long size = (file.length() / 1024);

        // Files larger than 2 MB (2,097,152 bytes) are rejected.
        if(file.length() > 2L * 1024 * 1024){
            showCustomToast("请上传小于2M的图片");
        }else{
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", file);
            // The upload is sent with isCompress set to false.
            param.addBodyParameter("isCompress", "false");
            // The tapped tile is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = position == 0 ? null : alist.get(which);
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // Position is read when the response arrives, not when the upload starts.
                    if(position==0){

                        // The upload response is used as the image url for recognition.
                        getORC(response);

                    }else{
                        // A filled add tile becomes a photo and a new add tile is appended,
                        // keeping it last; for example, size 2 becomes 3.
                        if (target.isAdd()) {

                            target.setUrl(response);

                            target.setIsAdd(false);
                            ImageModel model = new ImageModel();
                            model.setIsAdd(true);
                            alist.add(model);
                            recyclerView.setDataSource(alist);
                        } else {
                            // Re-taking an existing photo replaces its url in place, so the count
                            // does not change.
                            target.setUrl(response);
                            recyclerView.setDataSource(alist);
                        }}

                }

                @Override
                public void complete(String response) {

                }
            });
        }

    }

    /**
     * Holds the picture and delete icons of one grid tile; its own click handlers do nothing,
     * since tile clicks are wired in onBindData.
     */
    private class MyHodle extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyHodle(View itemview) {
            super(itemview);
            addico = ((ImageView) itemview.findViewById(R.id.addico));
             delete = ((ImageView) itemview.findViewById(R.id.delete));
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
     * Asks the recognition service to read the uploaded ID-card image and fills the name and ID
     * fields from the result.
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
                    // Only status 2 is read as recognised; any other status shows a retry toast,
                    // and a missing message object does nothing.
                    if (message.getIntValue("status") == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first card's items are read, and each is matched by its
                            // desc label, so the name and citizen-ID labels overwrite kez_name and
                            // kez_id while other items are ignored.
                            JSONArray items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject jb = (JSONObject) items.get(i);
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        kez_name.setText(jb.getString("content"));

                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        kez_id.setText(jb.getString("content"));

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
            public void complete(String response) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and the bundle's type tells which picker answered.
        if (requestCode == 1) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    if ("company_type".equals(b.getString("type"))) {
                        // The company name is shown and its id kept for submission.
                        kez_company.setText(b.getString("name"));
                        comID=b.getString("id");
                    } else if ("area_select1".equals(b.getString("type"))) {
                        sArea = b.getString("area");
                        areaID = b.getString("area_id");
                        // On the first area pick areaIds is null, so this branch always runs;
                        // later it runs only when the area changes, and it empties the company
                        // text so submit refuses until a company is picked again for the new area.
                        if(!areaID.equals(areaIds)){
                            kez_company.setText("");
                            areaIds = areaID;
                        }

                        // The area name passes through ValueUtils.getValue before it is shown.
                        kez_area.setText(ValueUtils.getValue(sArea));
                    }
                }
            }
        }
    }
}
