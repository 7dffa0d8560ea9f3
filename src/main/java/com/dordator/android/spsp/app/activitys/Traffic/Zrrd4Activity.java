/*
 * Shows the drivers' details for a traffic record and collects a handwritten signature from the
 * own-side driver and, when a second entry exists, from the other driver. Driver entries arrive as
 * a JSON array string and are both rendered and changed in place: each uploaded signature path is
 * written into its entry's signatureImg. Tapping a signature area records the side in mPosition
 * and opens the signing screen; the other side must first pass an SMS code check, once per screen
 * instance. The returned image is saved, uploaded and shown, and commit requires every entry to be
 * signed.
 */
package com.dordator.android.spsp.app.activitys.Traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 描述：责任认定4
 */
@ContentView(R.layout.activity_zrrd4)
public class Zrrd4Activity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Driver entries; index 0 is the own side and index 1 the other side, i.e. mPosition - 1.
     */
    private JSONArray list;
    @ViewInject(R.id.self)
    private ImageView self;
    @ViewInject(R.id.other)
    private ImageView other;
    // position:1是本方,2是别的车
    private int mPosition;
    /**
     * Set once the SMS code passes; later taps on the other side's area go straight to signing.
     */
    private boolean isChecked;
    /**
     * The dialog's private mShowing flag, looked up by reflection each time the code dialog is
     * built.
     */
    private Field field;
    private Button cancle;
    private Button sure;
    private EditText et_yzm;
    /**
     * Seconds left on the resend label; starts at 120 and is reset to 120 when a countdown ends.
     */
    private int time ;
    private TextView tv_yzm;
    private String id;
    @ViewInject(R.id.fr2)
    private FrameLayout fr2;

    @Override
    protected void init() {
        time = 120;
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            String s =bundle.getString("list");
            list = JSON.parseArray(s);
            // The second signature frame is made visible only when there is more than one driver
            // entry.
            if (list.size() > 1){
                fr2.setVisibility(View.VISIBLE);
            }
            id = bundle.getString("id");
        }
        recyclerView.setDelegate(this);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,1);
        recyclerView.getRecyclerView().setLayoutManager(manager);
        recyclerView.setDataSource(list);
    }

    @Event(R.id.self)
    private void onSelf(View view){
        mPosition = 1;
        // The own side signs without any code check.
        startActivityForResult(SiginWriteActivity.class,"",null);
    }

    @Event(R.id.other)
    private void onOther(View view){
        mPosition =2;
        if (isChecked){
            startActivityForResult(SiginWriteActivity.class,"",null);
        }else {
            // A new dialog is built on each tap until verified, and et_yzm, the buttons and tv_yzm
            // are repointed to that dialog's views.
            final View v  = LayoutInflater.from(this).inflate(R.layout.dialog_yzm,null,false);
            et_yzm = (EditText) v.findViewById(R.id.et_yzm);
            cancle = (Button) v.findViewById(R.id.cancle);
            sure  = (Button) v.findViewById(R.id.sure);
            final Dialog dialog = new AlertDialog.Builder(this).setTitle("验证码").setView(v).show();
            tv_yzm = (TextView) v.findViewById(R.id.tv_yzm);
            try {
                // mShowing is declared on the superclass of the built dialog's class; if the
                // lookup throws, the trace is printed and field keeps its earlier value.
                field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Forces the showing flag to true so the dismiss that follows treats the
                        // dialog as open and closes it.
                        field.set(dialog,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkYzm(et_yzm.getText().toString().trim(),dialog);
                }
            });
            tv_yzm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mPosition is 2 here, so the code is requested for the phone of entry 1, the
                    // other driver.
                    getYZM(((JSONObject)list.get(mPosition-1)).getString("phone"));
                }
            });
        }
    }

    private void checkYzm(String s, final Dialog dialog) {
        EGRequestParams params = new EGRequestParams();
        // Verifies against the same phone the code was sent to, together with the typed code.
        params.addBodyParameter("phone",((JSONObject)list.get(mPosition-1)).getString("phone"));
        params.addBodyParameter("msgCode",s);
        HttpUtil.post(this, UrlConfig.CHECK_MSG, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Marks the check as passed before opening the signing screen, then closes the
                // code dialog.
                isChecked = true;
                startActivityForResult(SiginWriteActivity.class,"",null);
                dialog.dismiss();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    @Event(R.id.commit)
    private void commit(View view){

        // Checks entries in order and stops at the first without signatureImg; index 0 gets the
        // own-driver prompt, any later index the other-driver prompt, and nothing is sent.
        for (int i = 0 ; i < list.size() ; i++){
            JSONObject jb = (JSONObject) list.get(i);
            String signatureImg = jb.getString("signatureImg");
            if (StringUtils.isEmpty(signatureImg)){
                if (i == 0){
                    showCustomToast("请本方驾驶人签字！");
                }else {
                    showCustomToast("请对方驾驶人签字！");
                }
                return;
            }
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id",id);
        // The whole array, including the uploaded signature paths, is sent as one JSON string.
        params.addBodyParameter("dataList",list.toJSONString());
        HttpUtil.post(this, UrlConfig.TRAFFIC_ZRRD4, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                bundle.putBoolean("show",true);
                // The cached user JSON gets trf_state 2 and is saved back before the agreement
                // screen opens.
                JSONObject obj = PreferencesUtil.getInstatnce(Zrrd4Activity.this).getUser(Zrrd4Activity.this);
                obj.put("trf_state",2);
                PreferencesUtil.getInstatnce(Zrrd4Activity.this).saveUser(Zrrd4Activity.this,obj.toJSONString());
                // show=true makes the agreement screen keep its continue button visible.
                startActivity(Zrrd5Activity.class,"事故责任协议书",bundle);
                finish();
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    //倒计时
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each what=1 message shows the remaining seconds, makes the label unclickable,
            // decrements and reschedules itself one second later. From 120 it shows 120s down to
            // 0s; at -1 it restores the clickable resend label and resets time to 120.
            switch (msg.what){
                case 1:
                    if (time < 0){
                        tv_yzm.setTextColor(Color.parseColor("#50a3ef"));
                        tv_yzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        tv_yzm.setClickable(true);
                        tv_yzm.setText("重新获取验证码");
                        time = 120;
                    }else {
                        tv_yzm.setTextColor(Color.parseColor("#a9a9a9"));
                        tv_yzm.setBackgroundResource(R.drawable.grey_stroke_bg);
                        tv_yzm.setClickable(false);
                        tv_yzm.setText(time+"s后重新获取");
                        time--;
                        sendEmptyMessageDelayed(1,1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so none reach the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getYZM(String s){
        // With no phone on the entry, only a toast is shown and no request is made.
        if (StringUtils.isEmpty(s)){
            showCustomToast("无法获取到手机号码！");
        }else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("phone",s);
            HttpUtil.post(this, UrlConfig.USER_YZM, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    // Keeps the raw response of the code request.
                    yzm = result;
                    // Clearing queued messages first keeps a single countdown chain, so the label
                    // steps once per second.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }

    private String yzm;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with extras is handled, whatever the request or result code; the
        // signature bytes are read under the key "sigin".
        if (data!=null){
            Bundle bundle = data.getExtras();
            if (bundle!=null){
                byte[] b = bundle.getByteArray("sigin");
                Bitmap bitmap = BitmapFactory.decodeByteArray(b,0,b.length);
                // The current time in milliseconds plus ".jpg", so each save uses a new name.
                String name = System.currentTimeMillis() + ".jpg";
                File file =saveMyBitmap(bitmap,name);
                // saveMyBitmap returns null only when the file could not be opened; in that case
                // no upload happens.
                if (file != null){
                    upFile(file);
                }
            }
        }
    }

    private void upFile(File file){
        // Size in whole kilobytes by integer division, against a 2048 KB limit. A 2,100,000-byte
        // file gives 2050 and is rejected; 2,097,152 bytes gives exactly 2048 and passes.
        long filesize = file.length()/1024;
        if(filesize>2*1024){
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("fileName",file);
        params.addBodyParameter("isCompress","false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // result is treated as the stored image path. It is prefixed with BASE_IMAGE_URL
                // for display and kept unprefixed in entry 0 or 1 per mPosition, which is what
                // commit checks and sends.
                if (mPosition == 1){
                    ImageUtil.ShowIamge(self, UrlConfig.BASE_IMAGE_URL + result);
                    ((JSONObject)list.get(0)).put("signatureImg",result);
                }else {
                    ImageUtil.ShowIamge(other,UrlConfig.BASE_IMAGE_URL + result);
                    ((JSONObject)list.get(1)).put("signatureImg",result);
                }
            }

            @Override
            public void complete(String s) {

            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under /sdcard/. It returns null only when the
     * stream cannot be opened; flush or close failures are printed and the file is still returned.
     */
    private File saveMyBitmap(Bitmap mBitmap ,String bitName){

        File f = new File("/sdcard/" + bitName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this).inflate(R.layout.list_item_zrrd4, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder vh, int i) {
        MyViewHolder holder = (MyViewHolder) vh;
        JSONObject object = (JSONObject) list.get(i);
        // Entry 0 is titled and coloured blue as the own side; every other index gets the orange
        // other-side styling.
        if (i == 0){
            holder.tv_title.setText("本方驾驶人信息");
            holder.tv_title.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_name.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_car_number.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_tel.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_js_id.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_baoxian_company.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_baoan_number.setTextColor(Color.parseColor("#50a3ef"));
            holder.tv_zeren.setTextColor(Color.parseColor("#50a3ef"));
        }else {
            holder.tv_title.setText("对方驾驶人信息");
            holder.tv_title.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_name.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_car_number.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_tel.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_js_id.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_baoxian_company.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_baoan_number.setTextColor(Color.parseColor("#ff802d"));
            holder.tv_zeren.setTextColor(Color.parseColor("#ff802d"));
        }
        holder.tv_name.setText(object.getString("driverName"));
        holder.tv_car_number.setText(object.getString("licensePlateNumber"));
        holder.tv_tel.setText(object.getString("phone"));
        holder.tv_js_id.setText(object.getString("drivingLicense"));
        holder.tv_baoxian_company.setText(object.getString("insuranceCompanyName"));
        holder.tv_baoan_number.setText(object.getString("insuranceCode"));
        // responsibilityType 1, 2 and 3 map to the full, no and equal responsibility labels; any
        // other value leaves the view's text as it was.
        switch (object.getIntValue("responsibilityType")){
            case 1:
                holder.tv_zeren.setText("全责");
                break;
            case 2:
                holder.tv_zeren.setText("无责");
                break;
            case 3:
                holder.tv_zeren.setText("同责");
                break;
        }
    }

    /**
     * Caches the eight text views of one driver row so binding does no lookups.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_car_number;
        private TextView tv_tel;
        private TextView tv_js_id;
        private TextView tv_baoxian_company;
        private TextView tv_baoan_number;
        private TextView tv_zeren;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_car_number = (TextView) itemView.findViewById(R.id.tv_car_number);
            tv_tel = (TextView) itemView.findViewById(R.id.tv_tel);
            tv_js_id = (TextView) itemView.findViewById(R.id.tv_js_id);
            tv_baoxian_company = (TextView) itemView.findViewById(R.id.tv_baoxian_company);
            tv_baoan_number = (TextView) itemView.findViewById(R.id.tv_baoan_number);
            tv_zeren = (TextView) itemView.findViewById(R.id.tv_zeren);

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
