/*
 * Runs a form screen that registers one child record and posts it to the server. Free-text fields
 * are read straight from their views. Coded choices come from bottom-sheet lists: sex uses a local
 * word book, and the other lists are fetched from a dictionary endpoint on first use and then
 * cached. The home area, police station, police officer, station chief and village cadre are
 * picked in other activities, whose results arrive in onActivityResult. Picking a new area or a
 * new station clears every choice that depends on it. Guardians live in a JSONArray shown as an
 * editable list, and commit validates everything in a fixed order before one POST.
 */
package com.dordator.android.spsp.app.activitys.ChildrenLoveCircle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.PoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.Calendar;

/**
 * 儿童爱心圈
 */
@ContentView(R.layout.activity_child_add)
public class ChildAddActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.child_name)
    private EditText child_name;
    @ViewInject(R.id.child_sfz)
    private TextView child_sfz;
    @ViewInject(R.id.child_sex)
    private TextView child_sex;
    /**
     * Stays -1 until a sex is picked; commit rejects any negative value, so -1 means "not chosen".
     */
    private int sexType=-1;
    @ViewInject(R.id.child_born_date)
    private TextView child_born_date;
    @ViewInject(R.id.child_canji_num)
    private EditText child_canji_num;
    @ViewInject(R.id.child_family_qk)
    private TextView child_family_qk;
    /**
     * The "value" of the chosen dictionary item. This field and the other int codes below start at
     * 0, and commit treats 0 as "not chosen".
     */
    private int familySitustion;
    @ViewInject(R.id.child_stay_type)
    private TextView child_stay_type;
    private int stayType;
    @ViewInject(R.id.child_shiji_qk)
    private TextView child_shiji_qk;
    private int custodySitustion;
    @ViewInject(R.id.guardian_shiji_pg)
    private TextView guardian_shiji_pg;
    private int custodyAssess;
    @ViewInject(R.id.study_qk)
    private TextView study_qk;
    private int study;
    @ViewInject(R.id.residence)
    private TextView residence;
    private int household;
    @ViewInject(R.id.health_qk)
    private TextView health_qk;
    private int health;
    @ViewInject(R.id.js_qk)
    private TextView js_qk;
    private int boarder;
    @ViewInject(R.id.money_from)
    private TextView money_from;
    private int finance;
    @ViewInject(R.id.child_address_area)
    private TextView child_address_area;
    @ViewInject(R.id.child_address_detail)
    private TextView child_address_detail;
    @ViewInject(R.id.father_name)
    private EditText father_name;
    @ViewInject(R.id.father_sfz)
    private EditText father_sfz;
    @ViewInject(R.id.father_tel)
    private EditText father_tel;
    @ViewInject(R.id.mother_name)
    private EditText mother_name;
    @ViewInject(R.id.mother_sfz)
    private EditText mother_sfz;
    @ViewInject(R.id.mother_tel)
    private EditText mother_tel;
    @ViewInject(R.id.pcs)
    private TextView pcs;
    @ViewInject(R.id.cun_name)
    private TextView cun_name;
    @ViewInject(R.id.cun_sfz)
    private TextView cun_sfz;
    @ViewInject(R.id.police_name)
    private TextView police_name;
    @ViewInject(R.id.sz_name)
    private TextView sz_name;
    @ViewInject(R.id.police_num)
    private TextView police_num;
    @ViewInject(R.id.sz_num)
    private TextView sz_num;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Guardian rows backing the list. Each element is a JSONObject whose "guardianName" and
     * "guardianTel" keys are kept current by text watchers, so commit can send the array as-is.
     */
    JSONArray array;
    /**
     * Cached dictionary lists, one per coded field. Each is null until getDic succeeds for its
     * type; an empty result is fetched again on the next tap.
     */
    JSONArray familyArray;
    JSONArray stayTypeArray;
    JSONArray shijiQkArray;
    JSONArray shijiPgArray;
    JSONArray studyArray;
    JSONArray residenceArray;
    JSONArray healthArray;
    JSONArray jsArray;
    JSONArray moneyFromArray;
    /**
     * Says whether the open PcszListActivity was launched for the station chief (true) or for a
     * police officer (false). It is null until either list has been opened, and it is saved across
     * recreation so the "pcs" result lands in the right fields.
     */
    private Boolean isSz;
    /**
     * Holds the most recently built sheet, so an item click dismisses the sheet that is showing.
     */
    private BottomSheetDialog bottomSheetDialog;



    @Override
    protected void init() {
        // Starts with one empty guardian so the list always has a row; the delete handler refuses
        // to remove the last one.
        array=new JSONArray();
        JSONObject object=new JSONObject();
        array.add(object);
        // A span count of 1 gives a single-column list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
    }

    //保存
    @Event(R.id.btn_commit)
    private void onCommit(View view){
        commit();
    }
    @Event(R.id.guardian_add)
    private void onGuardianAdd(View view){
        // Appends a blank guardian and resets the data source so the new row is drawn.
        JSONObject object=new JSONObject();
        array.add(object);
        recyclerView.setDataSource(array);
    }
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_child_guardian, null, false);
        return new GuardianViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, int position) {
        GuardianViewHolder holder=(GuardianViewHolder) hoderView;
        JSONObject object= (JSONObject) array.get(position);
        // Detaches the watchers left from this holder's previous row before calling setText.
        // Otherwise, on a recycled holder, setText would fire the old watchers and copy this row's
        // text into the previous row's object.
        holder.guardian_name.removeTextChangedListener(holder.nameWatcher);
        holder.guardian_tel.removeTextChangedListener(holder.telWatcher);
        // New rows have no keys yet, so getString returns null for them.
        holder.guardian_name.setText(object.getString("guardianName"));
        holder.guardian_tel.setText(object.getString("guardianTel"));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the rule that at least one guardian always exists.
                if(array.size()==1){
                    showCustomToast("最少有一个监护人");
                    return;
                }
                // Removes the row at the position captured when this holder was bound, then resets
                // the data source so the list redraws.
                array.remove(position);
                recyclerView.setDataSource(array);
            }
        });
        // Writes every edit into the object captured for this row, so the array always mirrors
        // what is typed.
        holder.nameWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("guardianName",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.guardian_name.addTextChangedListener(holder.nameWatcher);
        holder.telWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                object.put("guardianTel",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.guardian_tel.addTextChangedListener(holder.telWatcher);
    }

    /**
     * Besides the views, it keeps the two watchers so the next bind can detach them.
     */
    private class GuardianViewHolder extends BaseViewHolder {
        private EditText guardian_name;
        private EditText guardian_tel;
        private ImageView delete;
        private TextWatcher nameWatcher;
        private TextWatcher telWatcher;

        public GuardianViewHolder(View itemView) {
            super(itemView);
            guardian_name=(EditText)itemView.findViewById(R.id.guardian_name);
            guardian_tel=(EditText)itemView.findViewById(R.id.guardian_tel);
            delete=(ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    //出生日期
    private Dialog dialog1 = null;
    /**
     * Captured once when the activity is created; the date picker always opens on that day.
     */
    private Calendar calendar= Calendar.getInstance();
    @Event(R.id.child_date_select)
    private void onDate(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int dayOfMonth) {
                String sMonth="";
                // DatePicker months are zero-based, so month<9 covers displayed months 1 to 9,
                // which get a leading zero. For example, year 2015, month 8, day 5 becomes
                // "2015-09-05", and month 9 becomes "10".
                if(month<9){
                    sMonth="0"+(month+1);
                }else{
                    sMonth=""+(month+1);
                }
                String sDay="";
                if(dayOfMonth<10){
                    sDay="0"+dayOfMonth;
                }else{
                    sDay=""+dayOfMonth;
                }
                child_born_date.setText(year+"-"+sMonth+"-"+sDay);

            }
        };

        dialog1= new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog1.show();

    }
    //家庭住址
    private String areaName;
    /**
     * Starts as an empty string rather than null, because onActivityResult calls areaCode.equals
     * on it.
     */
    private String areaCode="";
    @Event(R.id.child_address_area_layout)
    private void onAddressArea(View view){
        startActivityForResult(AreaSelectActivity2.class,"区域选择",null);
    }
    /**
     * IDs of the chosen station chief, police station, police officer and village cadre. An empty
     * string means not chosen, and commit requires all four.
     */
    private String officerRefId="";
    private String orgId="";
    private String policeRefId="";
    private String villageRefId="";
    //选择性别
    @Event(R.id.sex_layout)
    private void onSex(View view){
        // The sex list comes from the local word book, so no request is made.
        BottomView("sex",WordBookFactory.SexBookInstanse().getBookArray());
    }
//    家庭情况
    @Event(R.id.family_layout)
    private void onFamilyQk(View view){
        // Shows the cached list when it has items; otherwise getDic fetches it and opens the sheet
        // itself on success. The other coded-field handlers below follow the same pattern.
        if(familyArray!=null&&familyArray.size()!=0){
            BottomView("familySitustion", familyArray);
        }else{
            getDic("familySitustion");
        }

    }
//    留守类别
    @Event(R.id.stay_type_layout)
    private void onStayType(View view){
        if(stayTypeArray!=null&&stayTypeArray.size()!=0){
            BottomView("stayType", stayTypeArray);
        }else{
            getDic("stayType");
        }

    }
//    实际监护情况
    @Event(R.id.shiji_qk_layout)
    private void onShijiQk(View view){
        if(shijiQkArray!=null&&shijiQkArray.size()!=0){
            BottomView("custodySitustion", shijiQkArray);
        }else{
            getDic("custodySitustion");
        }

    }
//    实际监护情况评估
    @Event(R.id.shiji_pg_layout)
    private void onShijiPg(View view){
        if(shijiPgArray!=null&&shijiPgArray.size()!=0){
            BottomView("custodyAssess", shijiPgArray);
        }else{
            getDic("custodyAssess");
        }

    }
    //    就学情况
    @Event(R.id.study_layout)
    private void onStudy(View view){
        if(studyArray!=null&&studyArray.size()!=0){
            BottomView("study", studyArray);
        }else{
            getDic("study");
        }

    }
//    户籍情况
    @Event(R.id.residence_layout)
    private void onResidence(View view){
        if(residenceArray!=null&&residenceArray.size()!=0){
            BottomView("household", residenceArray);
        }else{
            getDic("household");
        }

    }
    //    健康状况
    @Event(R.id.health_layout)
    private void onHealth(View view){
        if(healthArray!=null&&healthArray.size()!=0){
            BottomView("health", healthArray);
        }else{
            getDic("health");
        }

    }
    //    寄宿情况
    @Event(R.id.js_layout)
    private void onJsKq(View view){
        if(jsArray!=null&&jsArray.size()!=0){
            BottomView("boarder", jsArray);
        }else{
            getDic("boarder");
        }

    }
    //    经济来源
    @Event(R.id.money_from_layout)
    private void onMoneyFrom(View view){
        if(moneyFromArray!=null&&moneyFromArray.size()!=0){
            BottomView("finance", moneyFromArray);
        }else{
            getDic("finance");
        }

    }
    //村干部选择
    @Event(R.id.cun_select)
    private void onCun(View view){
        // The cadre list is filtered by both area and station, so both must already be chosen.
        if(StringUtils.isEmpty(areaCode)){
             showCustomToast("请先选择住址区域");
        }else{

            if (StringUtils.isEmpty(orgId)){
                    showCustomToast("请先选择派出所");
            }else{
                    Bundle bundle=new Bundle();
                    bundle.putString("areaId",areaCode);
                    bundle.putString("orgId",orgId);
                startActivityForResult(ChildCunListActivity.class,"村干部列表",bundle);
            }
        }
    }
    //民警选择
    @Event(R.id.police_select)
    private void onPolice(View view){
        if (StringUtils.isEmpty(orgId)){
                showCustomToast("请先选择派出所");
        }else{

            // Set before launching so the "pcs" result is routed to the police-officer fields.
            isSz=false;
            Bundle bundle=new Bundle();
            bundle.putString("orgId",orgId);
            startActivityForResult(PcszListActivity.class,"民警列表",bundle);
        }

    }
    //所长选择
    @Event(R.id.sz_select)
    private void onSz(View view){
        if (StringUtils.isEmpty(orgId)){
            showCustomToast("请先选择派出所");
           }else{
            // Set before launching so the "pcs" result is routed to the station-chief fields.
            isSz=true;
            Bundle bundle=new Bundle();
            bundle.putString("orgId",orgId);
            startActivityForResult(PcszListActivity.class,"所长列表",bundle);
        }

    }

    /**
     * Sends type as the dictionary key and parses the response as an array. The same type string
     * picks the cache field and is passed to BottomView, whose switch must use identical case
     * labels.
     */
    private void getDic(final String type){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("type",type);
        HttpUtil.post(this, UrlConfig.Get_Dictionary, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                switch (type){
                    case "familySitustion":
                        familyArray= JSON.parseArray(str);
                        BottomView(type,familyArray);
                        break;
                    case "stayType":
                        stayTypeArray=JSON.parseArray(str);
                        BottomView(type,stayTypeArray);
                        break;
                    case "custodySitustion":
                        shijiQkArray=JSON.parseArray(str);
                        BottomView(type,shijiQkArray);
                        break;
                    case "custodyAssess":
                        shijiPgArray=JSON.parseArray(str);
                        BottomView(type,shijiPgArray);
                        break;
                    case "study":
                        studyArray=JSON.parseArray(str);
                        BottomView(type,studyArray);
                        break;
                    case "household":
                        residenceArray=JSON.parseArray(str);
                        BottomView(type,residenceArray);
                        break;
                    case "health":
                        healthArray=JSON.parseArray(str);
                        BottomView(type,healthArray);
                        break;
                    case "boarder":
                        jsArray=JSON.parseArray(str);
                        BottomView(type,jsArray);
                        break;
                    case "finance":
                        moneyFromArray=JSON.parseArray(str);
                        BottomView(type,moneyFromArray);
                        break;
                }
            }

            @Override
            public void complete(String str) {

            }

        });
    }
    /**
     * Builds a new sheet on every call, using the same item layout for every list. Each item shows
     * its "name", and a click stores its "value" into the field chosen by type.
     */
    private  void BottomView(final String type, final JSONArray jsonArray){
        bottomSheetDialog = new BottomSheetDialog(this,R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView=(RecyclerView)v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));
        recyclerView.setDataSource(jsonArray);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ChildAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                SexViewHolder holder=(SexViewHolder)baseViewHolder;
                // Items are read as objects with "name" and "value". getIntValue yields 0 when
                // "value" is missing, which commit would treat as not chosen.
                final JSONObject object= (JSONObject) jsonArray.get(i);
                holder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type){
                            case"sex":
                                child_sex.setText(object.getString("name"));
                                sexType=object.getIntValue("value");
                                break;
                            case "familySitustion":
                                familySitustion=object.getIntValue("value");
                                child_family_qk.setText(object.getString("name"));
                                break;
                            case"stayType":
                                stayType=object.getIntValue("value");
                                child_stay_type.setText(object.getString("name"));
                                break;
                            case"custodySitustion":
                                custodySitustion=object.getIntValue("value");
                                child_shiji_qk.setText(object.getString("name"));
                                break;
                            case"custodyAssess":
                                custodyAssess=object.getIntValue("value");
                                guardian_shiji_pg.setText(object.getString("name"));
                                break;
                            case"study":
                                study=object.getIntValue("value");
                                study_qk.setText(object.getString("name"));
                                break;
                            case"household":
                                household=object.getIntValue("value");
                                residence.setText(object.getString("name"));
                                break;
                            case"health":
                                health=object.getIntValue("value");
                                health_qk.setText(object.getString("name"));
                                break;
                            case"boarder":
                                boarder=object.getIntValue("value");
                                js_qk.setText(object.getString("name"));
                                break;
                            case"finance":
                                finance=object.getIntValue("value");
                                money_from.setText(object.getString("name"));
                                break;
                        }

                        // The sheet closes after any item click, including a type with no matching
                        // case.
                        bottomSheetDialog.dismiss();
                    }
                });
            }
        });
        bottomSheetDialog.contentView(v)
                .show();
    }
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;
        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle=(TextView)itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View v) {
              
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    //派出所
     @Event(R.id.pcs_layout)
    private void onPcs(View view){
         // Stations are listed per area, so the area must be chosen first; it is passed under the
         // key "area".
         if(StringUtils.isEmpty(areaCode)){

             showCustomToast("选择家庭住址");
         }else{
             Bundle bundle=new Bundle();
             bundle.putString("area",areaCode);
             startActivityForResult(PoliceSelectActivity.class,"派出所选择",bundle);

         }



     }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Boolean is Serializable, so a null isSz is stored as null too.
        outState.putSerializable("isSz", isSz);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSz = (Boolean) savedInstanceState.getSerializable("isSz");
    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Only successful results that carry extras are handled. The "type" extra tells which
         // picker returned.
         if(resultCode==RESULT_OK){
                if(data!=null){
                    Bundle bundle=data.getExtras();
                    if(bundle!=null){
                        String type=bundle.getString("type");
                          switch(type){
                              case "area_select":
                                  // Dependent choices are reset only when the area actually
                                  // changes, so picking the same area again keeps the station,
                                  // officer, chief and cadre.
                                  if(!areaCode.equals(bundle.getString("area_id"))){
                                      areaCode=bundle.getString("area_id");
                                      areaName=bundle.getString("area");
                                      child_address_area.setText(areaName);
                                      //区域变动派出所管辖机构 党支部 等都要清空
                                          pcs.setText("");
                                          orgId="";
                                        cun_name.setText("");
                                        cun_sfz.setText("");
                                        villageRefId="";
                                          police_name.setText("");
                                          police_num.setText("");
                                          policeRefId="";
                                          officerRefId="";
                                          sz_name.setText("");
                                          sz_num.setText("");
                                  }

                                  break;
                              case "pcs":
                                  // 民警或所长选择结果
                                  if(Boolean.TRUE.equals(isSz)){
                                      sz_name.setText(bundle.getString("name"));
                                      sz_num.setText(bundle.getString("policeno"));
                                      officerRefId=bundle.getString("id");
                                  }else{
                                      police_name.setText(bundle.getString("name"));
                                      police_num.setText(bundle.getString("policeno"));
                                      policeRefId=bundle.getString("id");
                                  }
                                  break;
                              case "cun":
                                  cun_name.setText(bundle.getString("name"));
                                  cun_sfz.setText(bundle.getString("tel"));
                                    villageRefId=bundle.getString("id");
                                  break;
                              case "police_select":
                                  // A different station makes the cadre, officer and chief picked
                                  // under the old one invalid, so they are cleared. Picking the
                                  // same station again keeps them.
                                  if(!orgId.equals(bundle.getString("id"))){
                                      pcs.setText(bundle.getString("name"));
                                      orgId=bundle.getString("id");
                                      cun_name.setText("");
                                      cun_sfz.setText("");
                                      villageRefId="";
                                      police_name.setText("");
                                      police_num.setText("");
                                      policeRefId="";
                                      officerRefId="";
                                      sz_name.setText("");
                                      sz_num.setText("");
                                  }
                                  break;
                          }

                    }
                }
                   
         }

    }

    /**
     * Stops at the first failing check and shows a toast for it. Guardian rows are checked after
     * the custody situation and before the custody assessment. Parent names and ID numbers are
     * never checked.
     */
    private void commit(){
        String name=child_name.getText().toString().trim();
        if(StringUtils.isEmpty(name)){
            showCustomToast("请输入姓名");
            return;
        }
        String idCard=child_sfz.getText().toString().trim();
        if(StringUtils.isEmpty(idCard)){
            showCustomToast("请输入身份证号");
            return;
        }
        if(sexType<0){
            showCustomToast("请选择性别");
            return;
        }
        String birthday=child_born_date.getText().toString().trim();
        if(StringUtils.isEmpty(birthday)){
            showCustomToast("请选择出生日期");
            return;
        }
        String disabilityId=child_canji_num.getText().toString().trim();
        // The disability number is optional, but when present it must be exactly 20 characters;
        // for example, 18 characters is rejected.
        if(!StringUtils.isEmpty(disabilityId)&&disabilityId.length()!=20){
            showCustomToast("残疾证号格式不正确");
            return;
        }
        if(familySitustion==0){
            showCustomToast("请选择家庭情况");
            return;
        }
        if(stayType==0){
            showCustomToast("请选择留守类别");
            return;
        }
        if(custodySitustion==0){
            showCustomToast("请选择实际监护情况");
            return;
        }
        if(!checkList()){
            return;
        }
        if(custodyAssess==0){
            showCustomToast("请选择实际监护情况评估");
            return;
        }
        if(study==0){
            showCustomToast("请选择就学情况");
            return;
        }
        if(household==0){
            showCustomToast("请选择户籍情况");
            return;
        }
        if(health==0){
            showCustomToast("请选择健康状况");
            return;
        }
        if(boarder==0){
            showCustomToast("请选择义务教育在校生寄宿情况");
            return;
        }
        if(finance==0){
            showCustomToast("请选择经济来源");
            return;
        }
        String fatherName=father_name.getText().toString().trim();
        String fatherIdCard=father_sfz.getText().toString().trim();
        String fatherTel=father_tel.getText().toString().trim();
        // A parent's phone may be blank; a non-blank one must pass PhoneUtils.isPhone2.
        if((!StringUtils.isEmpty(fatherTel))&&(!PhoneUtils.isPhone2(fatherTel))){
            showCustomToast("父亲手机号码格式不正确");
            return;
        }
        String motherName=mother_name.getText().toString().trim();
        String motherIdCard=mother_sfz.getText().toString().trim();
        String motherTel=mother_tel.getText().toString().trim();
        if((!StringUtils.isEmpty(motherTel))&&(!PhoneUtils.isPhone2(motherTel))){
            showCustomToast("母亲手机号格式不正确");
            return;
        }
        if(StringUtils.isEmpty(areaCode)){
            showCustomToast("请选择家庭住址区域");
            return;
        }
        String addressDetail=child_address_detail.getText().toString().trim();
        if(StringUtils.isEmpty(addressDetail)){
            showCustomToast("请输入家庭详细地址");
            return;
        }
        if(StringUtils.isEmpty(orgId)){
            showCustomToast("请选择派出所");
            return;
        }
        String villageName=cun_name.getText().toString().trim();
        String villageTel=cun_sfz.getText().toString().trim();
        // The cadre choice is checked through its ID, not through the text shown.
        if(StringUtils.isEmpty(villageRefId)){
            showCustomToast("请选择村干部");
            return;
        }
        String policeName=police_name.getText().toString().trim();
        String policeNumber=police_num.getText().toString().trim();
        if(StringUtils.isEmpty(policeRefId)){
            showCustomToast("请选择民警");
            return;
        }
        if(StringUtils.isEmpty(officerRefId)){
            showCustomToast("请选择所长");
            return;
        }
           // Numeric codes are sent as decimal strings; for example, sexType 1 becomes "1".
           EGRequestParams para=new EGRequestParams();
          para.addBodyParameter("name",name);
          para.addBodyParameter("idCard",idCard);
          para.addBodyParameter("gender",sexType+"");
          para.addBodyParameter("birthday",birthday);
          para.addBodyParameter("addressCode",areaCode);
          para.addBodyParameter("addressName",areaName);
          para.addBodyParameter("addressDetail",addressDetail);
          para.addBodyParameter("disabilityId",disabilityId);

          para.addBodyParameter("familySitustion",familySitustion+"");
          para.addBodyParameter("stayType",stayType+"");
          para.addBodyParameter("custodySitustion",custodySitustion+"");
          para.addBodyParameter("custodyAssess",custodyAssess+"");
          para.addBodyParameter("study",study+"");
          para.addBodyParameter("household",household+"");
          para.addBodyParameter("health",health+"");
          para.addBodyParameter("boarder",boarder+"");
          para.addBodyParameter("finance",finance+"");

          para.addBodyParameter("fatherName",fatherName);
          para.addBodyParameter("fatherTel",fatherTel);
          para.addBodyParameter("fatherIdCard",fatherIdCard);
          para.addBodyParameter("motherName",motherName);
          para.addBodyParameter("motherTel",motherTel);
          para.addBodyParameter("motherIdCard",motherIdCard);

          para.addBodyParameter("policeNumber",policeNumber);
          para.addBodyParameter("policeName",policeName);
           para.addBodyParameter("policeRefId",policeRefId);
          para.addBodyParameter("orgId",orgId);
          // The chief's name and number are read straight from the views that the "pcs" result
          // filled.
          para.addBodyParameter("officerName",sz_name.getText().toString());
          para.addBodyParameter("officerNumber",sz_num.getText().toString());
          para.addBodyParameter("officerRefId",officerRefId);
          para.addBodyParameter("villageName",villageName);
          para.addBodyParameter("villageTel",villageTel);
          para.addBodyParameter("villageRefId",villageRefId);
          // Sends all guardians as one JSON text, for example
          // [{"guardianName":"..","guardianTel":".."}].
          para.addBodyParameter("guardian",array.toJSONString());
        HttpUtil.post(this, UrlConfig.CHILD_ADD, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Closes the screen only on success; complete does nothing.
                showCustomToast("添加成功");
                finish();


            }

            @Override
            public void complete(String str) {

            }

        });
    }

    /**
     * Checks rows in order and stops at the first bad one, naming it by 1-based number, so index 1
     * is reported as item 2. An empty phone is reported before its format is tested.
     */
    private Boolean checkList(){
        Boolean b=true;
        for(int i = 0;i<array.size();i++){
            JSONObject jo= (JSONObject) array.get(i);
            if(StringUtils.isEmpty(jo.getString("guardianName"))){
                showCustomToast("请输入第"+(i+1)+"项的监护人姓名");
                b=false;
                break;
            }
            if(StringUtils.isEmpty(jo.getString("guardianTel"))){
                showCustomToast("请输入第"+(i+1)+"项的监护人联系电话");
                b=false;
                break;
            }
            if(!PhoneUtils.isPhone2(jo.getString("guardianTel"))){
                b=false;
                showCustomToast("第"+(i+1)+"项的监护人联系电话格式不正确");
                break;
            }
        }
        return  b;
    }
}
