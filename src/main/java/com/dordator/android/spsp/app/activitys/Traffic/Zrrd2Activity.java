/*
 * Collects and edits the driver, vehicle, insurance and photo details of each party in a traffic
 * record, then lets the parties assign responsibility. init starts getData, which fills the shared
 * JSONArray list (seeding rows from the stored user when the server returns none) and may call
 * getPic per row. onBindData renders each row and writes every edit straight back into that row's
 * JSONObject. The next button first runs checkData and commitMessage, which turns isEdit off and
 * shows the responsibility choices; pressed again, it runs commitMessage2 and opens the signing
 * screen. Picker and upload results find their row through the click and clickIndex fields, which
 * are set before each launch.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.BaoxianCompanyActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.SeleceChePaiActivity;
import com.dordator.android.spsp.app.models.PhotoModel;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.manager.FullyLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 责任认定
 */
@ContentView(R.layout.activity_zrrd2)
public class Zrrd2Activity extends BaseTackPhotoActivity implements UITableViewDelegate {
    /**
     * Outer list with one row per party; each row holds two inner photo grids of its own.
     */
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.zhengyi)
    private Button zhengyi;
    @ViewInject(R.id.next)
    private Button next;
    /**
     * True until commitMessage succeeds. It decides whether fields are editable, whether photo
     * grids show an add placeholder, and whether the responsibility selectors appear.
     */
    private boolean isEdit;

    /**
     * Stored user JSON. Row 0 is prefilled from its realName, mobile and idCard when the server
     * has no rows.
     */
    private JSONObject user;
    /**
     * Backing data for the outer list. Watchers, pickers and uploads all mutate the JSONObjects in
     * it, and getData and commitMessage replace it entirely with the server's dataList.
     */
    private JSONArray list;
    /**
     * Record id taken from the launch extras. It stays null when no extras are present and is sent
     * with every request.
     */
    private String id;
    //当前操作的列表项
    private int click;
    /**
     * Set together with click (the row index) just before the image picker opens. upFile reads
     * both later, so a value of 1 sends the upload to drivingLicenseImg and any other value sends
     * it to driverLicenseImg.
     */
    private int clickIndex;//用来判断点击的是行驶证还是驾驶证

    /**
     * Binds the empty list before the network call returns, so the screen starts blank. getData
     * later swaps in the real rows.
     */
    @Override
    protected void init() {
        isEdit = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        user = PreferencesUtil.getInstatnce(this).getUser(this);
        list = new JSONArray();

        recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
        getData();
    }

    /**
     * The button's label selects the stage. "下一步" means the form is still editable, so the data is
     * validated and confirmed before commitMessage. After a successful submit the label is "无争议",
     * and a press sends the responsibility choice instead.
     */
    @Event(R.id.next)
    private void onNext(View view) {
        if ("下一步".equals(next.getText().toString())) {
            if (checkData()) {
                new android.app.AlertDialog.Builder(this)
                        .setMessage("确认信息准确后请提交！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                commitMessage();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        } else {
            commitMessage2();
        }
    }

    //有争议，拨打122
    @Event(R.id.zhengyi)
    private void onZhengYi(View view) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still has to place
        // the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "122");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Every row uses the same layout. Whether a row is the local or the other party is decided by
     * position in onBindData, not by viewType.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

        View layout01 = LayoutInflater.from(this).inflate(R.layout.list_item_zr_too, null, false);

        MyViewHolder viewHolder = new MyViewHolder(layout01);
        return viewHolder;

    }

    /**
     * Binds one party row and installs listeners that keep the row's JSONObject in sync with its
     * fields. Rebinding happens often, because many actions call recyclerView.setDataSource(list)
     * after changing data. Each bind therefore rebuilds the photo lists from the stored
     * comma-separated strings.
     */
    @Override
    public void onBindData(BaseViewHolder holder, final int i) {

        // object is the live JSONObject inside list. The anonymous listeners below capture it and
        // write to it directly, so edits need no separate save step.
        final MyViewHolder vh = (MyViewHolder) holder;
        final JSONObject object = (JSONObject) list.get(i);

        // dataType is forced from position on every bind: row 0 gets 1, all others get 2. This
        // overrides the string values getData seeded.
        if (i == 0) {
            object.put("dataType", 1);
            vh.title.setText("本方驾驶人机车辆信息");
            vh.title.setTextColor(Color.parseColor("#50a3ef"));
        } else {
            object.put("dataType", 2);
            vh.title.setText("对方驾驶人机车辆信息");
            vh.title.setTextColor(Color.parseColor("#ff802d"));
        }

        // Removes watchers left over from a previous bind of this recycled holder before setText
        // runs. Otherwise the setText calls below would fire old watchers and write this row's
        // text into another row's object. Only the watcher stored in each view's tag is removed,
        // which is why watch() keeps it there.
        clearWatchers(vh.et_name, vh.carNumber, vh.et_tel, vh.et_jiashi_number, vh.et_baoxian_number);
        vh.et_name.setText(object.getString("driverName"));
        vh.et_tel.setText(object.getString("phone"));
        // The full plate is split into a one-character region prefix ("car") and the rest
        // ("carNo"). For example, a 7-character plate gives a 1-character car and a 6-character
        // carNo. checkData joins them again.
        String carNo = object.getString("licensePlateNumber");
        if (!StringUtils.isEmpty(carNo)) {
            object.put("car", carNo.substring(0, 1));
            object.put("carNo", carNo.substring(1, carNo.length()));
        }
        vh.city.setText(object.getString("car"));
        vh.carNumber.setText(object.getString("carNo"));
        String drivingLicense = object.getString("drivingLicense");
        // isEnable is set to 1 by getPic when the license number came from the server or the user
        // profile, and that locks the field. A missing key reads as 0, so the field stays
        // editable.
        if(object.getIntValue("isEnable")==0){
            vh.et_jiashi_number.setEnabled(true);
        }else{
            vh.et_jiashi_number.setEnabled(false);
        }
        vh.et_jiashi_number.setText(drivingLicense);
        vh.et_baoxian_company.setText(object.getString("insuranceCompanyName"));
        vh.et_baoxian_number.setText(object.getString("insuranceCode"));

        //选择车辆所在地
        vh.city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row before opening the picker, because onActivityResult only learns
                // the chosen value and uses click to find the row.
                click = i;
                startActivityForResult(SeleceChePaiActivity.class, "车牌所在城市", null);
            }
        });
        //选择保险公司
        vh.et_baoxian_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = i;
                startActivityForResult(BaoxianCompanyActivity.class, "保险公司", null);
            }
        });

        // Each watcher is attached after setText, so filling the fields during bind does not
        // trigger it. Only user edits reach the object.
        watch(vh.et_name, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("driverName", s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        watch(vh.carNumber, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("carNo", s.toString().trim());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        watch(vh.et_tel, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit updates the stored "phone". The picture lookup runs only when the
                // trimmed text is exactly 11 characters long.
                object.put("phone", s.toString().trim());
                if (s.toString().trim().length() == 11) {
                    // The lookup can replace this row's photo strings and license number and then
                    // rebind the whole list.
                    getPic(s.toString(), i);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        watch(vh.et_jiashi_number, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                object.put("drivingLicense", s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        watch(vh.et_baoxian_number, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("insuranceCode", s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //驾驶证图片集合
        final List<PhotoModel> drivingList = new ArrayList<>();
        // Photo paths are kept as one comma-separated string per row. They are expanded here into
        // PhotoModel items for the grid.
        String strDriving = object.getString("drivingLicenseImg");
        // With no stored photos, an editable row gets a single empty PhotoModel, which the grid
        // shows as the add icon. A read-only row gets an empty grid.
        if (StringUtils.isEmpty(strDriving)) {
            if(isEdit){
                PhotoModel pictureModel = new PhotoModel();
                drivingList.add(pictureModel);
            }

        } else {
            String[] arrDriving = strDriving.split(",");
            for (int j = 0; j < arrDriving.length; j++) {
                PhotoModel pictureModel = new PhotoModel();
                pictureModel.setUrl(arrDriving[j]);
                drivingList.add(pictureModel);
            }
            // One stored photo plus editing appends a placeholder so a second photo can be added.
            // With two or more photos no placeholder is added, which matches the two-photo limit
            // in checkData.
            if (drivingList.size() == 1&&isEdit) {
                PhotoModel pictureModel = new PhotoModel();
                drivingList.add(pictureModel);
            }
        }

        //设置驾驶证图片集合
        vh.jsRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(Zrrd2Activity.this, 2));

        // Delegate for this row's driving-license grid. It captures drivingList and the outer
        // position i, so deletes and uploads reach the right row.
        vh.jsRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Zrrd2Activity.this).inflate(R.layout.grid_view_mycaritem, null, false);
                MyViewHolder2 holder = new MyViewHolder2(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                MyViewHolder2 mHolder = (MyViewHolder2) baseViewHolder;
                final PhotoModel pictureModel = drivingList.get(position);
                // Re-reads the row from list at cell-bind time rather than reusing object, so a
                // delete writes into whichever JSONObject currently sits at position i.
                final JSONObject ob = (JSONObject) list.get(i);

                // A cell with a URL shows the image, plus a delete button when editing. A cell
                // without a URL is the add placeholder, shown only when editing.
                if (!StringUtils.isEmpty(pictureModel.getUrl())) {
                    if(isEdit){
                        mHolder.delete.setVisibility(View.VISIBLE);
                    }else{
                        mHolder.delete.setVisibility(View.INVISIBLE);
                        mHolder.addico.setEnabled(false);
                    }
                    mHolder.pic.setVisibility(View.VISIBLE);
                    mHolder.addico.setVisibility(View.INVISIBLE);
                    // Stored paths are relative; the image is loaded from BASE_IMAGE_URL followed
                    // by the path.
                    ImageUtil.ShowIamge(mHolder.pic, UrlConfig.BASE_IMAGE_URL + pictureModel.getUrl());
                } else {
                    if(isEdit){
                        mHolder.addico.setVisibility(View.VISIBLE);
                    }else{
                        mHolder.addico.setVisibility(View.INVISIBLE);
                    }
                    mHolder.pic.setVisibility(View.INVISIBLE);
                    mHolder.delete.setVisibility(View.INVISIBLE);
                }

                mHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped photo from the local list, then writes the list back
                        // as a string. listToString skips the empty placeholder, so for example
                        // [a, b] with position 0 deleted stores "b".
                        drivingList.remove(position);
                        ob.put("drivingLicenseImg", listToString(drivingList));
                        // Rebinding the outer list rebuilds this grid from the updated string,
                        // which restores the add placeholder after a delete.
                        recyclerView.setDataSource(list);
                    }
                });

                mHolder.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // click and clickIndex must be set before the picker opens, because
                        // takeSuccess and upFile run later and read only these fields.
                        click = i;
                        clickIndex = 1;//驾驶证
                        addPic("");
                    }
                });

                mHolder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on an existing driving-license photo passes its URL to the same
                        // selection dialog that the add icon opens with an empty string.
                        addPic(pictureModel.getUrl());
                    }
                });

            }
        });

        // The inner grid gets this bind's freshly built list, so stale PhotoModels from an earlier
        // bind are dropped.
        vh.jsRecycleView.setDataSource(drivingList);

        //行驶证图片集合
        final List<PhotoModel> driverList = new ArrayList<>();
        String strDriver = object.getString("driverLicenseImg");
        // Unlike the driving-license grid, this list gets its placeholder whether or not isEdit is
        // set. In read-only mode the placeholder cell hides its add icon during bind.
        if (StringUtils.isEmpty(strDriver)) {
            PhotoModel pictureModel = new PhotoModel();
            driverList.add(pictureModel);
        } else {
            String[] arrDriver = strDriver.split(",");
            for (int j = 0; j < arrDriver.length; j++) {
                PhotoModel pictureModel = new PhotoModel();
                pictureModel.setUrl(arrDriver[j]);
                driverList.add(pictureModel);
            }
            // Exactly one stored photo gets an extra placeholder; two or more do not.
            if (driverList.size() == 1) {
                PhotoModel pictureModel = new PhotoModel();
                driverList.add(pictureModel);
            }

        }
        //设置行驶证图片集合
        vh.xsRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(Zrrd2Activity.this, 2));
        // Delegate for the vehicle-license grid. It mirrors the driving-license one but writes to
        // driverLicenseImg and sets clickIndex to 2.
        vh.xsRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(Zrrd2Activity.this).inflate(R.layout.grid_view_mycaritem, null, false);
                MyViewHolder2 holder = new MyViewHolder2(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int position) {
                MyViewHolder2 mHolder = (MyViewHolder2) baseViewHolder;
                final PhotoModel pictureModel = driverList.get(position);

                final JSONObject ob = (JSONObject) list.get(i);

                if (!StringUtils.isEmpty(pictureModel.getUrl())) {
                    if(isEdit){
                        mHolder.delete.setVisibility(View.VISIBLE);
                    }else{
                        mHolder.delete.setVisibility(View.INVISIBLE);
                        mHolder.pic.setEnabled(false);
                    }

                    mHolder.pic.setVisibility(View.VISIBLE);
                    mHolder.addico.setVisibility(View.INVISIBLE);
                    ImageUtil.ShowIamge(mHolder.pic, UrlConfig.BASE_IMAGE_URL + pictureModel.getUrl());
                } else {
                    if(isEdit){
                        mHolder.addico.setVisibility(View.VISIBLE);
                    }else{
                        mHolder.addico.setVisibility(View.INVISIBLE);
                    }
                    mHolder.pic.setVisibility(View.INVISIBLE);
                    mHolder.delete.setVisibility(View.INVISIBLE);
                }

                mHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        driverList.remove(position);
                        ob.put("driverLicenseImg", listToString(driverList));
                        recyclerView.setDataSource(list);
                    }
                });

                mHolder.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click = i;
                        clickIndex = 2;//行驶证
                        addPic("");
                    }
                });

                mHolder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看图片
                        Bundle bundle = new Bundle();
                        // Opens the stored relative path in the image browser instead of the
                        // selection dialog.
                        bundle.putString("image_type", "image_photo");
                        bundle.putString("path", pictureModel.getUrl());
                        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                    }
                });

            }
        });
        vh.xsRecycleView.setDataSource(driverList);

        // Read-only mode, reached after commitMessage succeeds. Fields are disabled and lose their
        // backgrounds, and the responsibility selectors for this row are shown.
        if(!isEdit){
            vh.et_name.setEnabled(false);
            vh.et_name.setBackground(null);
            vh.city.setEnabled(false);
            vh.city.setBackground(null);
            vh.carNumber.setEnabled(false);
            vh.carNumber.setBackground(null);
            vh.et_tel.setEnabled(false);
            vh.et_tel.setBackground(null);
            vh.et_jiashi_number.setEnabled(false);
            vh.et_jiashi_number.setBackground(null);
            vh.et_baoxian_company.setEnabled(false);
            vh.et_baoxian_company.setBackground(null);
            vh.et_baoxian_number.setEnabled(false);
            vh.et_baoxian_number.setBackground(null);

            vh.ll_zeren.setVisibility(View.VISIBLE);

            // responsibilityType "1", "2" and "3" mean full, none and equal, per the case
            // comments. The selected option gets blue on row 0 and orange on other rows, and the
            // rest get select_err_bg. The click handlers store integers, and getString returns
            // their text form, so the switch still matches.
            if (!StringUtils.isEmpty(object.getString("responsibilityType"))) {
                switch (object.getString("responsibilityType")) {
                    case "1":
                        //全责
                        if (i == 0) {
                            vh.all.setBackgroundResource(R.drawable.select_blue_bg);
                            vh.half.setBackgroundResource(R.drawable.select_err_bg);
                            vh.none.setBackgroundResource(R.drawable.select_err_bg);
                        } else {
                            vh.all.setBackgroundResource(R.drawable.select_orange_bg);
                            vh.half.setBackgroundResource(R.drawable.select_err_bg);
                            vh.none.setBackgroundResource(R.drawable.select_err_bg);
                        }
                        break;
                    case "2":
                        //无责
                        if (i == 0) {
                            vh.all.setBackgroundResource(R.drawable.select_err_bg);
                            vh.half.setBackgroundResource(R.drawable.select_err_bg);
                            vh.none.setBackgroundResource(R.drawable.select_blue_bg);
                        } else {
                            vh.all.setBackgroundResource(R.drawable.select_err_bg);
                            vh.half.setBackgroundResource(R.drawable.select_err_bg);
                            vh.none.setBackgroundResource(R.drawable.select_orange_bg);

                        }
                        break;
                    case "3":
                        //同责
                        if (i == 0) {
                            vh.all.setBackgroundResource(R.drawable.select_err_bg);
                            vh.half.setBackgroundResource(R.drawable.select_blue_bg);
                            vh.none.setBackgroundResource(R.drawable.select_err_bg);
                        } else {
                            vh.all.setBackgroundResource(R.drawable.select_err_bg);
                            vh.half.setBackgroundResource(R.drawable.select_orange_bg);
                            vh.none.setBackgroundResource(R.drawable.select_err_bg);
                        }
                        break;

                }
            }

            vh.all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing full responsibility for one party gives the other party none (2).
                    // When there is only one row, just this row changes. The rebind repaints both
                    // rows' selectors.
                    object.put("responsibilityType", 1);
                    if (list.size() > 1) {
                        if (i == 0) {
                            list.getJSONObject(1).put("responsibilityType", 2);
                        } else {
                            list.getJSONObject(0).put("responsibilityType", 2);
                        }
                    }
                    recyclerView.setDataSource(list);
                }
            });

            // Equal responsibility is symmetric, so the other party also gets 3.
            vh.half.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    object.put("responsibilityType", 3);
                    if (list.size() > 1) {
                        if (i == 0) {
                            list.getJSONObject(1).put("responsibilityType", 3);
                        } else {
                            list.getJSONObject(0).put("responsibilityType", 3);
                        }
                    }
                    recyclerView.setDataSource(list);
                }
            });

            // None for this party gives the other party full (1). This mirrors the
            // full-responsibility handler.
            vh.none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    object.put("responsibilityType", 2);
                    if (list.size() > 1) {
                        if (i == 0) {
                            list.getJSONObject(1).put("responsibilityType", 1);
                        } else {
                            list.getJSONObject(0).put("responsibilityType", 1);
                        }
                    }
                    recyclerView.setDataSource(list);
                }
            });

            // In read-only mode, row 0's text is tinted blue and other rows' text orange, matching
            // the title colors set at the top of the bind.
            if(i==0){
                vh.et_name.setTextColor(Color.parseColor("#50a3ef"));
                vh.city.setTextColor(Color.parseColor("#50a3ef"));
                vh.carNumber.setTextColor(Color.parseColor("#50a3ef"));
                vh.et_tel.setTextColor(Color.parseColor("#50a3ef"));
                vh.et_jiashi_number.setTextColor(Color.parseColor("#50a3ef"));
                vh.et_baoxian_company.setTextColor(Color.parseColor("#50a3ef"));
                vh.et_baoxian_number.setTextColor(Color.parseColor("#50a3ef"));
            }else{
                vh.et_name.setTextColor(Color.parseColor("#ff802d"));
                vh.city.setTextColor(Color.parseColor("#ff802d"));
                vh.carNumber.setTextColor(Color.parseColor("#ff802d"));
                vh.et_tel.setTextColor(Color.parseColor("#ff802d"));
                vh.et_jiashi_number.setTextColor(Color.parseColor("#ff802d"));
                vh.et_baoxian_company.setTextColor(Color.parseColor("#ff802d"));
                vh.et_baoxian_number.setTextColor(Color.parseColor("#ff802d"));
            }
        }
    }

    /**
     * Holds the views of one party row. It includes two nested lists: jsRecycleView for
     * driving-license photos and xsRecycleView for vehicle-license photos.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView title, city;
        private EditText et_name, carNumber, et_tel, et_jiashi_number, et_baoxian_number;
        private TextView et_baoxian_company;
        private RecyclerView jsRecycleView, xsRecycleView;
        private LinearLayout ll_zeren;
        private TextView all, none, half;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            et_name = (EditText) itemView.findViewById(R.id.et_name);
            city = (TextView) itemView.findViewById(R.id.city);
            carNumber = (EditText) itemView.findViewById(R.id.carNumber);
            et_tel = (EditText) itemView.findViewById(R.id.et_tel);
            et_jiashi_number = (EditText) itemView.findViewById(R.id.et_jiashi_number);
            et_baoxian_company = (TextView) itemView.findViewById(R.id.et_baoxian_company);
            et_baoxian_number = (EditText) itemView.findViewById(R.id.et_baoxian_number);

            ll_zeren=(LinearLayout)itemView.findViewById(R.id.ll_zeren);
            all=(TextView)itemView.findViewById(R.id.all);
            none=(TextView)itemView.findViewById(R.id.none);
            half=(TextView)itemView.findViewById(R.id.half);

            jsRecycleView = (RecyclerView) itemView.findViewById(R.id.jsRecycleView);
            xsRecycleView = (RecyclerView) itemView.findViewById(R.id.xsRecycleView);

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
     * One photo cell. pic shows an uploaded image, addico is the add placeholder, and delete
     * removes the photo. onBindData toggles their visibility.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView pic, delete, addico;

        public MyViewHolder2(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            delete = (ImageView) itemView.findViewById(R.id.delete);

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
     * Opens the selection dialog from FileUtil. A chosen image comes back through takeSuccess.
     */
    private void addPic(String url) {
        FileUtil.showSelectDialog(Zrrd2Activity.this, url);
    }

    /**
     * Keeps the watcher in the view's tag so clearWatchers can remove it on the next bind. Because
     * clearWatchers always runs first, each field carries at most one watcher from this code.
     */
    private void watch(EditText et, TextWatcher w) {
        et.setTag(w);
        et.addTextChangedListener(w);
    }

    /**
     * Views whose tag is not a TextWatcher, such as a freshly inflated holder, are skipped.
     */
    private void clearWatchers(EditText... ets) {
        for (EditText et : ets) {
            if (et.getTag() instanceof TextWatcher) {
                et.removeTextChangedListener((TextWatcher) et.getTag());
            }
        }
    }

    /**
     * super runs first so the base photo activity can handle its own results. Every result with
     * extras is then routed by its "type" value to row click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns null data, so nothing changes.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("car".equals(type)) {
                    list.getJSONObject(click).put("car", bundle.getString("name"));
                    // Clears the full plate. Otherwise the next bind would re-split the old plate
                    // and overwrite the newly chosen "car" prefix.
                    list.getJSONObject(click).put("licensePlateNumber", "");
                } else if ("company".equals(type)) {
                    // Both the company id and its display name are stored. checkData validates the
                    // id; the name is only shown.
                    list.getJSONObject(click).put("insuranceCompanyRefId", bundle.getString("id"));
                    list.getJSONObject(click).put("insuranceCompanyName", bundle.getString("name"));
                }
                // Rebinding refreshes the row so the new city or company text appears.
                recyclerView.setDataSource(list);
            }
        }

    }

    /**
     * Called with the path of a picked or taken image. The file is uploaded right away.
     */
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        File file = new File(imagePath);
        upFile(file);
    }

    private void upFile(final File file) {
        // A file larger than 2 MB (2 * 1024 * 1024 bytes) is rejected.
        if (file.length() > 2 * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            // isCompress is sent as "false". The server's response body is used directly as the
            // stored path of the file.
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(Zrrd2Activity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // Appends the new path to the row's existing list with a comma, or uses it
                    // alone when the list is empty. For example, "a" plus "b" becomes "a,b". The
                    // target is the row in click.
                    if (clickIndex == 1) {
                        //驾驶证
                        String jsz = list.getJSONObject(click).getString("drivingLicenseImg");
                        if (StringUtils.isEmpty(jsz)) {
                            jsz = response;
                        } else {
                            jsz = jsz + "," + response;
                        }
                        list.getJSONObject(click).put("drivingLicenseImg", jsz);
                    } else {
                        //行驶证
                        String xsz = list.getJSONObject(click).getString("driverLicenseImg");
                        if (StringUtils.isEmpty(xsz)) {
                            xsz = response;
                        } else {
                            xsz = xsz + "," + response;
                        }
                        list.getJSONObject(click).put("driverLicenseImg", xsz);
                    }
                    // The rebind rebuilds the grids from the new strings and shows the uploaded
                    // image.
                    recyclerView.setDataSource(list);
                }

                @Override
                public void complete(String response) {

                }
            });
        }

    }

    /**
     * Joins the URLs of the PhotoModels with commas and skips empty ones, so placeholders never
     * reach the stored string. An empty list or all placeholders returns "".
     */
    private String listToString(List<PhotoModel> list) {
        String str = "";
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtils.isEmpty(list.get(i).getUrl())) {
                    if (StringUtils.isEmpty(str)) {
                        str = list.get(i).getUrl();
                    } else {
                        str = str + "," + list.get(i).getUrl();
                    }
                }
            }
        }
        return str;
    }

    /**
     * Loads the record and its party rows. When the server has none, it seeds one row from the
     * stored user, plus a second empty row when record.category is 2.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.TRAFFIC_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                int category = object.getJSONObject("record").getIntValue("category");
                // list is replaced with the server's array. The field now points to a new object,
                // so it is passed to setDataSource again at the end.
                list = object.getJSONArray("dataList");
                if (list == null || list.size() == 0) {
                    if (list == null) {
                        list = new JSONArray();
                    }
                    JSONObject jb = new JSONObject();
                    jb.put("driverName", user.getString("realName"));
                    jb.put("phone", user.getString("mobile"));
                    jb.put("drivingLicense", user.getString("idCard"));
                    // Seeded rows get string dataType values; onBindData rewrites them as integers
                    // by position.
                    jb.put("dataType", "1");
                    jb.put("id", "");
                    list.add(jb);

                    // category 2 adds an empty second row for the other party. Any other category
                    // leaves a single row.
                    if (category == 2) {
                        JSONObject jb2 = new JSONObject();
                        jb2.put("dataType", "2");
                        jb2.put("id", "");
                        list.add(jb2);
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jb = list.getJSONObject(i);
                    // Photos are fetched only for rows with an 11-character phone and neither
                    // photo type stored, so images already on the server are not overwritten here.
                    if (!StringUtils.isEmpty(jb.getString("phone")) && jb.getString("phone").length() == 11 && StringUtils.isEmpty(jb.getString("drivingLicenseImg")) && StringUtils.isEmpty(jb.getString("driverLicenseImg"))) {
                        getPic(jb.getString("phone"), i);
                    }
                }
                // This rebind shows the loaded rows immediately. Each getPic call rebinds again
                // when its answer arrives.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    /**
     * Looks up stored license photos and number for a phone and writes them into the row at
     * position. The asynchronous answer uses the position captured at call time.
     */
    private void getPic(String tel, final int position) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("phone", tel);
        HttpUtil.post(this, UrlConfig.TRAFFIC_PIC, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject jb = JSON.parseObject(response);
                // Missing arrays are treated as empty, so the size checks and loops below are safe
                // for partial responses.
                JSONArray drivingImages = jb.getJSONArray("drivingImages") == null ? new JSONArray() : jb.getJSONArray("drivingImages");
                JSONArray driverImages = jb.getJSONArray("driverImages") == null ? new JSONArray() : jb.getJSONArray("driverImages");
                // When either array has entries, both picture strings are replaced, so an empty or
                // absent array here clears that picture type for the row.
                if (drivingImages.size() > 0 || driverImages.size() > 0) {
                    // Each array's "path" values are joined with commas in order. For example, two
                    // entries "a" and "b" become "a,b".
                    String strDriving = "";
                    for (int i = 0; i < drivingImages.size(); i++) {
                        if (StringUtils.isEmpty(strDriving)) {
                            strDriving = drivingImages.getJSONObject(i).getString("path");
                        } else {
                            strDriving = strDriving + "," + drivingImages.getJSONObject(i).getString("path");
                        }
                    }
                    list.getJSONObject(position).put("drivingLicenseImg", strDriving);
                    String strDriver = "";
                    for (int i = 0; i < driverImages.size(); i++) {
                        if (StringUtils.isEmpty(strDriver)) {
                            strDriver = driverImages.getJSONObject(i).getString("path");
                        } else {
                            strDriver = strDriver + "," + driverImages.getJSONObject(i).getString("path");
                        }
                    }
                    list.getJSONObject(position).put("driverLicenseImg", strDriver);
                }
                // A returned license number is stored and locked with isEnable 1. Without one, row
                // 0 falls back to the stored user's idCard and is also locked, while other rows
                // are cleared and left editable with isEnable 0.
                String drivingCardNum = jb.getString("drivingCardNum");
                if(!StringUtils.isEmpty(drivingCardNum)){
                    list.getJSONObject(position).put("drivingLicense", drivingCardNum);
                    list.getJSONObject(position).put("isEnable", 1);
                }else{
                    if (position == 0) {
                        JSONObject object = PreferencesUtil.getInstatnce(Zrrd2Activity.this).getUser(Zrrd2Activity.this);
                        list.getJSONObject(position).put("drivingLicense", object.getString("idCard"));
                        list.getJSONObject(position).put("isEnable", 1);
                    }else{
                        list.getJSONObject(position).put("drivingLicense", "");
                        list.getJSONObject(position).put("isEnable", 0);
                    }
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Validates every row in order and stops at the first failure with a row-specific toast. It
     * checks name, plate region and number, phone, license number, insurance company and code, and
     * one or two photos of each type. When checking row 1, it also rejects plate, phone, license
     * or insurance code values equal to row 0's.
     */
    private boolean checkData() {
        JSONObject object;
        for (int i = 0; i < list.size(); i++) {
            object = list.getJSONObject(i);
            if (StringUtils.isEmpty(object.getString("driverName"))) {
                if (i == 0) {
                    showCustomToast("请输入本方驾驶人姓名！");
                } else {
                    showCustomToast("请输入对方驾驶人姓名！");
                }
                return false;
            }

            // Rebuilds the full plate from the prefix and the rest before checking. Both the
            // duplicate-plate check and the submitted data rely on this joined value.
            object.put("licensePlateNumber", object.getString("car") + object.getString("carNo"));

            if (StringUtils.isEmpty(object.getString("car"))) {
                if (i == 0) {
                    showCustomToast("请选择本方驾驶人车牌所在地！");
                } else {
                    showCustomToast("请输入对方驾驶人车牌所在地！");
                }
                return false;
            }

            if (StringUtils.isEmpty(object.getString("carNo"))) {
                if (i == 0) {
                    showCustomToast("请输入本方驾驶人车牌号码！");
                } else {
                    showCustomToast("请输入对方驾驶人车牌号码！");
                }
                return false;
            }
            // Only the part after the region prefix is checked by CarNumberUtil, and it is trimmed
            // first.
            if (!CarNumberUtil.isCarnumberNO(object.getString("carNo").trim())) {
                if (i == 0) {
                    showCustomToast("本方驾驶人车牌号码输入不正确！");
                } else {
                    showCustomToast("对方驾驶人车牌号码输入不正确！");
                }
                return false;
            }
            // Runs only once row 0 has passed all its checks and row 1 has passed its own plate
            // checks, so both joined plates exist. Only rows 0 and 1 are compared.
            if (i == 1) {
                String carNumber0 = list.getJSONObject(0).getString("licensePlateNumber");
                String carNumber1 = list.getJSONObject(1).getString("licensePlateNumber");
                if (carNumber0.equals(carNumber1)) {
                    showCustomToast("双方驾驶人车牌号相同，请仔细核对后再重新输入！");
                    return false;
                }
            }

            if (StringUtils.isEmpty(object.getString("phone"))) {
                if (i == 0) {
                    showCustomToast("请输入本方驾驶人手机号码！");
                } else {
                    showCustomToast("请输入对方驾驶人手机号码！");
                }
                return false;
            }
            if (!PhoneUtils.isMobileNO(object.getString("phone"))) {
                if (i == 0) {
                    showCustomToast("本方驾驶人手机号码格式不正确！");
                } else {
                    showCustomToast("对方驾驶人手机号码格式不正确！");
                }
                return false;
            }
            if (i == 1) {
                String phone0 = list.getJSONObject(0).getString("phone");
                String phone1 = list.getJSONObject(1).getString("phone");
                if (phone0.equals(phone1)) {
                    showCustomToast("双方驾驶人手机号码相同，请仔细核对后再重新输入！");
                    return false;
                }
            }

            // Any exception from the license checks is logged and treated as a validation failure,
            // with no toast.
            try {
                if (StringUtils.isEmpty(object.getString("drivingLicense"))) {
                    if (i == 0) {
                        showCustomToast("请输入本方驾驶人驾驶证号！");
                    } else {
                        showCustomToast("请输入对方驾驶人驾驶证号！");
                    }
                    return false;
                }
                // The driving-license number is validated with IDCardUtils, so it must pass the
                // same format check as an ID card number.
                if (!IDCardUtils.isIDCard(object.getString("drivingLicense"))) {
                    if (i == 0) {
                        showCustomToast("本方驾驶人驾驶证号格式不正确！");
                    } else {
                        showCustomToast("对方驾驶人驾驶证号格式不正确！");
                    }
                    return false;
                }
                if (i == 1) {
                    String ms0 = list.getJSONObject(0).getString("drivingLicense");
                    String ms1 = list.getJSONObject(i).getString("drivingLicense");
                    if (ms0.equals(ms1)) {
                        showCustomToast("双方驾驶人驾驶证号相同，请仔细核对后再重新输入！");
                        return false;
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage().toString());
                return false;
            }


            // Only the company id is required; a name without an id fails.
            if (StringUtils.isEmpty(object.getString("insuranceCompanyRefId"))) {
                if (i == 0) {
                    showCustomToast("请选择本方驾驶人保险公司！");
                } else {
                    showCustomToast("请选择对方驾驶人保险公司！");
                }
                return false;
            }

            if (StringUtils.isEmpty(object.getString("insuranceCode"))) {
                if (i == 0) {
                    showCustomToast("请输入本方驾驶人保险凭证号");
                } else {
                    showCustomToast("请输入对方驾驶人保险凭证号");
                }
                return false;
            }


            // Insurance codes must differ between the two parties, the same as plates, phones and
            // license numbers.
            if (i == 1) {
                String insuranceCode0 = list.getJSONObject(0).getString("insuranceCode");
                String insuranceCode1 = list.getJSONObject(1).getString("insuranceCode");
                if (insuranceCode0.equals(insuranceCode1)) {
                    showCustomToast("双方驾驶人保险凭证号相同，请仔细核对后再重新输入！");
                    return false;
                }
            }

            if (StringUtils.isEmpty(object.getString("drivingLicenseImg"))) {
                if (i == 0) {
                    showCustomToast("本方驾驶人至少要上传一张驾驶证照片！");
                } else {
                    showCustomToast("对方驾驶人至少要上传一张驾驶证照片！");
                }
                return false;
            }else{
                // Stored paths are split on commas. For example, "a,b,c" gives 3 entries and is
                // rejected, while 1 or 2 pass.
                String[] drivingLicenseImgs = object.getString("drivingLicenseImg").split(",");
                if (drivingLicenseImgs.length > 2) {
                    if (i == 0) {
                        showCustomToast("本方驾驶人最多上传两张驾驶证照片！");
                    } else {
                        showCustomToast("对方驾驶人最多上传两张驾驶证照片！");
                    }
                    return false;
                }
            }



            // Same at-least-one and at-most-two rule, applied to the vehicle-license photos.
            if (StringUtils.isEmpty(object.getString("driverLicenseImg"))) {
                if (i == 0) {
                    showCustomToast("本方驾驶人至少要上传一张行驶证照片！");
                } else {
                    showCustomToast("对方驾驶人至少要上传一张行驶证照片！");
                }
                return false;
            }else{
                String[] driverLicenseImgs = object.getString("driverLicenseImg").split(",");
                if (driverLicenseImgs.length > 2) {
                    if (i == 0) {
                        showCustomToast("本方驾驶人最多上传两张行驶证照片！");
                    } else {
                        showCustomToast("对方驾驶人最多上传两张行驶证照片！");
                    }
                    return false;
                }
            }


        }
        // Reached only when every row passed, including a list with no rows.
        return true;
    }

    /**
     * Sends the whole list as JSON. Only after a successful response does the screen switch to the
     * responsibility stage.
     */
    private void commitMessage() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("dataList", list.toJSONString());
        HttpUtil.post(this, UrlConfig.TRAFFIC_ZRRD2, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showCustomToast("提交成功！");
                // The new label sends the next press of the button to commitMessage2 instead of
                // validating again.
                next.setText("无争议");
                zhengyi.setVisibility(View.VISIBLE);
                // With isEdit false, the rebind below disables the fields and shows the
                // responsibility selectors.
                isEdit = false;
                JSONObject jb = JSON.parseObject(response);
                // The server's returned dataList replaces the local rows, so later edits apply to
                // the server's copy.
                list = jb.getJSONArray("dataList");
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Each row needs a responsibility other than empty or "0". The first row missing one stops the
     * submit with a toast naming that party.
     */
    private void commitMessage2() {//提交责任选择并进入确认签字
        for (int i = 0; i < list.size(); i++) {
            JSONObject jb = list.getJSONObject(i);
            if (StringUtils.isEmpty(jb.getString("responsibilityType")) || "0".equals(jb.getString("responsibilityType"))) {
                if (i == 0) {
                    showCustomToast("请本方驾驶人选择一种事故责任");
                } else {
                    showCustomToast("请对方驾驶人选择一种事故责任");
                }
                return;
            }
        }

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        // Sent with isControversial set to "1", together with the full list carrying each row's
        // responsibilityType.
        para.addBodyParameter("isControversial","1");
        para.addBodyParameter("dataList", list.toJSONString());
        HttpUtil.post(this, UrlConfig.TRAFFIC_ZRRD3, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                Bundle bundle = new Bundle();
                // Passes the rows as JSON text and the record id to the signing screen.
                bundle.putString("list", list.toJSONString());
                bundle.putString("id", id);
                startActivity(Zrrd4Activity.class, "确认签字", bundle);
                // Finishing removes this screen from the back stack, so the user cannot return and
                // submit again.
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });

    }
}
