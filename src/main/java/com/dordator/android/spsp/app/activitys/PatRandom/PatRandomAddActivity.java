/*
 * Collects a vehicle violation report (action, time, administrative area, location, vehicle type,
 * plate number and photos) and posts it to the server. On start it begins a location fix that
 * fills the address and coordinates, hooks a bottom-sheet plate keyboard to the plate field, and
 * seeds a two-column photo grid with four empty slots. The action and time pickers, and the child
 * screens for area and vehicle type, put a display text into a view and a code into a field.
 * commitKs validates the view texts and sends the codes. A photo tap records the slot in which;
 * the picked file is then uploaded, and the returned path is written into that slot.
 */
package com.dordator.android.spsp.app.activitys.PatRandom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.TimePickerView;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivityPatRandom;
import com.dordator.android.spsp.app.activitys.Comm.CarTypeActivity;
import com.dordator.android.spsp.app.activitys.Comm.SlidePopWindow;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.utils.CarNumberUtil;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.widget.KeybordView;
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
import java.util.List;

@ContentView(R.layout.activity_patrandom_add)
public class PatRandomAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.patrecyclerView)
    private RecyclerView patrecyclerView;
    /**
     * One ImageModel per grid cell: indexes 0 to 2 are required photos, and the last entry is the
     * open slot that appends a new cell when it is filled.
     */
    private List<ImageModel> patlist;
    private BottomSheetDialog mBottomSheetDialog;
    private BDLocationOpr locationOpr;
    @ViewInject(R.id.pat_address)
    private EditText pat_address;//地区
    @ViewInject(R.id.pat_carcode)
    private EditText pat_carcode;//车牌号
    /**
     * Bottom sheet holding the plate keyboard; a new one is built on each touch that finds it
     * absent or hidden.
     */
    private BottomSheetDialog shenheDialog;
    /**
     * weidu is latitude and jingdu is longitude; both stay 0.0 until the first fix.
     */
    private double weidu;
    private double jingdu;
    @ViewInject(R.id.pat_action)
    private TextView pat_action;//违规行为
    /**
     * Action choices shown in the slide popup; replaced with an empty array before each fetch.
     */
    private JSONArray arr;
    @ViewInject(R.id.pat_time)
    private TextView pat_time;//时间
    private TimePickerView pvTime;
    @ViewInject(R.id.pat_quhua)
    private TextView pat_quhua;//行政區劃
    @ViewInject(R.id.pat_cartype)
    private TextView pat_cartype;//車輛類別
    @ViewInject(R.id.ll_pataction)
    private LinearLayout ll_pataction;//违规类型
    //车辆类型
    private String cartypeid;
    /**
     * Codes sent on submit: actionid comes from the action popup, qyhuaid and quhuaArea (area id
     * and full area text) from the area screen, and cartypeid from the vehicle type screen.
     */
    private String actionid;
    private String qyhuaid;
    private String quhuaArea;
    /**
     * Keyboard view inside the current sheet, bound to write into pat_carcode.
     */
    KeybordView txtKey;
    private RecyclerView recyclerView;
    @Override
    protected void init() {
        //获取经纬度
        initBd();
        // Returning true consumes every touch event, so the EditText's own touch handling does not
        // run and the custom keyboard becomes the way to enter the plate.
        pat_carcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One gesture delivers several events (down, move, up); this check lets only the
                // first, or one after the sheet was closed, build and show a sheet.
                if (shenheDialog == null || !shenheDialog.isShowing()) {
                    shenheDialog
                            = new BottomSheetDialog(PatRandomAddActivity.this, R.style.Material_App_BottomSheetDialog);
                    shenheDialog.clearBg();
                    View parse = LayoutInflater.from(PatRandomAddActivity.this).inflate(R.layout.layout_car_keybord, null);
                    txtKey = (KeybordView)parse.findViewById(R.id.txtKey);
                    txtKey.setEditText(pat_carcode);

                    txtKey.setOkListener(new KeybordView.onOkListener() {

                        @Override
                        public void onOk() {
                            // OK only closes the sheet; the keys have already written into
                            // pat_carcode.
                            shenheDialog.dismiss();
                        }
                    });
                    txtKey.setEditText(pat_carcode);
                    shenheDialog.contentView(parse).show();
                }
                return true;
            }
        });
        // Starts with four add-slots: three required photos (0 to 2) plus one optional slot whose
        // upload appends another.
        patlist=new ArrayList<>();
        ImageModel imageModel=new ImageModel();
        imageModel.setIsAdd(true);
        patlist.add(imageModel);
        ImageModel imageModel1=new ImageModel();
        imageModel1.setIsAdd(true);
        patlist.add(imageModel1);
        ImageModel imageModel2=new ImageModel();
        imageModel2.setIsAdd(true);
        patlist.add(imageModel2);
        ImageModel imageModel3=new ImageModel();
        imageModel3.setIsAdd(true);
        patlist.add(imageModel3);
        patrecyclerView.setDataSource(patlist);
        // Two columns, so the four starting slots form a 2x2 grid.
        patrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        patrecyclerView.setDelegate(this);
    }

    /**
     * 获取经纬度
     */
    private void  initBd(){
        //百度sdk监听
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                // A fix overwrites the address text and coordinates, replacing anything the user
                // typed in the address field.
                pat_address.setText(location.getAddrStr());
                weidu=location.getLatitude();
                jingdu=location.getLongitude();
                // Puts the cursor after the new text so further editing continues at its end.
                pat_address.setSelection(pat_address.getText().length());
            }
        },PatRandomAddActivity.this);
        locationOpr.startGPS();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(locationOpr!=null) {
            locationOpr.stopGPS();
        }
    }
    @Event(R.id.ll_pataction)
    private void setpataction(View view){//选择行为
        // A fresh array on each tap keeps repeated taps from appending the server list twice.
        arr=new JSONArray();
        getaction();
    }
    //获取违规行为选择列表
    private void getaction(){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("type", "illgalAction");
        HttpUtil.post(PatRandomAddActivity.this, UrlConfig.PATRANDOM_ACTION, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Each entry needs "name" (shown) and "value" (code); a null or empty response
                // still opens the popup, with no entries.
                JSONArray jsonArray = JSON.parseArray(response);
                if(jsonArray!=null&&jsonArray.size()>0){
                    arr.addAll(jsonArray);
                }
                // A new copy of the activity layout is inflated only to hand show() a view.
                View view = LayoutInflater.from(PatRandomAddActivity.this).inflate(R.layout.activity_patrandom_add, null);
                new SlidePopWindow(PatRandomAddActivity.this, arr,"name",new SlidePopWindow.onOkListener() {
                    @Override
                    public void onClick(JSONObject jsonObject) {
                        // The name goes to the view, which commitKs checks; the value goes to
                        // actionid, which is sent.
                        pat_action.setText(jsonObject.getString("name"));
                        actionid=jsonObject.getString("value");

                    }
                }).show(view);
            }
            @Override
            public void complete(String response) {

            }
        });
    }
    @Event(R.id.ll_pattime)
    private void setpattime(View view){//选择时间
        // The picker is rebuilt on every tap and bound to pat_time, then reset to the current
        // moment so it opens on now rather than on an earlier choice.
        initTimePicker(pat_time);
        Calendar nowDate = Calendar.getInstance();
        pvTime.setDate(nowDate);
        pvTime.show();
    }
    @Event(R.id.ll_patquhua)
    private void setpatquhua(View view){//选择区划
        // The result returns through onActivityResult with type "area_select1".
        startActivityForResult(AreaSelectActivityPatRandom.class, "区域", null);
    }
    @Event(R.id.button12)
    private void getlocation(View view){//重新定位
        // Stops the previous BDLocationOpr before initBd replaces it, so it is not left started
        // once its reference is dropped.
        if(locationOpr!=null) {
            locationOpr.stopGPS();
        }
        initBd();
    }
    @Event(R.id.ll_patcartype)
    private void setcartype(View view){//选择车辆类型
        // The result returns through onActivityResult with type "carType".
        startActivityForResult(CarTypeActivity.class, "车辆类型", null);
    }
    @Event(R.id.btn_fssq)
    private void commitKs(View v){
        // Checks run in a fixed order and stop at the first failure with a single toast: action,
        // time, area, address, the three required photos, vehicle type, plate present, plate
        // format.
        final String action=pat_action.getText().toString().trim();
        if(StringUtils.isEmpty(action)){
            showCustomToast("请选择违法行为!");
            return;
        }

        String time=pat_time.getText().toString().trim();
        if(StringUtils.isEmpty(time)){
            showCustomToast("请选择违法时间!");
            return;
        }

        String quhua=pat_quhua.getText().toString().trim();
        if(StringUtils.isEmpty(quhua)){
            showCustomToast("请选择行政区划!");
            return;
        }

        String address =pat_address.getText().toString().trim();
        if(StringUtils.isEmpty(address)){
            showCustomToast("请输入当前位置!");
            return;
        }

        // Slots 0 to 2 must hold an uploaded path; the fourth and later slots are optional.
        if(StringUtils.isEmpty(patlist.get(0).getUrl())){
            showCustomToast("请上传框内照片！");
            return;
        }
        if(StringUtils.isEmpty(patlist.get(1).getUrl())){
            showCustomToast("请上传框内照片！");
            return;
        }
        if(StringUtils.isEmpty(patlist.get(2).getUrl())){
            showCustomToast("请上传框内照片！");
            return;
        }
        String cartype=pat_cartype.getText().toString().trim();
        if(StringUtils.isEmpty(cartype)){
            showCustomToast("请选择车辆类型!");
            return;
        }
        String carcode=pat_carcode.getText().toString().trim();
        if(StringUtils.isEmpty(carcode)){
            showCustomToast("请选择车牌号码!");
            return;
        }
        if(!CarNumberUtil.isCar(carcode)){
            showCustomToast("车牌号码格式不正确！");
            return;
        }
        // The body takes the codes stored by the pickers, not the visible texts validated above.
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("illgalAction", actionid);
        params.addBodyParameter("illgalTime", time);
        params.addBodyParameter("addressCode", qyhuaid);
        params.addBodyParameter("addressName", quhuaArea);
        params.addBodyParameter("loactionAddress", address);
        // Comma-joined uploaded paths built by getImages.
        params.addBodyParameter("images",getImages(patlist));
        // String concatenation of a double sends, for example, "0.0" when no fix has arrived.
        params.addBodyParameter("latitude", ""+weidu);
        params.addBodyParameter("longitude", ""+jingdu);
        params.addBodyParameter("carType", cartypeid);
        params.addBodyParameter("carNum", carcode);
        HttpUtil.post(PatRandomAddActivity.this, UrlConfig.PATRANDOM_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // On success the form closes; complete does nothing here.
                showCustomToast("提交成功");
                finish();
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    //时间选择器
    private void initTimePicker(final TextView txt) {
        //控制时间范围
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 11 means December.
        startDate.set(1900, 11, 28);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2300, 11, 28);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                format1.format(new Date());
                txt.setText(getTime(date));
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }
    /**
     * Gives minute precision on a 24-hour clock with no seconds; this text is what commitKs sends
     * as illgalTime.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return format.format(date);
    }

    //上传图片
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent for the grid cell.
        View view = LayoutInflater.from(PatRandomAddActivity.this).inflate(R.layout.list_item_patpicture, null, false);
        return new MyHodle(view);
    }
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        final ImageModel model = patlist.get(i);
        MyHodle hodle = (MyHodle) baseViewHolder;
        // Every model created in this class is flagged add, so this branch covers all cells built
        // here.
        if (model.isAdd()) {
            // Slots 0 to 2 share one pattern: an empty slot shows a placeholder (patcarcode for
            // slot 0, pataction for 1 and 2) and hides delete, while a filled slot shows
            // BASE_IMAGE_URL plus its path.
            if(i==0) {

                if (StringUtils.isEmpty(model.getUrl())) {
                    hodle.delete.setVisibility(View.GONE);
                    hodle.addico.setImageResource(R.drawable.patcarcode);
                } else {
                    hodle.delete.setVisibility(View.VISIBLE);
                    ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                }
                hodle.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped slot is recorded before the picker opens; upPic reads it.
                        which = i;
                        addImage(model.getUrl());
                    }
                });
            }if(i==1) {
            if (StringUtils.isEmpty(model.getUrl())) {
                hodle.delete.setVisibility(View.GONE);
                hodle.addico.setImageResource(R.drawable.pataction);
            } else {
                hodle.delete.setVisibility(View.VISIBLE);
                ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            }
            hodle.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = i;
                    addImage(model.getUrl());
                }
            });
            }if(i==2) {
            if (StringUtils.isEmpty(model.getUrl())) {
                hodle.delete.setVisibility(View.GONE);
                hodle.addico.setImageResource(R.drawable.pataction);
            } else {
                hodle.delete.setVisibility(View.VISIBLE);
                ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
            }
            hodle.addico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = i;
                    addImage(model.getUrl());
                }
            });
            }if(i<=2) {
                hodle.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        patlist.get(i).setUrl("");
                        patrecyclerView.setDataSource(patlist);
                    }
                });
            }if(i>2){
                if (StringUtils.isEmpty(model.getUrl())) {
                    hodle.delete.setVisibility(View.GONE);
                    hodle.addico.setImageResource(R.drawable.patadd);
                } else {
                    hodle.delete.setVisibility(View.VISIBLE);
                    ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                }
                hodle.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        which = i;
                        addImage(model.getUrl());
                    }
                });
                hodle.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing shifts later cells down by one; in a list of six, removing
                        // index 4 makes the old index 5 the new 4.
                        patlist.remove(i);
                        patrecyclerView.setDataSource(patlist);
                    }
                });
            }
        } else {
            // A model not flagged add is drawn only past index 2, always with its image and delete
            // visible.
            if(i>2){
                hodle.delete.setVisibility(View.VISIBLE);
                ImageUtil.ShowIamge(hodle.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                hodle.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        which = i;
                        addImage(model.getUrl());
                    }
                });
            }
        }

    }
    /**
     * Index of the slot whose image is being picked; read when the upload is sent.
     */
    private int which;
    /**
     * Opens FileUtil's select dialog with the slot's current path.
     */
    public void addImage(String imagepath){
        FileUtil.showSelectDialog(PatRandomAddActivity.this, imagepath);
    }


    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        File file = new File(path);
        upPic(file);
    }
    public void upPic(File f){
        //计算文件大小，并规定大小
        long l = f.length();
        // The limit is 2 × 1024 × 1024 = 2,097,152 bytes: a file of exactly that size passes, one
        // byte more is refused and nothing is sent. File.length() returns 0 for a missing file,
        // which passes.
        if (l > 2L * 1024 * 1024) {
            showCustomToast("请上传小于2M的图片");
        } else {
            EGRequestParams param = new EGRequestParams();
            param.addBodyParameter("fileName", f);
            param.addBodyParameter("isCompress", "false");
            // The tapped slot is taken now, so a delete while the upload runs cannot shift it.
            final ImageModel target = which < patlist.size() - 1 ? patlist.get(which) : null;
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
                @Override
                public void success(String url) {
                    // A null target means the open last slot was tapped: its path is filled and a
                    // new empty add-slot is appended. With four cells and which at 3, the list
                    // grows to five and index 4 is empty.
                    if(target == null) {
                    patlist.get(patlist.size() - 1).setUrl(url);
                    ImageModel imageModel = new ImageModel();
                    imageModel.setIsAdd(true);
                    patlist.add(imageModel);
                    patrecyclerView.setDataSource(patlist);
                }else{
                        // Otherwise the captured model is updated, even if it has since been
                        // removed from patlist.
                        target.setUrl(url);
                        patrecyclerView.setDataSource(patlist);
                    }
                }

                @Override
                public void complete(String url) {

                }
            });
        }

    }

    private class ActionViewHolder extends BaseViewHolder{

        private TextView txtTitle;

        public ActionViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTilte);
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
     * 图片处理
     * @param list
     * @return
     */
    public static String getImages(List<ImageModel> list){
        // Collects the non-empty paths in list order and joins them with commas and no trailing
        // comma; paths a, empty, b, c give "a,b,c".
        List<String> sList = new ArrayList<>();
        int i = 0;
        // A null list, or one with fewer than two entries, yields an empty string.
        if(list != null && list.size() > 1){
            for(int n = 0 ; n < list.size(); n ++){
                if(!StringUtils.isEmpty(list.get(n).getUrl())){
                    String url = list.get(n).getUrl();
                    sList.add(url);
                    i++;
                }
            }
        }
        String s = "";
        if(sList.size() > 0){

            for(int j = 0 ; j < sList.size() ; j++ ){
                if(j == sList.size() - 1 ){
                    s += sList.get(j).toString();
                }else{
                    s += sList.get(j).toString() + ",";
                }
            }
        }

        return s;
    }

    /**
     * Holder for one photo cell: addico shows the photo or placeholder and opens the picker, while
     * delete clears or removes the cell. Its own click methods are empty because onBindData sets
     * the listeners.
     */
    private class MyHodle extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;
        public MyHodle(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete =(ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

    }
    //获取车辆类型和区划
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are read under request code 1 and are told apart by the "type" extra.
        if(requestCode==1 && data!=null){
            Bundle extras = data.getExtras();
            if (extras != null) {
                String type=extras.getString("type");
                if("carType".equals(type)) {
                    pat_cartype.setText(extras.getString("name"));
                    cartypeid=extras.getString("value");
                }else if ("area_select1".equals(extras.getString("type"))) {
                    // The full area text is kept for addressName, while the view shows
                    // ValueUtils.spl of it.
                    quhuaArea = extras.getString("area");
                    qyhuaid = extras.getString("area_id");
                    pat_quhua.setText(ValueUtils.spl(quhuaArea));
                }
            }
        }
    }
}
