/*
 * Shows a form for adding or editing one person record: name, employer, start date, ID number,
 * mobile, community area and photos. With an "id" extra the record is fetched and its fields are
 * filled in; without one, the area list is fetched and filled in automatically when it has a
 * single entry. An area chosen in WangGeChooseActivity comes back as a RefreshSender message,
 * whose index is read against the area list kept from the last fetch. Each photo is uploaded as
 * soon as it is taken, and its returned URL goes into a grid list that keeps an "add" cell last.
 * save() checks every field and posts the record to the create or modify endpoint.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_wang_ren_adddetail)
public class WangGeRenAddDetailActivity extends BaseTackPhotoActivity implements UITableViewDelegate, Observer {
    @ViewInject(R.id.lstView)
    private RecyclerView lstView;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_name)
    private EditText et_name;

    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    @ViewInject(R.id.et_company)
    private EditText et_company;
    @ViewInject(R.id.et_cardNum)
    private EditText et_cardNum;

    @ViewInject(R.id.tv_area)
    private TextView tv_area;

    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.rl_type)
    private RelativeLayout rl_type;
    /**
     * These hold the last values loaded from the server or read from the form; save() reads the
     * views again before using them.
     */
    String userName;
    String mobile;
    String enterpriseName;
    String assumeTime;
    String idNo;
    /**
     * JSON text of the chosen area object; save() refuses to post while it is empty.
     */
    String gridAddress;

    /**
     * Photo cells for the grid; initList, updateView and the delete handler all keep an isAdd
     * placeholder as the last entry.
     */
    private List<ImageModel> list;
    /**
     * Area list from the latest getChooseData response; update() reads the chosen index against
     * this array, so the index only matches the list that was sent to the chooser.
     */
    private JSONArray listStr;
    private String saveId;
    /**
     * witch is the position of the last tapped photo cell; type gates upFile's success branch and
     * is only ever set to 0 in this class.
     */
    private int witch = 0;
    private int type = 0;
    private int chooseIndex;

    /**
     * Set from the chooser message in update(); chooseIndex selects the entry in listStr.
     */
    private int chooseType;
    private String areaName;
    private String areaCode;

    @Override
    protected void init() {
        // The observer is added before any request so chooser results can arrive, and removed
        // again in onDestroy.
        RefreshSender.getInstances().addObserver(this);
        Bundle bd = getIntent().getExtras();
        saveId = bd.getString("id");
        // An id means edit mode, so the stored record is loaded. Otherwise isCheck is true: a
        // single area is filled in silently, and no chooser opens when there are several.
        if (!TextUtils.isEmpty(saveId)) {
            getDetail();
        }else{
            getChooseData(UrlConfig.tfGridThing_gridType, "addressName",2, true);
        }
        // initList creates the list that updateView later clears, so it must be in place before a
        // detail response is handled.
        initList();
        inieEvent();
    }

    private void inieEvent() {
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCheck is false here, so the chooser opens even when the list has only one
                // area; an empty list opens nothing.
                getChooseData(UrlConfig.tfGridThing_gridType, "addressName",2, false);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month,
                                          int dayOfMonth) {
                        // DatePicker months start at 0, so month 8 becomes "09" and month 9
                        // becomes "10"; days are padded too, so day 5 with month 8 gives "-09-05".
                        String sMonth = "";
                        if (month < 9) {
                            sMonth = "0" + (month + 1);
                        } else {
                            sMonth = "" + (month + 1);
                        }
                        String sDay = "";
                        if (dayOfMonth < 10) {
                            sDay = "0" + dayOfMonth;
                        } else {
                            sDay = "" + dayOfMonth;
                        }
                        tv_time.setText(year + "-" + sMonth + "-" + sDay);
                        tv_time.setTextColor(0xff333333);
                    }
                };
                // The dialog starts at calendar, the time this Activity was created, not at the
                // date already shown in tv_time.
                dialog1 = new DatePickerDialog(WangGeRenAddDetailActivity.this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
            }
        });
    }

    private Dialog dialog1 = null;
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onDestroy() {
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Checks run in order (area, name, employer, date, ID, mobile, photos); the first failure
     * shows a toast and returns before anything is sent.
     */
    private void save() {
        userName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(gridAddress)) {
            showCustomToast("所在社区不能为空");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            showCustomToast("姓名不能为空");
            return;
        }

        enterpriseName = et_company.getText().toString().trim();
        if (TextUtils.isEmpty(enterpriseName)) {
            showCustomToast("就职企业不能为空");
            return;
        }
        assumeTime = tv_time.getText().toString().trim();
        // "请选择" is counted as no date chosen, the same as empty text.
        if (TextUtils.isEmpty(assumeTime) || "请选择".equals(assumeTime)) {
            showCustomToast("就职时间不能为空");
            return;
        }
        idNo = et_cardNum.getText().toString().trim();
        if (TextUtils.isEmpty(idNo)) {
            showCustomToast("身份证号不能为空");
            return;
        } else {
            // A ParseException from the ID check is treated the same as a failed format check.
            try {
                if (!IDCardUtils.isIDCard(idNo)) {
                    showCustomToast("身份证号格式不正确");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                showCustomToast("身份证号格式不正确");
                return;
            }
        }
        mobile = et_tel.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showCustomToast("手机号码不能为空");
            return;
        } else if (!PhoneUtils.isMobileNO(mobile)) {
            showCustomToast("手机号码格式不正确");
            return;
        }
        // only the "add" placeholder is left, so no photo was chosen
        if(list.size()==1){
            showCustomToast("照片不能为空");
            return;
        }
        // createTime is the current time in whole seconds, formatted by DateUtils.ParseLongDate3.
        String time = DateUtils.ParseLongDate3(System.currentTimeMillis() / 1000);
        String url = "";
        EGRequestParams para = new EGRequestParams();
        // Without saveId the record is created; with it, the id goes in the body and the modify
        // endpoint is used.
        if (TextUtils.isEmpty(saveId)) {
            url = UrlConfig.tfGridPerson_save;
        } else {
            para.addBodyParameter("id", saveId);
            url = UrlConfig.tfGridPerson_modify;
        }
        // Area name and code are sent only when present; gridAddress itself is always sent.
        if(!StringUtils.isEmpty(areaName))
         para.addBodyParameter("gridAddressName", areaName);
        if(!StringUtils.isEmpty(areaCode))
        para.addBodyParameter("gridAddressCode", areaCode);
        para.addBodyParameter("name", userName);
        para.addBodyParameter("enterpriseName", enterpriseName);
        para.addBodyParameter("assumeTime", assumeTime);
        para.addBodyParameter("idNo", idNo);
        para.addBodyParameter("mobile", mobile);
        para.addBodyParameter("gridAddress", gridAddress);
        para.addBodyParameter("createTime", time);
        para.addBodyParameter("images", getImagesList(list));

        // On success the screen closes; complete does nothing, so a failed post leaves the form as
        // it was.
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                showCustomToast("操作成功");
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * Joins the photo URLs with commas and drops the last comma, for example [a, b, add] gives
     * "a,b". It needs at least one real photo, which save checks first.
     */
    private String getImagesList(List<ImageModel> list) {
        String rentStr = "";
        // the last entry is the "add" placeholder
        for (int i = 0; i < list.size() - 1; i++) {
            ImageModel im = list.get(i);
            rentStr = rentStr + im.getUrl() + ",";
        }
        return rentStr.substring(0, rentStr.length() - 1);
    }

    /**
     * The grid starts with only the add cell and shows three columns.
     */
    private void initList() {
        list = new ArrayList<ImageModel>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        lstView.setDataSource(list);
        lstView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        lstView.setDelegate(this);
    }

    private void addPic(String path) {
        // An empty path is passed for the add cell; an existing photo passes its stored URL.
        FileUtil.showSelectDialog(this, path);
    }

    private void tempdate() {

    }

    private void getData(boolean isrefresh) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.list_item_picture, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        final MyViewHolder vh = (MyViewHolder) holder;
        final int i = position;
        // Add cells open the picker. Photo cells show the image, a delete button, and a tap that
        // starts replacing that photo.
        final ImageModel model = list.get(position);
        if (model.isAdd()) {
            vh.addico.setImageResource(R.drawable.addpic);
            vh.delete.setVisibility(View.INVISIBLE);
            vh.addico.setEnabled(true);
            vh.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Record which cell was tapped. upFile() uses this index when the upload
                    // is sent to decide whether to insert a new photo or replace this one.
                    witch = i;
                    type = 0;
                    addPic("");
                }
            });

        } else {
            // Stored URLs are relative, so the base image URL is put in front.
            ImageUtil.ShowIamge(vh.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            vh.delete.setVisibility(View.VISIBLE);
            vh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the cell at its bound position. A photo is never last, so the
                    // placeholder stays in place and the check only adds one if it is missing.
                    list.remove(i);
                    if (!list.get(list.size() - 1).isAdd()) {
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        list.add(model);
                    }
                    lstView.setDataSource(list);
                }
            });
            vh.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    witch = i;
                    type = 0;
                    addPic(model.getUrl());
                }
            });
        }
    }

    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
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

    /**
     * Always asks for villageType 2 and keeps the reply in listStr. With one entry and isCheck
     * set, the area is filled in directly. With isCheck unset the chooser opens with the list,
     * label and chooseType. An empty reply does nothing.
     */
    private void getChooseData(String url,final String key,final int chooseType, final Boolean isCheck) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                listStr = JSON.parseArray(s);
                if (listStr.size() > 0) {
                    if (listStr.size() == 1&&isCheck) {
                        // The whole area object is kept as gridAddress, while name and code are
                        // kept separately for the request.
                        gridAddress = listStr.getJSONObject(0).toJSONString();
                        areaName = listStr.getJSONObject(0).getString("addressName");
                        areaCode = listStr.getJSONObject(0).getString("addressCode");
                        if(!StringUtils.isEmpty(areaName))
                            tv_area.setText( "" + areaName);
                        tv_area.setTextColor(0xff333333);
                    } else {
                        Bundle b = new Bundle();
                        b.putInt("chooseType", chooseType);
                        b.putString("label",key);
                        b.putString("listStr", listStr.toJSONString());
                        // chooseType 1 titles the chooser as a category and any other value as an
                        // area; both use the same Bundle.
                        if (chooseType == 1) {
                            if (!isCheck) {
                                startActivity(WangGeChooseActivity.class, "类别", b);
                            }
                        } else {
                            if (!isCheck) {
                                startActivity(WangGeChooseActivity.class, "区域", b);
                            }
                        }
                    }
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only WangGeChoose_Add messages are handled. Any exception, such as a bad number or an
        // index outside listStr, is swallowed and leaves the previous area unchanged.
        JSONObject obj = JSON.parseObject(o.toString());
        if (MsgType.WangGeChoose_Add.equals(obj.getString("type"))) {
            try {
                chooseIndex = Integer.valueOf(obj.getString("index"));
                chooseType = Integer.valueOf(obj.getString("chooseType"));
                gridAddress = listStr.getJSONObject(chooseIndex).toJSONString();
                areaName = listStr.getJSONObject(chooseIndex).getString("addressName");
                areaCode = listStr.getJSONObject(chooseIndex).getString("addressCode");
                if (!StringUtils.isEmpty(areaName))
                    tv_area.setText("" + areaName);
                tv_area.setTextColor(0xff333333);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Fetches the record for saveId and passes the parsed object to updateView.
     */
    public void getDetail() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", saveId);
        HttpUtil.post(this, UrlConfig.tfGridPerson_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject obj = JSON.parseObject(s);
                updateView(obj);
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    private void updateView(JSONObject obj) {
        userName = obj.getString("name");
        et_name.setText("" + userName);

        enterpriseName = obj.getString("enterpriseName");
        et_company.setText("" + enterpriseName);

        assumeTime = obj.getString("assumeTime");
        // The server gives assumeTime in milliseconds, divided here to seconds (1700000000000
        // becomes 1700000000). save() later sends the shown text, not the original number.
        tv_time.setText( DateUtils.ParseLongDate(Long.parseLong(assumeTime)/1000));
        tv_time.setTextColor(0xff333333);

        idNo = obj.getString("idNo");
        et_cardNum.setText("" + idNo);

        mobile = obj.getString("mobile");
        et_tel.setText("" + mobile);

        // The displayed name prefers addressName inside the gridAddress object and falls back to
        // gridAddressName.
        String s = obj.getString("gridAddress");
        JSONObject b = JSON.parseObject(s);

        if (b != null) {
            tv_area.setText(b.getString("addressName"));
        } else {
            tv_area.setText(Helper.value(obj.getString("gridAddressName"),""));
        }
        tv_area.setTextColor(0xff333333);
        areaName = obj.getString("gridAddressName");
        areaCode = obj.getString("gridAddressCode");
        // gridAddress is rebuilt from the flat name and code fields, so an edited record passes
        // save()'s area check even when the server's gridAddress was missing.
        JSONObject b2 = new JSONObject();
        b2.put("addressName",areaName);
        b2.put("addressCode",areaCode);
        gridAddress = b2.toJSONString().toString();

        // A missing or unparsable imageList yields no photos. Each entry's path becomes a photo
        // URL, and the placeholder is added last.
        JSONArray jlist = null;
        try {
            String t3 = obj.getString("imageList");
            jlist = JSONArray.parseArray(t3);
        } catch (Exception ex) {
            jlist = new JSONArray();
        }
        list.clear();
        if (jlist == null) {
            jlist = new JSONArray();
        }
        for (int i = 0; i < jlist.size(); i++) {
            JSONObject objct = jlist.getJSONObject(i);
            ImageModel m = new ImageModel();
            m.setUrl(objct.getString("path"));
            m.setIsAdd(false);
            list.add(m);
        }
        ImageModel m = new ImageModel();
        m.setIsAdd(true);
        list.add(m);
        lstView.setDataSource(list);

    }

    /**
     * 上传图片
     */
    private void upFile(File file) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");
        // The target is chosen before the upload. Any index below the last cell means an existing
        // photo, and the placeholder index gives null. With [a, b, add], witch 2 inserts the new
        // photo before the placeholder, giving [a, b, new, add], while witch 0 replaces a's URL.
        final ImageModel target = witch < list.size() - 1 ? list.get(witch) : null;
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                if (type == 0) {
                    // No target means the placeholder was tapped, so the new photo goes in just
                    // before it and the placeholder stays last. Otherwise an existing photo was
                    // tapped, and its URL is replaced in place.
                    if (target == null) {
                        ImageModel m = new ImageModel();
                        m.setUrl(s);
                        m.setIsAdd(false);
                        list.add(list.size() - 1, m);
                        lstView.setDataSource(list);
                    } else {
                        target.setUrl(s);
                        lstView.setDataSource(list);
                    }
                }
                showCustomToast("照片上传成功");

            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Override
    public void takeSuccess(String path) {
        // The base class handles the photo first; the file at the returned path is then uploaded,
        // using the cell recorded in witch.
        super.takeSuccess(path);
        File file = new File(path);
        upFile(file);
    }
}
