/*
 * Collects a day-tenant's details on a form, validates them and posts them with one to three
 * uploaded photos and the enterprise id taken from the launching intent. The radio handlers flip
 * isdjzj and isky, which decide both which fields setCommit checks and which body parameters it
 * sends. Photo cells live in alist, whose last entry is an add placeholder. The position field
 * routes each finished upload: 0 sends the file's URL to a recognition service that fills the name
 * and ID fields, and 1 fills or replaces a photo cell.
 */
package com.dordator.android.spsp.app.activitys.tehang.tenant;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.widget.MyDatesPickerDialog;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description 添加日租客
 */
@ContentView(R.layout.activity_tenant_add)
public class TenantAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {

    @ViewInject(R.id.rzk)
    private EditText rzk;
    /**
     * True means the tenant can show an ID: submit sends hasId 1, and the room number becomes
     * required and is sent.
     */
    Boolean isdjzj=true;
    private String enterpriseRefId;
    @ViewInject(R.id.imag1)
    private ImageView imag1;
    @ViewInject(R.id.fou)
    private RadioButton fou;
    @ViewInject(R.id.shi)
    private RadioButton shi;
    /**
     * Kept in step with ky ("1" when true, "2" when false); when true the suspicious remark is
     * required and sent.
     */
    Boolean isky;
    @ViewInject(R.id.wu)
    private RadioButton wu;
    @ViewInject(R.id.you)
    private RadioButton you;
    @ViewInject(R.id.sfz)
    private EditText sfz;
    @ViewInject(R.id.fh)
    private EditText fh;
    @ViewInject(R.id.rzsj)
    private TextView rzsj;
    @ViewInject(R.id.kysm)
    private EditText kysm;


    @ViewInject(R.id.commit)
    private Button commit;
    /**
     * Picker state, seeded from the current time when the picker opens and overwritten by the
     * selection; only the rzsj text is submitted.
     */
    int day;
    int hour;
    int isdj;
    int minute;
    int month;
    int year;
    String ky;
    @ViewInject(R.id.ll_ytsm)
    private LinearLayout ll_ytsm;
    @ViewInject(R.id.ll_sfz)
    private LinearLayout ll_sfz;
    @ViewInject(R.id.ll_rztime)
    private LinearLayout ll_rztime;
    private Dialog dialog1 = null;
    private Calendar calendar = Calendar.getInstance();
    @Override
    protected void init() {
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null){
            enterpriseRefId=bundle.getString("enterpriseRefId");
        }
        // Minute precision only; setCommit appends ":00" to supply the seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        rzsj.setText(df.format(new Date()));
        // Defaults match the "not suspicious" choice, the same state setFou sets.
        isky=false;
        ky = "2";
        // The list starts with only the placeholder, so a size of 1 means no photo yet, which
        // setCommit relies on.
        alist=new ArrayList<ImageModel>();
        ImageModel imodel=new ImageModel();
        imodel.setIsAdd(true);
        alist.add(imodel);
        recyclerView.setDataSource(alist);
        // Three columns, one row for the three-photo limit.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
    }

    @Event(R.id.ll_rztime)
    private void setimag1(View view){
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(this, true);
        String str_date = rzsj.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        // The picker always opens at the current time, not at the time already shown in rzsj.
        year = mCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so +1 gives 1 to 12 for the picker.
        month = mCalendar.get(Calendar.MONTH) + 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);

        mDialog.setDate(year, month,
                day, hour, minute);
        mDialog.show();
        mDialog.setBirthdayListener(new
                                            MyDatesPickerDialog.OnBirthListener() {
                                                @Override
                                                public void onClick(String year, String month, String day,
                                                                    String hour, String min) {
                                                    TenantAddActivity.this.year = Integer.parseInt(year);
                                                    TenantAddActivity.this.month = Integer.parseInt(month);
                                                    TenantAddActivity.this.day = Integer.parseInt(day);
                                                    TenantAddActivity.this.hour = Integer.parseInt(hour);
                                                    TenantAddActivity.this.minute = Integer.parseInt(min);
                                                    String str_h;
                                                    String str_m;
                                                    // Only hour and minute are zero-padded, e.g. 9 and 5
                                                    // become "09:05"; year, month and day are written as
                                                    // the picker returns them.
                                                    if ( TenantAddActivity.this.hour < 10) {
                                                        str_h = "0" +  TenantAddActivity.this.hour;
                                                    } else {
                                                        str_h = TenantAddActivity.this.hour + "";
                                                    }
                                                    if ( TenantAddActivity.this.minute < 10) {
                                                        str_m = "0" +  TenantAddActivity.this.minute;
                                                    } else {
                                                        str_m = TenantAddActivity.this.minute + "";
                                                    }
                                                    rzsj.setText(year + "-" +
                                                            month + "-" + day + " " + str_h
                                                            + ":" + str_m);

                                                }
                                            });
    }

    //添加
    @Event(R.id.commit)
    private void setCommit(View view){
        // Derived before validation so the hasId value always reflects the current radio choice.
        if(isdjzj){
            isdj=1;
        }else {
            isdj=2;
        }
        // Checks run in order; the first failure shows a toast and returns before any request is
        // built.
        String rzkname = rzk.getText().toString().trim();
        if(StringUtils.isEmpty(rzkname)){
            showCustomToast("请输入日租客姓名");
            return;
        }
        // Length counts UTF-16 chars, so 20 Chinese characters pass and 21 fail.
        if(rzkname.length() > 20){
            showCustomToast("姓名不可以输入超过20个字符的名字");
            return;
        }
        boolean b = EmojiUtils.containsEmoji(rzkname);
        if(b){
            showCustomToast("日租客姓名不允许有表情，请重新输入");
            return;
        }
        String rzkid= sfz.getText().toString().trim();
        if (StringUtils.isEmpty(rzkid)) {
            showCustomToast("请输入日租客身份证号");
            return;
        }
        boolean c = EmojiUtils.containsEmoji(rzkid);
        if(c){
            showCustomToast("日租客身份证号不允许有表情，请重新输入");
            return;
        }
//        验证身份证号格式
        try {
            // An exception thrown by the format check is swallowed, so that input goes on to the
            // later checks.
            if (!IDCardUtils.isIDCard( rzkid )) {
                showCustomToast("输入的日租客身份证号格式不正确");
                return ;
            }
        } catch (Exception e) {
        }
        String rzfh= fh.getText().toString().trim();
        // Room checks run only when an ID can be shown, matching the conditional roomNo parameter
        // below.
        if(isdjzj){
            if(StringUtils.isEmpty(rzfh)){
                showCustomToast("请输入入住房号");
                return;
            }
            // Rejected unless IDCardUtils.isNumeric accepts it.
            if( !IDCardUtils.isNumeric( rzfh )) {
                showCustomToast("房号只能输入数字!");
                return ;
            }
            if(rzfh.length() > 10){
                showCustomToast("房号最多输入10位！");
                return;
            }
        }
        String sj = rzsj.getText().toString().trim();
        if(StringUtils.isEmpty(sj)){
            showCustomToast("请输入入住时间");
            return;
        }
        String rzkysm = kysm.getText().toString().trim();
        if(isky){
            if(StringUtils.isEmpty(rzkysm)){
                showCustomToast("请输入可疑说明");
                return;
            }
            boolean f = EmojiUtils.containsEmoji(rzkysm);
            if(f){
                showCustomToast("可疑说明不允许有表情，请重新输入");
                return;
            }
            if(rzkysm.length() > 200){
                showCustomToast("可疑描述不能超出200字符，请重新输入");
                return;
            }
        }
        //post请求
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("hasId", isdj + "");//是否可以提供身份证 1.是 2.否
        params.addBodyParameter("name", rzkname);//租客姓名
        params.addBodyParameter("idNo", rzkid);//身份证号
        if(isdjzj){
            params.addBodyParameter("roomNo",rzfh);//房屋号
        }
        // e.g. "2023-5-9 08:30" is sent as "2023-5-9 08:30:00".
        params.addBodyParameter("checkInTime", sj+":00");//入住时间
        if(isky){
            params.addBodyParameter("suspiciousRemarks", rzkysm);//可疑说明
        }
        params.addBodyParameter("isSuspicious", ky);//是否可疑：1.可疑 2.非可疑

        // The placeholder counts toward the size, so 1 means no real photo; the return here sends
        // nothing even though params are already filled.
        if(alist.size() <= 1 ){
            showCustomToast("请上传至少一张可疑照片，最多3张");
            return;
        }else{
            params.addBodyParameter("images", ImageUtil.getImages(alist));
        }
        params.addBodyParameter("enterpriseRefId",enterpriseRefId);

        // On success the button is hidden and the activity closes, so the form cannot be sent
        // twice.
        HttpUtil.post(this, UrlConfig.ADD_TENANT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showSuccess("提交成功");
                commit.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.you)
    private void setYou(View view){
        // Also shows the card-photo row, whose tap starts an upload that fills name and ID.
        isdjzj=true;
        ll_sfz.setVisibility(View.VISIBLE);
    }

    @Event(R.id.wu)
    private void setWu(View view){
        // Only hides the row; text already in sfz stays and is still validated and sent.
        isdjzj=false;
        ll_sfz.setVisibility(View.GONE);
    }

    @Event(value = R.id.shi)
    private void setShi(View v){
        // Shows the remark row; its text is validated and sent only while isky is true.
        isky=true;
        ky = "1";
        ll_ytsm.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.fou)
    private void setFou(View v){
        isky=false;
        ky = "2";
        ll_ytsm.setVisibility(View.GONE);
    }



    /**
     * Ordered photo cells; the placeholder stays last because delete is hidden on it and uploads
     * append a fresh one.
     */
    public ArrayList<ImageModel> alist;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Index of the last tapped photo cell; upPic uses it to choose the cell to fill.
     */
    int which;
    /**
     * 0 for a card photo (onSfz), 1 for a gallery photo (cell tap); the field default is 0.
     */
    private int position;


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root size attributes are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);

        return new MyHodle(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        final ImageModel model = alist.get(i);
        MyHodle hodle = (MyHodle) holder;
        // Placeholder shows the add icon with no delete; a real photo shows delete and loads
        // BASE_IMAGE_URL plus its stored relative URL.
        if(model.isAdd()){
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
        }else{
            hodle.delete.setVisibility(View.VISIBLE);
            // 删除已上传的照片
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the index captured at bind time, then resets the data source to
                    // redraw the grid.
                    alist.remove(i);
                    recyclerView.setDataSource(alist);
                }
            });
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
        }
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember which cell was tapped and mark this as a gallery upload. upPic reads
                // which before the upload; its callback reads position after it returns.
                which=i;
                position=1;
                // Passes the tapped cell's current URL on to the selection dialog.
                addImage(model.getUrl());
            }
        });
    }


    public void addImage(String imagepath) {
        // Opens the shared selection dialog for the given picture path.
        FileUtil.showSelectDialog(this, imagepath);
    }
    @Override
    public void takeSuccess( String path )  {

        // The base class handles the path first; the limit below applies only to gallery uploads,
        // so a card photo is always uploaded.
        super.takeSuccess(path);
        // e.g. three photos plus placeholder is size 4; tapping index 3 is refused, tapping index
        // 1 replaces that photo.
        if (position != 0) {
            if (position == 1) {
                // Size includes the placeholder, so more than 3 entries means three real photos
                // are already in place. A new picture from the placeholder is then dropped before
                // upload; replacing an existing photo is still allowed.
                if (alist.size() > 3 && which == alist.size() - 1) {
                    showCustomToast("照片最多可上传3张");
                    return;
                }
            }
        }
        File file= new File(path);
        upPic(file);
    }

    public void upPic(File file){
        // Length is in whole KiB. A file of 2,048 KiB (2 MiB) or more is refused.
        long length = file.length() / 1024;
        // e.g. a 1,500 KiB file uploads; a 2,100 KiB file is refused with a toast and nothing is
        // sent.
        if(length >= 2 * 1024){
            showCustomToast("请上传小于2M的图片");
        }else {
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName",file);
            // Sent as the string "false" so the server receives the file without compression.
            param.addBodyParameter("isCompress","false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // 证件照
                    if (position == 0) {
                        getORC(str);
                        return;
                    }

                    // Null target means the placeholder was tapped: it becomes the photo and a new
                    // placeholder is appended, e.g. size 2 becomes 3.
                    if(target == null){
                        alist.get(alist.size() - 1).setUrl(str);
                        alist.get(alist.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        alist.add(model);
                        recyclerView.setDataSource(alist);
                    }else{
                        // Replacing an existing photo changes its URL in place; the list size
                        // stays the same.
                        target.setUrl(str);
                        recyclerView.setDataSource(alist);
                    }
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }


    /**
     * Holds the add/photo and delete views; its click callbacks do nothing because listeners are
     * attached in onBindData.
     */
    private class MyHodle extends BaseViewHolder{
        private ImageView addico;
        private ImageView delete;
        public MyHodle(View itemView) {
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
    // 证件照上传
    @Event(value = R.id.ll_sfz)
    private void onSfz(View view){
        // Setting 0 makes takeSuccess skip the photo limit and upPic's callback hand the URL to
        // getORC instead of the grid.
        position = 0;
        takePic();
    }
    /**
     * Sends the uploaded image URL for recognition; a status of 2 in message counts as recognized,
     * any other status shows a retry toast, and a missing message does nothing.
     */
    private void getORC(final String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                JSONObject message = object.getJSONObject("message");
                if (message != null) {
                    if (message.getIntValue("status") == 2) {
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first recognized card is read.
                            JSONObject jsonObject = (JSONObject) cardsinfo.get(0);
                            JSONArray items = jsonObject.getJSONArray("items");
                            if (items != null) {
                                JSONObject jb = null;
                                for (int i = 0; i < items.size(); i++) {
                                    jb = (JSONObject) items.get(i);
                                    // Items are matched by their desc label; matching content
                                    // overwrites the name and ID fields, which stay editable and
                                    // are validated on submit like typed input.
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        rzk.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        sfz.setText(jb.getString("content"));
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
            public void complete(String str) {

            }
        });
    }
}
