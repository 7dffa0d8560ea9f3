/*
 * Collects a found-item report (name, place, category, time, features, contact details and up to
 * three photos) and posts it to the server. Photos come through the base class's picker dialog.
 * Each taken file is uploaded on its own in takeSuccess, and the returned path fills the grid's
 * trailing add cell, after which a new add cell is appended. The category arrives from
 * ProductTypeSelectActivity through onActivityResult, and the time comes from a picker dialog that
 * writes into findTime. onCommit checks the fields in order, stops with a toast at the first
 * failure, and on success posts the form and closes the screen.
 */
package com.dordator.android.spsp.app.activitys.LostProperty;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ProductTypeSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_lost_property_add)
public class LostPropertyAddActivity extends BaseTackPhotoActivity {


    @ViewInject(R.id.name)
    private EditText name;

    @ViewInject(R.id.findplace)
    private EditText findplace;

    @ViewInject(R.id.tv_type)
    private TextView tv_type;

    /**
     * Category value returned by the selection screen; it stays null until a result arrives, and
     * onCommit refuses to submit while it is empty.
     */
    private String product_id;

    @ViewInject(R.id.findtime)
    private TextView findTime;

    /**
     * Date and time parts for the picker, reset to the current time each time it opens; the month
     * is 1-based here.
     */
    private int y;
    private int m;
    private int d;
    private int h;
    private int mm;


    @ViewInject(R.id.featrue)
    private EditText featrue;

    @ViewInject(R.id.contactname)
    private EditText contactname;

    @ViewInject(R.id.contactadd)
    private EditText contactadd;

    @ViewInject(R.id.contacttel)
    private EditText contacttel;


    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;
    /**
     * Uploaded images followed by exactly one entry flagged isAdd as the last element; the upload
     * callback and the size checks in takeSuccess and onCommit all count on that trailing
     * placeholder.
     */
    private List<ImageModel> picList;

    @ViewInject(R.id.commit)
    private Button commit;


    @Override
    protected void init() {
        // Seed the grid with the placeholder alone, so a fresh form shows just the add button.
        picList = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        picList.add(model);
        picRecyclerView.setDataSource(picList);
        // Three cells per row in the photo grid.
        picRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        picRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(LostPropertyAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                final MyViewHolder _holder = (MyViewHolder) holder;
                // The add cell shows the add icon, hides delete and opens the photo dialog when
                // tapped.
                final ImageModel model = picList.get(i);
                if (model.isAdd()) {
                    _holder.addico.setImageResource(R.drawable.addpic);
                    _holder.delete.setVisibility(View.INVISIBLE);
                    _holder.addico.setEnabled(true);
                    _holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // An empty element code is passed through to the selection dialog.
                            addPic("");
                        }
                    });
                } else {
                    // An uploaded cell loads its image from the base image URL plus the stored
                    // server path.
                    ImageUtil.ShowIamge(_holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());

                    _holder.delete.setVisibility(View.VISIBLE);
                    _holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes by the position captured at bind time; resetting the data
                            // source redraws the grid so positions are bound again.
                            picList.remove(i);
                            picRecyclerView.setDataSource(picList);

                        }
                    });
                    // Disabled so tapping an uploaded photo does not open the picker, since the
                    // view is shared with the add cell layout.
                    _holder.addico.setEnabled(false);


                }
            }
        });
    }


    /**
     * Holds the image and delete icon of one grid cell.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;//图标
        private ImageView delete;//图标

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Left empty because clicks are handled by listeners set in onBindData.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {

            return false;
        }
    }

    /**
     * 添加拍照
     */
    private void addPic(String elmentCode) {
        FileUtil.showSelectDialog(this, elmentCode);
    }

    @Override
    public void takeSuccess(String filepath) {
        // Let the base class handle the result first.
        super.takeSuccess(filepath);
        // The size includes the placeholder: with three uploads the size is 4 and the photo is
        // rejected; with two uploads the size is 3, so the upload proceeds and becomes the third.
        if (picList.size() > 3) {
            showCustomToast("照片最多可上传3张");
            return;
        }
        File oFile = new File(filepath);
        upFile(oFile);


    }


    /**
     * 上传照片
     *
     * @param oFile
     */
    private void upFile(File oFile) {
        //不能大于2M
        // The size is compared in bytes against 2 MB, so any file larger than 2 MB is
        // rejected.
        if (oFile.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", oFile);
        // Asks the server to store the file as sent, without compressing it.
        para.addBodyParameter("isCompress", "false");

        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void complete(String result) {


            }

            @Override
            public void success(String result) {


                // Turns the trailing placeholder into the uploaded image, using the server's
                // response as its path, then appends a fresh placeholder so the last element is
                // again the add cell.
                picList.get(picList.size() - 1).setUrl(result);
                picList.get(picList.size() - 1).setIsAdd(false);
                ImageModel model = new ImageModel();
                model.setIsAdd(true);
                picList.add(model);
                picRecyclerView.setDataSource(picList);


            }
        });

    }


    /**
     * Opens the category chooser; its choice comes back in onActivityResult.
     */
    @Event(R.id.tv_type)
    private void onType(View view) {

        //类型
        startActivityForResult(ProductTypeSelectActivity.class, "物品类别", null);
    }

    @Event(R.id.findtime)
    private void onFindTime(View view) {
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(this, true);

        findTime.getText().toString();
        // Presets the picker to now. Calendar.MONTH is zero-based, so January arrives as 0 and is
        // stored as 1.
        Calendar mCalendar = Calendar.getInstance();
        y = mCalendar.get(Calendar.YEAR);
        m = mCalendar.get(Calendar.MONTH) + 1;
        d = mCalendar.get(Calendar.DATE);
        h = mCalendar.get(Calendar.HOUR_OF_DAY);
        mm = mCalendar.get(Calendar.MINUTE);

        mDialog.setDate(y, m, d, h, mm);


        mDialog.show();
        // 点击弹出的输入框按钮时触发

        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {

                                        @Override
                                        public void onClick(String year, String month, String day, String hour, String minute) {
                                            // The picker's choice replaces the preset values.
                                            y = Integer.parseInt(year);
                                            m = Integer.parseInt(month);
                                            d = Integer.parseInt(day);
                                            h = Integer.parseInt(hour);
                                            mm = Integer.parseInt(minute);

                                            String str_h;
                                            // Hour and minute are zero-padded, so 9 and 5 become
                                            // "09:05". Year, month and day are shown exactly as
                                            // the dialog passed them.
                                            if (h < 10) {
                                                str_h = "0" + h;
                                            } else {
                                                str_h = "" + h;
                                            }

                                            String str_m;
                                            if (mm < 10) {
                                                str_m = "0" + mm;
                                            } else {
                                                str_m = "" + mm;
                                            }
                                            // Produces the "year-month-day HH:mm" text that
                                            // onCommit reads back and sends.
                                            findTime.setText(year + "-" + month + "-" +
                                                    day + " " + str_h + ":" + str_m);


                                        }

                                    }
        );
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Each check shows its own toast and returns, so only the first missing or invalid field
        // is reported.
        String sName = name.getText().toString().trim();
        if (StringUtils.isEmpty(sName)) {
            showCustomToast("请输入物品名称！");
            return;
        }
        String sPlace = findplace.getText().toString().trim();
        if (StringUtils.isEmpty(sPlace)) {
            showCustomToast("请输入发现地点！");
            return;
        }
        if (StringUtils.isEmpty(product_id)) {
            showCustomToast("请选择物品类别！");
            return;
        }
        String sTime = findTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            showCustomToast("请选择发现时间！");
            return;
        }
        String sFeatrue = featrue.getText().toString().trim();
        if (StringUtils.isEmpty(sFeatrue)) {
            showCustomToast("请输入特征信息！");
            return;
        }
        String sContactname = contactname.getText().toString().trim();
        if (StringUtils.isEmpty(sContactname)) {
            showCustomToast("请输入联系人！");
            return;
        }
        // The length limits apply to the trimmed text.
        if (sContactname.length() > 20) {
            showCustomToast("联系人最多输入20字符！");
            return;
        }
        String sContactadd = contactadd.getText().toString().trim();
        if (StringUtils.isEmpty(sContactadd)) {
            showCustomToast("请输入联系地址！");
            return;
        }
        if (sContactadd.length() > 100) {
            showCustomToast("联系地址最多输入100字符！");
            return;
        }
        String sTel = contacttel.getText().toString().trim();
        if (StringUtils.isEmpty(sTel)) {
            showCustomToast("请输入联系电话！");
            return;
        }
        // The number passes if either the landline or the mobile check accepts its gettel form;
        // the text as typed is what gets sent.
        if (!PhoneUtils.isPhone(ValueUtils.gettel(sTel))&&!PhoneUtils.isMobileNO(ValueUtils.gettel(sTel))) {
            showCustomToast("电话格式不正确");
            return;

        }
        // A size of 1 means only the add placeholder is present, so no photo has been uploaded
        // yet.
        if (picList.size() <=1) {
            showCustomToast("您至少要上传一张照片");
            return;
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("name",sName);
        para.addBodyParameter("findPlace",sPlace);
        para.addBodyParameter("category",product_id);
        // Adds seconds to the picked time, so "09:05" is sent as "09:05:00".
        para.addBodyParameter("findTime",sTime+":00");
        para.addBodyParameter("feature",sFeatrue);
        para.addBodyParameter("linkman",sContactname);
        if(!StringUtils.isEmpty(sContactadd))
            para.addBodyParameter("linkAddress",sContactadd);
        para.addBodyParameter("linkPhone",sTel);
        para.addBodyParameter("images", ImageUtil.getImages(picList));
        // Sends a fixed message source value of "1" with every report.
        para.addBodyParameter("msgsource","1");


        HttpUtil.post(this, UrlConfig.LOST_ADD, para, new HttpUtil.Ok() {
            @Override
            public void complete(String result) {

            }

            @Override
            public void success(String result) {
                // Only the success callback ends the screen; on any other outcome the form stays
                // open with its input.
                showSuccess("提交成功！");
                finish();
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1 that carry extras with type "product_type" are used;
        // they set both the shown category name and the product_id that is submitted.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.getString("type").equals("product_type")) {
                tv_type.setText(bundle.getString("name"));
                product_id = bundle.getString("productValue");

            }
        }

    }
}
