/*
 * Collects one person's record through taps: sex, nation, marital status, birth and entry dates,
 * address, a head photo and two sfz photos. Sex and marital status come from bottom-sheet lists,
 * the sex options from WordBookFactory and the marital options from a request sent in init. Nation
 * and address come from other activities, and onActivityResult routes them by the bundle's "type"
 * extra. For photos, each image tap first records a slot in position and then opens FileUtil's
 * select dialog. takeSuccess later receives a local path, and upFile uploads it and fills the
 * image for whatever slot position holds when the upload succeeds.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.BaseMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Electronicresidence.ElctronicresidenceNationtype;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.app.widget.views.MyDatePickerDialog;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.Calendar;

@ContentView(R.layout.activity_baoan_add)
public class BaoAnAddActivity extends  BaseTackPhotoActivity {
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.nation)
    private TextView nation;
    @ViewInject(R.id.marry)
    private TextView marry;
    @ViewInject(R.id.born)
    private TextView born;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.inTime)
    private TextView inTime;
    @ViewInject(R.id.sfz_p)
    private ImageView sfz_p;
    @ViewInject(R.id.sfz_b)
    private ImageView sfz_b;
    /**
     * Last picked birth date, with a 1-based month; it seeds the picker the next time the birth
     * field is tapped.
     */
    private int y1, m1, d1;
    /**
     * Last picked entry date, kept apart from the birth date so the two pickers never share a
     * value.
     */
    private int y2, m2, d2;
    /**
     * Kept as fields so each item's click listener can dismiss the sheet that showed it.
     */
    private BottomSheetDialog mBottomSheetDialog, hnyinmBottomSheetDialog;
    /**
     * The code behind the chosen label, which is the "value" key of the picked sex option.
     */
    private String sexid;
    private RecyclerView hunyinRecycleView;
    /**
     * Marital options from the server, read when the sheet opens and when rows are bound.
     */
    private JSONArray hunyinlist;
    private String nationId;
    private int marryId;
    private String area;
    private String areaId;
    /**
     * The strings the upload endpoint returned for the two sfz images, also used to build their
     * display URLs.
     */
    private String sfz1,sfz2;
    /**
     * Image slot for the next upload: 1 fills sfz_p, 2 fills sfz_b, 3 fills head. It is read only
     * when an upload succeeds, so a tap on another image before then redirects that result.
     */
    private int position;
    private String strHead;
    @Override
    protected void init() {
        // Fetched once; a sheet opened before the response arrives shows the empty list set in
        // gethunyinData.
        gethunyinData();
    }


    @Event(R.id.head)
    private void onHead(View view){
        position = 3;
        // Passes this slot's current upload string to the select dialog.
        addPic(strHead);
    }
    @Event(R.id.sfz_p)
    private void onSfzP(View view){
        position = 1;
        addPic(sfz1);
    }
    @Event(R.id.sfz_b)
    private void onSfzB(View view){

        position = 2;
        addPic(sfz2);
    }
    @Event(R.id.sex)
    private void onSex(View view){
        sexType();
    }
    @Event(R.id.nation)
    private void onNation(View view){
        startActivityForResult(ElctronicresidenceNationtype.class,"民族",null);
    }
    @Event(R.id.marry)
    private void onMarry(View view){
        showhunyin();
    }
    @Event(R.id.born)
    private void onBorn(View view){

        final MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);

        String sTime = born.getText().toString();
        // An empty field means no date was chosen yet, so the picker starts at today; otherwise
        // y1/m1/d1 from the last pick are reused.
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y1 = mCalendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so January gives 0 and is stored as 1 to match the
            // picker.
            m1 = mCalendar.get(Calendar.MONTH) + 1;
            d1 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y1, m1, d1);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // The picker's strings are parsed back so the next opening starts there; the label
                // joins them unchanged, e.g. "1990", "05", "03" gives 1990-05-03.
                y1 = Integer.parseInt(year);
                m1 = Integer.parseInt(month);
                d1 = Integer.parseInt(day);
                born.setText(year + "-" + month + "-" + day);
            }
        });
    }

    @Event(R.id.inTime)
    private void onInTime(View view){
        // Same flow as onBorn, but it uses y2/m2/d2 and the inTime label.
        final MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = inTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y2 = mCalendar.get(Calendar.YEAR);
            m2 = mCalendar.get(Calendar.MONTH) + 1;
            d2 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y2, m2, d2);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                y2 = Integer.parseInt(year);
                m2 = Integer.parseInt(month);
                d2 = Integer.parseInt(day);
                inTime.setText(year + "-" + month + "-" + day);
            }
        });
    }
    @Event(R.id.address)
    private void onAddress(View view){
        startActivityForResult(AreaSelectActivity.class,"地址选择",null);
    }
    private void sexType() {
        // A new sheet is built on every tap, replacing the field's earlier instance.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();

        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {

                View view = LayoutInflater.from(BaoAnAddActivity.this).inflate(R.layout.list_item_area, null, false);
                SexViewHolder viewHolder = new SexViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final SexViewHolder holder = (SexViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) arr.get(i);

                // Each option object shows its "name"; a tap stores its "value" as a string in
                // sexid.
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sex.setText(object.getString("name"));
                        sexid = object.getString("value");
                        mBottomSheetDialog.dismiss();
                    }
                });

            }
        });
        mBottomSheetDialog.contentView(v).show();

    }
    private void showhunyin() {
        hnyinmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_hunyinstate, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        // Uses the same row layout and title-only holder pattern as the sex sheet.
        hunyinRecycleView = (RecyclerView) v.findViewById(R.id.hunyinRecycleView);
        hunyinRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(BaoAnAddActivity.this).inflate(R.layout.list_item_area, null, false);
                MyhunyinViewHolder holder = new MyhunyinViewHolder(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final MyhunyinViewHolder holder = (MyhunyinViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) hunyinlist.get(i);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marry.setText(object.getString("name"));
                        // Here the option's "value" is read as an int, unlike sexid, which keeps
                        // it as a string.
                        marryId=object.getIntValue("value");
                        hnyinmBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        hunyinRecycleView.setDataSource(hunyinlist);
        hnyinmBottomSheetDialog.contentView(v).show();
    }
    private void gethunyinData() {
        // Starts empty so showhunyin has a list to show before or without a response; success
        // replaces it with the parsed reply.
        hunyinlist = new JSONArray();
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.ELC_HUNYIN, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                hunyinlist = JSON.parseArray(str);

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Caches the row title; its onClick does nothing because the row's click is wired in
     * onBindData.
     */
    private class MyhunyinViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public MyhunyinViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private void addPic(String url){
        FileUtil.showSelectDialog(this, url);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are used. Request code 126 is ignored here; the other results
        // carry a "type" extra that picks the field to fill.
        if (resultCode == RESULT_OK) {
            if (requestCode == 126) {
            } else {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        switch (bundle.getString("type")){
                            case "nation_type":
                                nation.setText(bundle.getString("name"));
                                // Like sexid, nationId keeps the code and the label keeps the
                                // name.
                                nationId = bundle.getString("value");
                                break;
                            case "area_select":
                                area =  ValueUtils.getValue(bundle.getString("area"));
                                areaId = bundle.getString("area_id");
                                address.setText(area);
                                break;
                        }

                    }
                }
            }
        }
    }
    @Override
    public void takeSuccess(String url) {
        super.takeSuccess(url);
        // The path received here is the local file that gets uploaded.
        File file =new File(url);
        upFile(file);
    }
    private void upFile(final File file){
        // Integer division gives whole KB. The check is strictly greater than 2048, so 2,097,151
        // bytes (2047 KB) and 2,098,175 bytes (2048 KB) pass, while 2,098,176 bytes (2049 KB) is
        // refused.
        long length = file.length()/1024;//单位kb
        //大于2M不允许上传
        if (length > 2 * 1024){
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("fileName", file);
        params.addBodyParameter("isCompress", "false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The response body is kept as the image's path and shown under BASE_IMAGE_URL;
                // the head slot uses ShowHeader rather than ShowIamge.
                if (position ==1){
                    sfz1 =str;
                    ImageUtil.ShowIamge(sfz_p, UrlConfig.BASE_IMAGE_URL+sfz1);
                }
                else if (position == 2){
                    sfz2 = str;
                    ImageUtil.ShowIamge(sfz_b, UrlConfig.BASE_IMAGE_URL+sfz2);

                }
                else if (position == 3){
                    strHead = str;
                    ImageUtil.ShowHeader(head,UrlConfig.BASE_IMAGE_URL+strHead);

                }
            }
            @Override
            public void complete(String str) {
            }
        });
    }
}
