package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Form for adding one employee. It checks the fields in order, then posts them with at least one
 * uploaded photo. An ID-card photo can be sent to OCR to prefill the name and ID number.
 */
@ContentView(R.layout.activity_enterprise_employment_add)
public class EmploymentAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {




    @ViewInject(R.id.Name)
    private EditText name;
    @ViewInject(R.id.IDNO)
    private EditText idno;
    @ViewInject(R.id.employadd_detailaddress)
    private EditText employadd_detailaddress;
    @ViewInject(R.id.employadd_address)
    private TextView employadd_address;
    @ViewInject(R.id.Tel)
    private EditText tel;
    @ViewInject(R.id.EntryTime)
    private TextView entrytime;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Photo grid source. The last entry is always the "add" placeholder (isAdd true) and uploaded
     * photos sit before it, so the photo count is size() - 1.
     */
    ArrayList<ImageModel> list;
    private String companyid;
    private String companyname;
    private String type;
    private String conditionType;
    private String enterpriseRefId;
    private String enterprisetypeName;
    private String areaId;
    private String sArea;
    private Dialog dialog1 = null;
    private Dialog dialog2 = null;
    private String[] typearry;
    private String[] contype;
    /**
     * Taken once when the activity is created, so the date picker always opens on that day rather
     * than on the last picked date.
     */
    private Calendar calendar = Calendar.getInstance();

    @ViewInject(R.id.imag1)
    private ImageView imag1;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            if (!StringUtils.isEmpty(type)) {
                typearry = type.split("=");
            }
            conditionType = bundle.getString("conditionType");
            if (!StringUtils.isEmpty(conditionType)) {
                contype = conditionType.split("=");
            }
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterprisetypeName = bundle.getString("enterprisetypeName");

        }
        //入职时间
        Date date = new Date();
        // Same yyyy-MM-dd pattern the future-date check parses, so the default entry time is
        // today.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(date);
        entrytime.setText(time);


        // Starts with only the placeholder, which means zero photos.
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        // Three columns, matching the three-photo limit.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
    }


    /**
     * 选择地址
     *
     * @param view
     */
    @Event(R.id.have_address_linear)
    private void setaddress(View view) {
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    /**
     * 设置入职时间
     *
     * @param view
     */
    @Event(R.id.EntryTime)
    private void Entrytime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence +1. The parts are not zero-padded, so
                // the fifth of March ends in "-3-5", unlike the padded default set in init.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long ti = TimerHelper.getStringToDatesed(time);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String myDate = df.format(new java.util.Date());
                long currti = TimerHelper.getStringToDatesed(myDate);
                // Both dates go through the same parser, so today itself is accepted and only
                // later days are refused.
                if (ti <= currti) {
                    entrytime.setText(time);
                    entrytime.setTextColor(Color.parseColor("#333333"));
                } else {
                    showCustomToast("入职时间不能输入超过当天日期 ");
                }
            }
        };
        //第一次打开日期：当前日期
        dialog1 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    /**
     * 提交添加员工
     *
     * @param view
     */
    @Event(R.id.commit)
    private void setCommit(View view) {
        //姓名
        String ygname = name.getText().toString().trim();
        // Checks run top to bottom and stop at the first failing field. Each branch either shows a
        // toast or moves on to the next field.
        if (StringUtils.isEmpty(ygname)) {
            showCustomToast("请输入员工姓名");
        } else if (ygname.length() > 20) {
            showCustomToast("姓名不可以输入超过20个字符");
            return;
        } else if (EmojiUtils.containsEmoji(ygname)) {
            showCustomToast("员工姓名不允许有表情，请重新输入");
            return;
        } else {
            //身份证号
            String id = idno.getText().toString().trim();
            if (StringUtils.isEmpty(id)) {
                showCustomToast("请输入员工身份证号");
            } else if (EmojiUtils.containsEmoji(id)) {
                showCustomToast("员工身份证号不允许有表情，请重新输入");
            } else {
                try {
                    if (!IDCardUtils.isIDCard(id)) {
                        showCustomToast("员工身份证号格式不正确");
                        return;
                    }
                } catch (Exception ex) {
                }
                //电话号码
                String phone = tel.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showCustomToast("请输入员工联系电话");
                } else {
                    //如果为座机，修改电话号码格式
                    if (!PhoneUtils.isMobileNO(phone)) {
                        if (!PhoneUtils.isPhone(ValueUtils.gettel(phone))) {
                            showCustomToast("员工联系电话格式不正确");
                            return;
                        }
                    }
                    //入职时间
                    String etime = entrytime.getText().toString().trim();
                    if (StringUtils.isEmpty(etime)) {
                        showCustomToast("请选择入职时间");
                    } else {

                        //详细地址
                        String detailaddress = employadd_detailaddress.getText().toString().trim();
                        if (StringUtils.isEmpty(detailaddress)) {
                            showCustomToast("员工地址不可为空");
                        } else if (detailaddress.length() > 100) {
                            showCustomToast("员工地址不可超过100字符！");
                        } else {
                            // A single entry is just the placeholder, so at least one photo must
                            // have been uploaded.
                            if (list.size() <= 1) {
                                showCustomToast("请至少上传1张照片，最多输入3张");
                            } else {
                                EGRequestParams params = new EGRequestParams();
                                params.addBodyParameter("name", ygname);
                                params.addBodyParameter("idNo", id);
                                params.addBodyParameter("tel", phone);
                                params.addBodyParameter("entryTime", etime);
                                params.addBodyParameter("livingAddressName", sArea);
                                params.addBodyParameter("livingAddressCode", areaId);
                                params.addBodyParameter("livingAddressDetail", detailaddress);
                                params.addBodyParameter("images", ImageUtil.getImages(list));
                                params.addBodyParameter("enterpriseRefId", enterpriseRefId);

                                HttpUtil.post(this, UrlConfig.ADD_EMPLOY, params, new HttpUtil.Ok() {
                                    @Override
                                    public void success(String str) {
                                        showSuccess("添加员工成功");
                                        // Hidden before finish so it cannot be tapped again while
                                        // the activity closes.
                                        commit.setVisibility(View.GONE);
                                        finish();
                                    }

                                    @Override
                                    public void complete(String str) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder itemHolder, final int i) {

        MyHolder holder = (MyHolder) itemHolder;
        final ImageModel model = list.get(i);
        // Only the placeholder gets the add handler. It stores its index in which and marks the
        // pick as a grid photo (position 1) before opening the picker.
        if (model.isAdd()) {
            holder.delete.setVisibility(View.INVISIBLE);
            holder.addico.setImageResource(R.drawable.addpic);
            holder.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = i;
                    position = 1;
                    addPic(model.getUrl());
                }
            });
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(i);
                    recyclerView.setDataSource(list);

                }
            });
        }
    }

    //添加照片
    private void addPic(String picpath) {
        FileUtil.showSelectDialog(this, picpath);
    }

    /**
     * Index of the grid cell that started the current pick. UpPic uses it to decide between
     * appending a photo and replacing one.
     */
    int which;

    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // The limit applies only to grid photos (position 1); an ID-card shot (position 0) is
        // never counted. The size includes the placeholder: at size 3 (two photos) one more is
        // allowed, and at size 4 (three photos) it is refused.
        if (position != 1 || list.size() <= 3) {
            File file = new File(path);
            UpPic(file);
        } else {
            showCustomToast("照片最多可上传3张");
        }
    }

    /*
    *
    * 上传图片，身份证照片上传后进行识别
    * */
    private void UpPic(File file) {
        // The limit is checked on the exact byte count, so any file above 2 MiB (2,097,152 bytes)
        // is refused.
        if (file.length() > 2L * 1024L * 1024L) {
            showCustomToast("请上传小于2M的图片");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("fileName", file);
            params.addBodyParameter("isCompress", "false");
            // The tapped photo is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < list.size() - 1 ? list.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // Position 0 came from the ID-card button, so the uploaded URL goes to OCR and
                    // is not added to the grid.
                    if (position == 0) {
                        getORC(str);
                    } else {
                        // Filling the trailing placeholder turns it into a photo and appends a
                        // fresh placeholder, which keeps the placeholder last.
                        if (target == null) {
                            list.get((list.size() - 1)).setUrl(str);
                            list.get((list.size() - 1)).setIsAdd(false);
                            ImageModel addmodel = new ImageModel();
                            addmodel.setIsAdd(true);
                            list.add(addmodel);
                            recyclerView.setDataSource(list);
                        } else {
                            // Any other index replaces the URL of an existing photo in place.
                            target.setUrl(str);
                            recyclerView.setDataSource(list);
                        }

                    }

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 0 means an ID-card photo for OCR and 1 means a grid photo. It is set by whichever button
     * started the pick.
     */
    private int position;

    @Event(R.id.head)
    private void onSfz(View view) {
        position = 0;
        takePic();

    }


    private class MyHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyHolder(View itemView) {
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

    //获取orc服务
    private void getORC(String url) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("imgURL", url);
        para.addBodyParameter("appId", "YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject jo = JSON.parseObject(str);
                JSONObject message = jo.getJSONObject("message");
                if (message != null) {
                    int i = message.getIntValue("status");
                    // Fields are filled only when status is 2. Any other status shows the failure
                    // toast, and a response with no message object shows nothing.
                    if (i == 2) {
                        JSONArray cardsinfo = jo.getJSONArray("cardsinfo");
                        if (cardsinfo != null && !cardsinfo.isEmpty()) {
                            // Only the first recognised card is read. Items are matched by their
                            // desc label, so other labels are ignored.
                            JSONArray items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if (items != null) {
                                for (int ib = 0; ib < items.size(); ib++) {
                                    JSONObject jb = (JSONObject) items.get(ib);
                                    if ("姓名".equals(jb.getString("desc"))) {
                                        name.setText(jb.getString("content"));
                                    }
                                    if ("公民身份号码".equals(jb.getString("desc"))) {
                                        idno.setText(jb.getString("content"));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && data.getExtras() != null) {
            sArea = data.getExtras().getString("area");
            areaId = data.getExtras().getString("area_id");
            employadd_address.setText(ValueUtils.spl(sArea));
        }
    }

}
