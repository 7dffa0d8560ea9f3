/*
 * Edits an existing lost-item record. init takes the record "id" from the intent extras, and
 * getData posts it to the detail endpoint, fills the form and builds the picture grid. The grid is
 * backed by alist, a list of image models whose last entry is an "add" placeholder; the delegate
 * methods render each cell and wire its taps. A tap records the cell position in which and opens
 * the selection dialog; takeSuccess and Upfile then upload the chosen file and add or replace an
 * entry. Saving validates the fields in a fixed order and posts them with product_id, id and the
 * image list.
 */
package com.dordator.android.spsp.app.activitys.LostProperty;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.app.activitys.Comm.ProductTypeSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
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

@ContentView(R.layout.activity_lost_property_modify)
public class LostPropertyModifyActivity extends BaseTackPhotoActivity implements UITableViewDelegate {


    @ViewInject(R.id.lostmodify_from)
    private TextView lostmodify_from;
    @ViewInject(R.id.lostmodify_contactadd)
    private EditText lostmodify_contactadd;
    @ViewInject(R.id.lostmodify_feature)
    private EditText lostmodify_feature;
    @ViewInject(R.id.lostmodify_time)
    private TextView lostmodify_time;
    @ViewInject(R.id.lostmodify_save)
    private Button lostmodify_save;
    @ViewInject(R.id.layout3)
    private LinearLayout layout3;
    @ViewInject(R.id.lostmodify_name)
    private EditText lostmodify_name;
    @ViewInject(R.id.lostmodify_place)
    private EditText lostmodify_place;
    @ViewInject(R.id.lostmodify_type)
    private EditText lostmodify_type;
    @ViewInject(R.id.lostmodify_regtime)
    private TextView lostmodify_regtime;
    @ViewInject(R.id.lostmodify_statu)
    private EditText lostmodify_statu;
    @ViewInject(R.id.lostmodify_contactname)
    private EditText lostmodify_contactname;
    @ViewInject(R.id.lostmodify_contacttel)
    private EditText lostmodify_contacttel;
    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;

    /**
     * Copy of the "imageList" array from the detail response, rebuilt on each getdetailPic call
     * and read only there to create image models.
     */
    private JSONArray piclist;

    /**
     * Date and time held by the picker: m is 1-based because it is taken from Calendar.MONTH plus
     * one, and every field is reset to the current moment each time the picker opens.
     */
    private int y, m, h, mm, d;

    /**
     * Image models shown in the grid: loaded images first and the "add" placeholder last, which
     * the save check, takeSuccess and Upfile all rely on.
     */
    public ArrayList<ImageModel> alist;

    /**
     * Category value sent as "category" on save; set from the detail response and replaced by a
     * selection from the category screen.
     */
    String product_id;

    /**
     * Record id from the launching intent, sent both to fetch the detail and to identify the
     * record being modified; it stays null when the intent has no extras.
     */
    String id;

    /**
     * Position of the last tapped image cell, read when an upload is sent to decide between
     * adding and replacing.
     */
    private int which;

    @Override
    protected void init() {
        // Only the "id" extra is read; without extras the detail request is still sent, with a
        // null id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        getData();
    }

    @Event(value = R.id.lostmodify_type)
    private void onType(View view) {
        startActivityForResult(ProductTypeSelectActivity.class, "物品类别", null);
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);

        // The detail response is parsed as one JSON object whose fields map one-to-one onto the
        // form, and its "imageList" array seeds the picture grid.
        HttpUtil.post(this, UrlConfig.LOST_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                JSONObject jsonObject = JSON.parseObject(result);
                lostmodify_name.setText(jsonObject.getString("name"));
                lostmodify_place.setText(jsonObject.getString("findPlace"));
                lostmodify_type.setText(jsonObject.getString("categoryName"));
                product_id = jsonObject.getString("category");

                // fastjson's getLongValue yields 0 for a missing value, so a missing or zero time
                // leaves the text empty instead of showing the epoch.
                long local_time = jsonObject.getLongValue("findTime");
                if (local_time > 0)
                    lostmodify_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", local_time));

                lostmodify_from.setText(jsonObject.getString("msgsourceStr"));

                long reg_time = jsonObject.getLongValue("createTime");
                if (reg_time > 0)
                    lostmodify_regtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", reg_time));

                lostmodify_statu.setText(jsonObject.getString("stateStr"));
                lostmodify_feature.setText(jsonObject.getString("feature"));
                lostmodify_contactname.setText(jsonObject.getString("linkman"));
                lostmodify_contactadd.setText(jsonObject.getString("linkAddress"));
                lostmodify_contacttel.setText(jsonObject.getString("linkPhone"));
                getdetailPic(jsonObject.getJSONArray("imageList"));
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(value = R.id.lostmodify_time)
    private void setLostmodify_time(View view) {
        // The dialog always opens on the current date and time, not on the time already shown in
        // the field.
        MyDatesPickerDialog mDialog = new MyDatesPickerDialog(this, true);
        lostmodify_time.getText().toString();
        Calendar mCalendar = Calendar.getInstance();
        y = mCalendar.get(Calendar.YEAR); // 获取当前年份
        m = mCalendar.get(Calendar.MONTH) + 1;// 获取当前月份
        d = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        h = mCalendar.get(Calendar.HOUR_OF_DAY);
        mm = mCalendar.get(Calendar.MINUTE);
        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day, String hour, String min) {
                y = Integer.parseInt(year);
                m = Integer.parseInt(month);
                d = Integer.parseInt(day);
                h = Integer.parseInt(hour);
                mm = Integer.parseInt(min);

                // Only hour and minute are zero-padded, so hour 9 and minute 5 show as "09:05",
                // while month and day keep the form the dialog passes back.
                String str_h = h < 10 ? "0" + h : h + "";
                String str_m = mm < 10 ? "0" + mm : mm + "";

                // The text uses the "yyyy-MM-dd HH:mm" shape that the detail load also uses, and
                // the save step appends seconds to it.
                lostmodify_time.setText(year + "-" + month + "-" + day + " " + str_h + ":" + str_m);
            }
        });

    }

    @Event(value = R.id.lostmodify_save)
    private void setLostmodify_save(View view) {
        //输入验证

        String sName = lostmodify_name.getText().toString().trim();
        // Each check shows one message and returns, so only the first empty or invalid field is
        // reported per tap.
        if (StringUtils.isEmpty(sName)) {
            showCustomToast("请输入物品名称！");
            return;
        }
        String sPlace = lostmodify_place.getText().toString().trim();
        if (StringUtils.isEmpty(sPlace)) {
            showCustomToast("请输入发现地点！");
            return;
        }

        String type = lostmodify_type.getText().toString().trim();
        if (StringUtils.isEmpty(type)) {
            showCustomToast("请选择物品类别！");
            return;
        }


        String sTime = lostmodify_time.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            showCustomToast("请选择发现时间！");
            return;
        }


        String sFeatrue = lostmodify_feature.getText().toString().trim();
        if (StringUtils.isEmpty(sFeatrue)) {
            showCustomToast("请输入特征信息！");
            return;
        }
        String sContactname = lostmodify_contactname.getText().toString().trim();
        if (StringUtils.isEmpty(sContactname)) {
            showCustomToast("请输入联系人！");
            return;
        }

        String sContactadd = lostmodify_contactadd.getText().toString().trim();
        if (StringUtils.isEmpty(sContactadd)) {
            showCustomToast("请输入联系地址！");
            return;
        }
        // The limit is on trimmed characters: an address of 101 characters is rejected, while one
        // of 100 is accepted.
        if (sContactadd.length() > 100) {
            showCustomToast("联系地址最多输入100字符！");
            return;
        }

        String sTel = lostmodify_contacttel.getText().toString().trim();
        if (StringUtils.isEmpty(sTel)) {
            showCustomToast("请输入联系电话！");
            return;
        }
        // The number passes if it matches either the phone or the mobile pattern after
        // ValueUtils.gettel; it is rejected only when both fail.
        if (!PhoneUtils.isPhone(ValueUtils.gettel(sTel)) && !PhoneUtils.isMobileNO(ValueUtils.gettel(sTel))) {
            showCustomToast("电话格式不正确");
            return;
        }

        // the last entry is the "add picture" placeholder
        if (alist == null || alist.size() <= 1) {
            showCustomToast("您至少要上传一张照片最多3张");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("name", sName);
        para.addBodyParameter("id", id);

        para.addBodyParameter("findPlace", sPlace);
        para.addBodyParameter("category", product_id);
        // The field holds minutes only, so ":00" is added: "2020-05-01 09:05" is sent as
        // "2020-05-01 09:05:00".
        para.addBodyParameter("findTime", sTime + ":00");
        para.addBodyParameter("feature", sFeatrue);

        para.addBodyParameter("linkman", sContactname);
        if (!StringUtils.isEmpty(sContactadd))
            para.addBodyParameter("linkAddress", sContactadd);
        para.addBodyParameter("linkPhone", sTel);

        // The whole list goes to ImageUtil.getImages, placeholder included.
        para.addBodyParameter("images", ImageUtil.getImages(alist));

        para.addBodyParameter("msgsource", "1");

        // On success a message is shown and the activity closes; the complete callback does
        // nothing.
        HttpUtil.post(this, UrlConfig.LOST_MODIFY, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showSuccess("修改成功！");
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void getdetailPic(JSONArray picarray) {
        // A new list and array are created on each call and handed to the grid with a three-column
        // layout and this activity as delegate.
        alist = new ArrayList<>();
        piclist = new JSONArray();
        picRecyclerView.setDataSource(alist);
        picRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        picRecyclerView.setDelegate(this);

        //初始化jsonArray
        piclist.clear();
        if (picarray != null)
            piclist.addAll(picarray);

        // Each entry of the array must be a JSON object with a "path" field; that path becomes a
        // non-placeholder image model.
        for (int i = 0; i < piclist.size(); i++) {
            String url = ((JSONObject) piclist.get(i)).getString("path").toString();
            ImageModel model = new ImageModel();
            model.setUrl(url);
            model.setIsAdd(false);
            alist.add(model);
        }
        // The placeholder is appended after the loaded images, so an empty or null array still
        // yields one cell, the add button.
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        alist.add(model);
        if (alist != null && alist.size() > 0) {
            picRecyclerView.setDataSource(alist);
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Every cell inflates the same picture layout; the type argument is not used.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        Myholder myholder = new Myholder(view);
        return myholder;
    }

    private class Myholder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public Myholder(View itemView) {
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

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {

        // The position is final and captured by the listeners, so a tap uses the index the cell
        // had when it was last bound.
        final ImageModel model = alist.get(i);
        final Myholder hodle = (Myholder) baseViewHolder;

        // The placeholder hides its delete button and shows the add icon; loaded images show the
        // delete button and load from the base image URL plus the stored path.
        if (model.isAdd()) {
            hodle.delete.setVisibility(View.INVISIBLE);
            hodle.addico.setImageResource(R.drawable.addpic);
            hodle.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = i;
                    addImg("");
                }
            });

            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by index and resetting the data source redraws the whole grid.
                    alist.remove(i);
                    picRecyclerView.setDataSource(alist);
                }
            });
        } else {
            hodle.delete.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            hodle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alist.remove(i);
                    picRecyclerView.setDataSource(alist);
                }
            });
        }
        // This listener replaces any image click listener set above, so every cell, the
        // placeholder included, stores its position in which and opens the dialog with its model's
        // URL.
        hodle.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                which = i;
                addImg(model.getUrl());
            }
        });
    }

    private void addImg(String path) {
        // The selection dialog receives the current path; the chosen file comes back through
        // takeSuccess.
        FileUtil.showSelectDialog(this, path);
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        // A size above 3 means three real images plus the placeholder, so a further photo added
        // from the placeholder is refused before it is uploaded; replacing an image is allowed.
        if (alist.size() > 3 && which == alist.size() - 1) {
            // Example: three images plus the placeholder give size 4, so a tap on position 3 is
            // refused, while a tap on position 0, 1 or 2 goes on to upload.
            showCustomToast("最多上传3张图片");
        } else {
            File file = new File(imagePath);
            Upfile(file);
        }
    }

    private void Upfile(File file) {
        // The size is compared in bytes, so any file larger than 2 MB (2,097,152 bytes) is
        // rejected.
        long len = file.length();
        if (len > 2L * 1024 * 1024) {
            showCustomToast("\"请上传小于2M的图片\"");
            return;
        }

        // The file is sent uncompressed, and the response body is used as the stored image path.
        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", file);
        param.addBodyParameter("isCompress", "false");

        // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
        final ImageModel target = which < alist.size() - 1 ? alist.get(which) : null;
        //发送请求，发送图片获取filename
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Tapping the trailing add placeholder leaves no target, so the uploaded file
                // goes in as a new image just before the placeholder and the placeholder stays
                // last; otherwise the URL of the image that was tapped is replaced.
                if (target == null) {
                    ImageModel model = new ImageModel();
                    model.setUrl(result);
                    model.setIsAdd(false);
                    alist.add(alist.size() - 1, model);
                    picRecyclerView.setDataSource(alist);
                } else {
                    target.setUrl(result);
                    picRecyclerView.setDataSource(alist);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-null result intent is handled, and the bundle's "type"
        // must equal "product_type" before the name and value are applied.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if (type.equals("product_type")) {
                    lostmodify_type.setText(bundle.getString("name"));
                    // The shown name and the value sent on save are updated together, so the
                    // category field and "category" stay consistent.
                    product_id = bundle.getString("productValue");
                }
            }
        }
    }
}
