/*
 * Collects a new patient record on one form and posts it to the server. The fields come from typed
 * input, bottom-sheet pickers, picker activities, lookups by ID number and recognition of a
 * photographed card. Picker results, lookup results and photo results land in shared fields: area
 * and police-station ids, guardianId, cun_id, leader_id, sexType and state. onCommit reads those
 * fields after checking them in a fixed order. clickType records which picker or photo was started
 * last, so onActivityResult and getORC know which fields to fill. An area must be chosen before
 * its police station, and a successful submit opens a dialog that leads to another screen and
 * finishes this one.
 */
package com.dordator.android.spsp.app.activitys.Psychiatry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.text.ParseException;

/**
 * The base photo activity supplies takePic, and the chosen image path comes back through the
 * takeSuccess override below.
 */
@ContentView(R.layout.activity_jingshen_add)
public class JingShenAddActivity extends BaseTackPhotoActivity {


    @ViewInject(R.id.police_name)
    private TextView police_name;

    @ViewInject(R.id.police_tel)
    private TextView police_tel;

    @ViewInject(R.id.paint_name)
    private EditText paint_name;

    @ViewInject(R.id.paint_id_card)
    private EditText paint_id_card;
    @ViewInject(R.id.paint_cun_name)
    private EditText paint_cun_name;

    @ViewInject(R.id.paint_cun_sfz)
    private EditText paint_cun_sfz;

    @ViewInject(R.id.paint_cun_tel)
    private EditText paint_cun_tel;


    @ViewInject(R.id.paint_hj)
    private TextView paint_hj;

    @ViewInject(R.id.paint_jz)
    private TextView paint_jz;
    @ViewInject(R.id.paint_jz_address)
    private TextView paint_jz_address;
    @ViewInject(R.id.paint_hj_address)
    private EditText paint_hj_address;

    @ViewInject(R.id.paint_hj_pcs)
    private TextView paint_hj_pcs;
    @ViewInject(R.id.paint_jz_pcs)
    private TextView paint_jz_pcs;

    @ViewInject(R.id.paint_state)
    private TextView paint_state;

    /**
     * Logged-in user read from preferences in init. realName and phone fill the officer fields,
     * and its id is submitted both as police and as optUser.
     */
    private JSONObject user;
    @ViewInject(R.id.leader_name)
    private TextView leader_name;

    @ViewInject(R.id.leader_tel)
    private TextView leader_tel;
    @Override
    protected void init() {
        user = PreferencesUtil.getInstatnce(this).getUser(this);
        police_name.setText(user.getString("realName"));
        police_tel.setText(user.getString("phone"));


        // When the village cadre ID field loses focus and holds a valid ID, getCunName fills in
        // the cadre's name, phone and cun_id. An empty or invalid ID triggers no lookup, and a
        // ParseException from the check is only printed.
        paint_cun_sfz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    try {
                        String s = paint_cun_sfz.getText().toString().trim();
                        if(!StringUtils.isEmpty(s) && IDCardUtils.isIDCard(s.toString())){
                            getCunName(s.toString());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // When the guardian ID field loses focus, it looks up a user by that ID. The reset below
        // stops an ID typed after an earlier match from keeping the earlier person's id, even when
        // the new lookup finds nothing or throws.
        paint_guardian_idcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    guardianId = "";
                    try{
                        String s = paint_guardian_idcard.getText().toString().trim();
                        if(!StringUtils.isEmpty(s) && IDCardUtils.isIDCard(s.toString().trim())){
                            getUserByID(s.toString().trim());
                        }
                    }catch (Exception ex){
                        LogUtil.e(ex.getMessage().toString());
                    }
                }
            }
        });
    }


    //监护人
    @ViewInject(R.id.paint_guardian)
    private EditText paint_guardian;

    @ViewInject(R.id.paint_guardian_idcard)
    private EditText paint_guardian_idcard;

    /**
     * An empty string means no registered user matched the guardian ID number.
     */
    private String guardianId = "";

    /**
     * Posts the ID number and reads the response as a JSON array. Only the first element is used:
     * its realName, link and id fill the guardian name, the guardian phone and guardianId.
     */
    private void getUserByID(String idNo) {
        EGRequestParams para =new EGRequestParams();
        para.addBodyParameter("idNO",idNo);
        HttpUtil.post(this, UrlConfig.PAINT_GET_USER_BY_IDCARD, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray array = JSON.parseArray(response);
                // An empty result changes nothing. guardianId is cleared before each lookup and
                // is always submitted.
                if(array!=null&&array.size()>0){
                    JSONObject object = (JSONObject) array.get(0);
                    paint_guardian.setText(object.getString("realName"));
                    paint_jh_tel.setText(object.getString("link"));
                    guardianId =object.getString("id");
                }
            }

            // Nothing runs on completion, so a failed lookup leaves the form unchanged.
            @Override
            public void complete(String response) {

            }
        });
    }

    @ViewInject(R.id.paint_relationship)
    private EditText paint_relationship;

    @ViewInject(R.id.paint_jh_tel)
    private EditText paint_jh_tel;


    @ViewInject(R.id.paint_sex)
    private TextView paint_sex;

    //性别选择
    private int sexType = -1;
    /**
     * Kept as a field so the row click listener can dismiss the sheet that opened it.
     */
    private BottomSheetDialog sexmBottomSheetDialog;
    /**
     * Builds a new bottom sheet on each tap, listing the sex word-book entries in one column. A
     * tap on a row writes its name to paint_sex and its integer value to sexType. sexType starts
     * at -1, and onCommit rejects any negative value, so a sex must be picked.
     */
    @Event(R.id.paint_sex)
    private  void onSex(View view){
        sexmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));

        // Final so the delegate can index the same array by row position when binding.
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(JingShenAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                final SexViewHolder holder = (SexViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) arr.get(i);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paint_sex.setText(object.getString("name"));
                        sexType  = object.getIntValue("value");
                        sexmBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        sexmBottomSheetDialog.contentView(v).show();
    }

    /**
     * Patient state value from the dictionary picker. It defaults to 0, and onCommit requires a
     * value above 0, so an entry whose value is 0 or less can't be submitted.
     */
    private int state;


    @Event(R.id.paint_state)
    private void onState(View view){
        // Shows the state picker from the cached dictionary, or downloads the dictionary first
        // when no cache exists.
        LoadData();
    }

    /**
     * Stores the raw dictionary response under key "data" in a private preferences file named by
     * the paint_state string. commit writes it synchronously. Nothing here clears the cache, so
     * once it is saved, LoadData never downloads again.
     */
    public void SaveData(String data){
        SharedPreferences share = getSharedPreferences(getString(R.string.paint_state), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("data",data);
        edit.commit();
    }

    public void LoadData(){
        SharedPreferences share = getSharedPreferences(getString(R.string.paint_state), Context.MODE_PRIVATE);
        String data = share.getString("data","");
        if(StringUtils.isEmpty(data)){
            DownLoadData();
        }else{
            ShowPaintState(data);
        }
    }

    /**
     * Asks the dictionary endpoint for type patientState. On success it caches the response and
     * then opens the picker with it.
     */
    private void DownLoadData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("type","patientState");
        HttpUtil.post(this, UrlConfig.Get_Dictionary, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                SaveData(response);
                ShowPaintState(response);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private BottomSheetDialog statemBottomSheetDialog;
    /**
     * Parses the JSON as an array of entries, each with a name and a value, and shows them in a
     * divided list. A tap sets state to the entry's value, shows its name and dismisses the sheet.
     */
    private void ShowPaintState(String json) {
        statemBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.comm_list, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        final    JSONArray array = JSON.parseArray(json);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,1,false));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(JingShenAddActivity.this).inflate(R.layout.item_paint_state, null, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, int position) {
                final  ViewHolder holder = (ViewHolder) hoderView;
                final JSONObject object = (JSONObject) array.get(position);
                holder.name.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        state = object.getIntValue("value") ;
                        paint_state.setText(object.getString("name"));
                        statemBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        recyclerView.setDataSource(array);

        statemBottomSheetDialog.contentView(v).show();
    }

    private int clickType;//1:户籍地，2:户籍地派出所，3:居住地，4:居住地派出所，5:拍照识别

    /**
     * Empty strings mean nothing has been chosen yet. Each area id, together with its police id,
     * is set in onActivityResult, and the police id is cleared whenever its area changes.
     */
    private String hj_id="";
    private String hj_name="";
    private String hj_police_id = "";
    private String jz_id="";
    private String jz_name="";
    private String jz_police_id="";
    @Event(R.id.paint_hj)
    private void onHj(View view){
        clickType =1;
        startActivityForResult(AreaSelectActivity2.class,"户籍地选择",null);
    }

    @Event(R.id.paint_hj_pcs)
    private void onHjPcs(View view){
        if(StringUtils.isEmpty(hj_id)){
            showCustomToast("请先选择户籍地址");
            return;
        }
        clickType=2;
        Bundle b = new Bundle();
        b.putString("area",hj_id);
        startActivityForResult(PoliceSelectActivity.class,"户籍地派出所选择",b);
    }

    @Event(R.id.paint_jz)
    private void onJz(View view){
        clickType=3;
        startActivityForResult(AreaSelectActivity2.class,"居住地选择",null);
    }

    @Event(R.id.paint_jz_pcs)
    private void onJzPcs(View view){
        if(StringUtils.isEmpty(jz_id)){
            showCustomToast("请选择居住地地址");
            return;
        }
        clickType=4;
        Bundle b = new Bundle();
        b.putString("area",jz_id);
        startActivityForResult(PoliceSelectActivity.class,"居住地派出所选择",b);
    }

    @Event(R.id.leader)
    private void onLeader(View view){
        startActivityForResult(LeaderListActivity.class,"分管领导选择",null);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==1 && data!=null){
            Bundle bundle = data.getExtras();
            if(bundle!=null){
                String type = bundle.getString("type");
                if("area_select".equals(type)){
                    // For an area result, clickType 1 updates the household fields and any other
                    // value updates the residence fields. A new area id replaces the id and name
                    // and clears that area's police station, since the old station belonged to the
                    // old area. Picking the same area again keeps the station.
                    if(clickType==1){
                        if(!hj_id.equals(bundle.getString("area_id"))){
                            hj_id = bundle.getString("area_id");
                            hj_name = bundle.getString("area");
                            paint_hj.setText(ValueUtils.getValue(hj_name));
                            paint_hj_pcs.setText("");
                            hj_police_id="";
                        }
                    }else{
                        if(!jz_id.equals(bundle.getString("area_id"))){
                            jz_id = bundle.getString("area_id") ;
                            jz_name = bundle.getString("area");
                            paint_jz.setText(ValueUtils.getValue(jz_name));
                            paint_jz_pcs.setText("");
                            jz_police_id="";
                        }
                    }
                }else if("police_select".equals(type)){
                    // For a police result, clickType 2 sets the household station and any other
                    // value sets the residence station.
                    if(clickType==2){
                        hj_police_id = bundle.getString("id");
                        paint_hj_pcs.setText(ValueUtils.getValue(bundle.getString("name")));
                    }else{
                        jz_police_id = bundle.getString("id");
                        paint_jz_pcs.setText(ValueUtils.getValue(bundle.getString("name")));
                    }
                }else if("leader".equals(type)){
                    // A leader result fills leader_id and the shown name and phone. onCommit
                    // requires leader_id.
                    leader_id = bundle.getString("id");
                    leader_name.setText(bundle.getString("name"));
                    leader_tel.setText(bundle.getString("tel"));
                }
            }
        }
    }

    /**
     * Village cadre id from getCunName. It stays null until the first lookup, and onCommit sends
     * it as "village" only when it is non-empty.
     */
    private String cun_id;
    /**
     * Posts the cadre's ID number and takes the first match's realName, link and id.
     */
    private void getCunName(String idNo) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("idNO",idNo);
        HttpUtil.post(this, UrlConfig.GET_CUN_MSG, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray arr = JSON.parseArray(response);
                if(arr!=null&&arr.size()>0){
                    JSONObject object = (JSONObject) arr.get(0);
                    paint_cun_name.setText(object.getString("realName"));
                    paint_cun_tel.setText(object.getString("link"));
                    cun_id = object.getString("id");
                }else{
                   // With no match, the name and cun_id are cleared, so an earlier cadre's id is
                   // not submitted with a different ID number.
                   paint_cun_name.setText("");
                   cun_id ="";
                }
            }
            @Override
            public void complete(String response) {
            }
        });
    }

    @Event(R.id.pai1)
    private void onPai1(View view){
        clickType =5;
        takePic();
    }
    @Override
    public void takeSuccess(String s) {
        super.takeSuccess(s);
        File file = new File(s);
        upFile(file);
    }

    private void upFile(File file) {
        // The size is compared in bytes, so any file larger than 2 MB (2,097,152 bytes) is
        // refused.
        if(file.length() > 2L * 1024 * 1024){
            showCustomToast("请上传2M以内的图片！");
            return;
        }
        // Posts the file uncompressed. The success response is passed on as the image URL for
        // getORC.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("fileName",file);
        para.addBodyParameter("isCompress","false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                getORC(response);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Event(R.id.commit)
    private void onCommit(View view){
        String patName = paint_name.getText().toString().trim();
        if(StringUtils.isEmpty(patName)){
            showCustomToast("请输入患者姓名");
            return;
        }
        String idNo = paint_id_card.getText().toString().trim();
        if(StringUtils.isEmpty(idNo)){
            showCustomToast("请输入患者身份证号");
            return;
        }else{
            try {
                // An invalid ID shows a toast. An exception from the check is logged and ends the
                // submit without a toast.
                if (!IDCardUtils.isIDCard(idNo)) {
                    showCustomToast("您输入的患者身份证号码格式不正确");
                    return ;
                }
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage().toString());
                return ;
            }
        }//性别
        if(sexType<0){
            showCustomToast("请选择性别");
            return;
        }//现实状态
        if(state<=0){
            showCustomToast("请选择现实状态");
            return;
        }//户籍地
        if(StringUtils.isEmpty(hj_id)){
            showCustomToast("请选择户籍地");
            return;
        }//户籍详细地址
        String hj_address = paint_hj_address.getText().toString().trim();
        if(StringUtils.isEmpty(hj_address)){
            showCustomToast("请输入户籍地详细地址");
            return;
        }//居住地
        if(StringUtils.isEmpty(jz_id)){
            showCustomToast("请选择居住地");
            return;
        }
        //居住地详细地址
        String jz_address = paint_jz_address.getText().toString().trim();
        if(StringUtils.isEmpty(jz_address)){
            showCustomToast("请输入居住地详细地址");
            return;
        }
        //监护人身份证号
        String guardianIDNo = paint_guardian_idcard.getText().toString().trim();
        if(StringUtils.isEmpty(guardianIDNo)){
            showCustomToast("请输入监护人身份证号码");
            return;
        }else{
            try {
                if (!IDCardUtils.isIDCard(guardianIDNo)) {
                    showCustomToast("监护人身份证号码格式不正确");
                    return ;
                }else if(guardianIDNo.equals(idNo)){
                    showCustomToast("监护人身份证号码不能和患者的相同");
                    return  ;
                }
            } catch (Exception ex) {
                // As with the patient ID, an exception aborts the submit.
                LogUtil.e(ex.getMessage().toString());
                return ;
            }
        }
        //监护人姓名
        String guardian = paint_guardian.getText().toString().trim();
        if(StringUtils.isEmpty(guardian)){
            showCustomToast("请输入法定监护人姓名");
            return;
        }
        //与监护人关系
        String relationship = paint_relationship.getText().toString().trim();
        if(StringUtils.isEmpty(relationship)){
            showCustomToast("请输入关系");
            return;
        }
        String jh_tel = paint_jh_tel.getText().toString().trim();
        if(StringUtils.isEmpty(jh_tel)){
            showCustomToast("请输入监护人电话");
            return;
        }else{
            // The guardian phone passes if it has exactly 11 characters, or if isPhone2 accepts
            // it. For example, a 12-character string passes only when isPhone2 returns true.
            if(jh_tel.length() !=11 && !PhoneUtils.isPhone2(jh_tel)){
                showCustomToast("监护人电话号码格式不正确");
                return;
            }
        }
        //村干部身份证号
        String cunSfz = paint_cun_sfz.getText().toString().trim();
        if(StringUtils.isEmpty(cunSfz)){
            showCustomToast("请输入村干部身份证号码");
            return;
        } else{
            try {
                if(!StringUtils.isEmpty(cunSfz) && !IDCardUtils.isIDCard(cunSfz)){
                    showCustomToast("村干部身份证号格式不正确");
                    return ;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return ;
            }
        }
        //村干部姓名
        String villageName = paint_cun_name.getText().toString().trim();
        if(StringUtils.isEmpty(villageName)){
            showCustomToast("请输入村干部姓名");
            return;
        }
        String villageTel = paint_cun_tel.getText().toString().trim();
        if(StringUtils.isEmpty(villageTel)){
            showCustomToast("请输入村干部手机号码");
            return;
        }else{
            // The cadre phone is checked only by length: any 11-character value passes.
            if(villageTel.length() !=11){
                showCustomToast("村干部手机号码格式不正确");
                return;
            }
        }
        // leader_id is set only by a leader result in onActivityResult.
        if(StringUtils.isEmpty(leader_id)){
            showCustomToast("请选择分管领导");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        //患者姓名
        para.addBodyParameter("patName",patName);
        //身份证号码
        para.addBodyParameter("idNo",idNo);
        //性别
        para.addBodyParameter("sex",sexType+"");
        //现实状态
        para.addBodyParameter("patState",state+"");
        //户籍地
        JSONObject perAreaDetail = new JSONObject();
        // Each area is sent as a JSON string holding its code, picked name and typed detailed
        // address.
        perAreaDetail.put("addressCode",hj_id);
        perAreaDetail.put("addressName",hj_name);
        perAreaDetail.put("addressDetail",hj_address);
        para.addBodyParameter("perAreaDetail",JSON.toJSONString(perAreaDetail));
        //户籍地派出所
        if(!StringUtils.isEmpty(hj_police_id)){
            // The household police station is sent only when one was picked. The residence station
            // below is always sent, even as an empty string.
            para.addBodyParameter("perPolStation",hj_police_id);
        }
        //居住地
        JSONObject liveAreaDetail = new JSONObject();
        liveAreaDetail.put("addressCode",jz_id);
        liveAreaDetail.put("addressName",jz_name);
        liveAreaDetail.put("addressDetail",jz_address);
        para.addBodyParameter("liveAreaDetail",JSON.toJSONString(liveAreaDetail));
        //居住地派出所
        para.addBodyParameter("livePolStation",jz_police_id);
        //监护人身份证
        para.addBodyParameter("guardianIDNo",guardianIDNo);
        //监护人姓名
        para.addBodyParameter("guardian",guardian);
        para.addBodyParameter("guardianId",guardianId);
        //监护人关系
        para.addBodyParameter("relationship",relationship);
        //监护人电话
        para.addBodyParameter("guardianTel",jh_tel);

        if(!StringUtils.isEmpty(cun_id)){
            para.addBodyParameter("village",cun_id);
        }
        para.addBodyParameter("villageName",villageName);
        para.addBodyParameter("villageIDNo",cunSfz);
        para.addBodyParameter("villageTel",villageTel);
        // The logged-in user's id fills both the police and the optUser parameters.
        para.addBodyParameter("police",user.getString("id"));
        para.addBodyParameter("leaderUserId",leader_id);
        para.addBodyParameter("optUser",user.getString("id"));

        // On success the server response goes to showDialog, which reads the new patient's id from
        // it.
        HttpUtil.post(this, UrlConfig.PAINT_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showDialog(response);
            }
            @Override
            public void complete(String response) {
            }
        });
    }

    private String leader_id;
    private void showDialog(String json) {
        // The response must be a JSON object; its patID is the new patient's id, used by both
        // dialog buttons.
        final String paint_id = JSON.parseObject(json).getString("patID");
        AlertDialog show = new AlertDialog.Builder(this).setTitle("添加成功")
                .setMessage("是否需要录入肇事信息")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" opens the patient detail screen for the new id with userType "001"
                        // and then closes the form.
                        dialog.cancel();
                        Bundle bundle = new Bundle();
                        bundle.putString("id",paint_id);
                        bundle.putString("userType","001");
                        startActivity(PaintDetailActivity.class,"患者详情",bundle);
                        finish();
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" opens the follow-up registration screen, passing the id under
                        // "paint_id", and then closes the form.
                        dialog.cancel();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("paint_id",paint_id);
                        startActivity(PaintHuiFangActivity.class,"回访登记",bundle1);
                        finish();
                    }
                }).show();
            // The dialog can't be dismissed from outside, so one of the two buttons, each of which
            // finishes this activity, has to be chosen.
            show.setCancelable(false);
    }

    /**
     * Sends the uploaded image URL and an app id to the recognition endpoint. Only a message
     * status of 2 counts as success. Any other status shows a toast, and a response without
     * "message" does nothing. On success the items of the first card are scanned: "姓名" items give
     * the name and "公民身份号码" items give the ID number. These go to the patient or guardian fields,
     * depending on clickType.
     */
    private void getORC(String url) {
        EGRequestParams para =new EGRequestParams();
        para.addBodyParameter("imgURL",url);
        para.addBodyParameter("appId","YOUR_APP_ID");
        HttpUtil.post(this, UrlConfig.ORC, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
               JSONObject object = JSON.parseObject(response);
                JSONObject message = object.getJSONObject("message");
                if(message!=null){
                    int status = message.getIntValue("status");
                    if(status==2){
                        JSONArray cardsinfo = object.getJSONArray("cardsinfo");
                        if(cardsinfo!=null && !cardsinfo.isEmpty()){
                            JSONArray items = ((JSONObject) cardsinfo.get(0)).getJSONArray("items");
                            if(items!=null){
                                for(int i=0;i<items.size();i++){
                                    JSONObject jb = (JSONObject) items.get(i);
                                    if("姓名".equals(jb.getString("desc"))){
                                        if(clickType==5){
                                            paint_name.setText(jb.getString("content"));
                                        }else if(clickType==6){
                                            paint_guardian.setText(jb.getString("content"));
                                        }
                                    }if("公民身份号码".equals(jb.getString("desc"))){
                                        if(clickType==5){
                                            paint_id_card.setText(jb.getString("content"));
                                        }else if(clickType==6){
                                            paint_guardian_idcard.setText(jb.getString("content"));
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        showCustomToast("识别失败，请重新上传！");
                    }
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Row holder for the sex list, bound to the txtTilte view. Clicks are handled by the listener
     * set on itemView in onBindData, so its own click handlers do nothing.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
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
     * Row holder for the patient state list. As with SexViewHolder, taps are handled in
     * onBindData, and its click methods are left empty.
     */
    private class ViewHolder extends BaseViewHolder {


        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name  = (TextView) itemView.findViewById(R.id.name);
        }
        @Override
        public void onClick(View v) {

        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
