/*
 * Runs a form screen for creating or editing one lessor record together with a variable list of
 * tenant cards, then posts it to the server. Startup reads an "id" extra: with an id it loads the
 * record and fills the fields and cards, and without one it adds a single blank card and fetches
 * grid-area options, picking that option itself when it is the only one. The house area comes back
 * through onActivityResult, and the grid area comes back as a RefreshSender message to update,
 * which indexes into the options list kept from the last fetch. save validates the fields in a
 * fixed order, builds the lessor JSON and the tenant array from the cards, and closes the screen
 * once the post succeeds. vlist, ll_contain and mindex together track the cards, and the area
 * fields are shared by the loading, choosing and saving paths.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Psychiatry.AreaSelectActivity2;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_wang_fang_adddetail)
public class WangGeFangAddDetailActivity extends BaseAppActivity implements Observer{

    @ViewInject(R.id.tv_adress_area)
    private TextView tv_adress_area;

    @ViewInject(R.id.rl_adress_area)
    private RelativeLayout rl_adress_area;

    @ViewInject(R.id.tv_area)
    private TextView tv_area;

    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;

    @ViewInject(R.id.et_name)
    private EditText et_name;

    @ViewInject(R.id.et_cardNum)
    private EditText et_cardNum;

    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.tv_add)
    private TextView tv_add;

    @ViewInject(R.id.ll_contain)
    private LinearLayout ll_contain;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    /**
     * House area name and code, set either by the area-select result or by a loaded record;
     * getAddressStr builds nothing while sArea is empty.
     */
    private String sArea;
    /**
     * A non-empty value puts the screen in edit mode: the record is loaded at start, and ids are
     * added to the lessor and tenant JSON on save.
     */
    private String saveId;

    /**
     * Number the next added card receives; 1 marks the first card, which gets no delete button,
     * and after each add it equals vlist.size()+1.
     */
    int mindex=1;
    /**
     * Kept in the same order as the cards in ll_contain; each card's delete tag holds its 1-based
     * position in this list.
     */
    List<ViewModel> vlist=new ArrayList<>();
    JSONArray jlist=new JSONArray();

   private String areaId;
    private String areaName;
    private String areaCode;
    /**
     * JSON text of the chosen grid-area entry; save checks it before anything else.
     */
    private String gridAddress;
    private String lessorName;
    private String lessorIdNo;
    private String mobile;
    private String addressStr;
    private String lendTime;
    /**
     * Set from the chooser's message in update.
     */
    private int chooseIndex;
    private int chooseType;


    /**
     * Options from the most recent getChooseData response; update looks up the chosen index here,
     * so a choice only applies to the list that was last fetched.
     */
    private JSONArray listStr=new JSONArray();
    @Override
    protected void init() {
        initView();
        initEvent();
    }

    private Dialog dialog1;//出租日期对话框
    /**
     * Created once with the activity, so the picker opens on that day rather than on the date
     * picked before.
     */
    private Calendar calendar = Calendar.getInstance();//出租日期日历对象

    private void initEvent() {
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a blank tenant card numbered with the current mindex.
                addCard(mindex,null);
            }
        });
        rl_adress_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is handled in onActivityResult when it carries request code 1 and type
                // "area_select".
                startActivityForResult(AreaSelectActivity2.class, "地区选择", null);
            }
        });
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCheck false means any non-empty option list opens the chooser, even when it
                // holds a single entry.
                getChooseData(UrlConfig.tfGridThing_gridType,"addressName",2,false);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener createListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        //监听到日历选择结果的话就到时间编辑框里回显内容
                        String sMonth="";
                        String sDay="";
                        if (month<9)
                            sMonth="0"+(month+1);
                        else
                            sMonth=""+(month+1);

                        if (dayOfMonth<10)
                            sDay="0"+dayOfMonth;
                        else
                            sDay=""+dayOfMonth;

                        tv_time.setText(year+"-"+sMonth+"-"+sDay);
                        // The dark colour marks a filled field and sets it apart from the
                        // placeholder text.
                        tv_time.setTextColor(0xff333333);

                    }

                };
                dialog1 = new DatePickerDialog(WangGeFangAddDetailActivity.this, createListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.show();

            }
        });
    }

    /**
     * Checks run in order and the first failure shows a toast and stops, so only one message
     * appears per tap; nothing is sent until every lessor field and every tenant card passes.
     */
    private void save() {
        EGRequestParams para=new EGRequestParams();
         lessorName= et_name.getText().toString().trim();
         lessorIdNo=et_cardNum.getText().toString().trim();
         mobile= et_tel.getText().toString().trim();
         lendTime=tv_time.getText().toString().trim();
         String addressDetail=et_address.getText().toString().trim();
         // Returns null when no house area was chosen, which is what the area check below catches.
         addressStr=getAddressStr(addressDetail,sArea,areaId);

        if(TextUtils.isEmpty(gridAddress)){
            showCustomToast("所在社区不能为空");
        }else if(TextUtils.isEmpty(lessorName)){
            showCustomToast("姓名不能为空");
        }else if(TextUtils.isEmpty(lessorIdNo)){
            showCustomToast("身份证号不能为空");
        }else {
            // A ParseException from the ID check is only printed, and the number is then treated
            // as valid.
            try {
                if(!IDCardUtils.isIDCard(lessorIdNo)){
                    showCustomToast("出租方身份证号格式不正确");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(addressStr)){
                showCustomToast("请选择地区");
            }else if(StringUtils.isEmpty(addressDetail)){
                showCustomToast("请输入房屋地址");
            }else if(addressDetail.length()>80){
                showCustomToast("请输入80字以内的房屋地址");
            }else if(EmojiUtils.containsEmoji(addressDetail)){
                showCustomToast("房屋地址不能输入表情");
            }else if(TextUtils.isEmpty(mobile)){
                showCustomToast("手机号码不能为空");
            }else if(!PhoneUtils.isMobileNO(mobile)){
                showCustomToast("手机号码格式不正确");
            }else if(TextUtils.isEmpty(lendTime)||"请选择".equals(lendTime)){
                showCustomToast("出租时间不能为空");
            }else {
                JSONObject o=new JSONObject();
                o.put("gridAddress",gridAddress);
                o.put("lessorIdNo",lessorIdNo);
                o.put("lessorName",lessorName);
                o.put("lessorMobile",mobile);
                o.put("address",addressStr);
                o.put("lendTime",lendTime);
                // Name and code of the grid-area choice, from the option list or from a loaded
                // record.
                o.put("gridAddressName",areaName);
                o.put("gridAddressCode",areaCode);
                // The id is sent only when editing.
                if(!TextUtils.isEmpty(saveId)){
                    o.put("id",saveId);
                }
                // null means a tenant card failed and its toast has already been shown, so no
                // request is posted.
                JSONArray jlist= getUpArrList();

                if(jlist!=null) {
                    para.addBodyParameter("lessor",o.toJSONString());
                    para.addBodyParameter("tenantry", jlist.toJSONString());
                    para.addBodyParameter("category","1");
                    HttpUtil.post(this, UrlConfig.tfgridlessor_save, para, new HttpUtil.Ok() {
                        @Override
                        public void success(String str) {
                            showCustomToast("操作成功");
                            // The screen closes only on success; on failure the form stays filled
                            // in.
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

    /**
     * Returns null when sAddress is empty, otherwise JSON with the detail, code and name; an empty
     * detail still produces JSON here, and save rejects it separately.
     */
    private String getAddressStr(String addressDetail,String sAddress,String areaId){
        String addressStr=null;

        if(TextUtils.isEmpty(sAddress)) {

        }else {
            JSONObject o=new JSONObject();
            o.put("addressDetail",addressDetail);
            o.put("addressCode",areaId);
            o.put("addressName",sAddress);
            addressStr=o.toString();
        }
        return addressStr;
    }

    private void initView() {
        RefreshSender.getInstances().addObserver(this);
        // A missing or empty id means a new record.
        saveId=getIntent().getExtras().getString("id");
        if(!TextUtils.isEmpty(saveId)){
            getDetail();
        }else {
            // For a new record, one blank card with index 1 (no delete button), then the options
            // fetch with isCheck true so a single option is chosen without opening the chooser.
            addCard(mindex,null);
            getChooseData(UrlConfig.tfGridThing_gridType,"addressName",2,true);
        }


    }

    /**
     * Posts the id and hands the parsed response body to updateView, which fills the whole form.
     */
    private void getDetail(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("id",saveId);
        HttpUtil.post(this, UrlConfig.tfgridlessor_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject o= JSON.parseObject(str);
                updateView(o);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Expects a "tfGridlessor" object and a "list" array of tenants; lendTime has to be numeric
     * text or Long.parseLong throws.
     */
    private void updateView(JSONObject jsonObject){
        JSONObject object=jsonObject.getJSONObject("tfGridlessor");

         lessorName= object.getString("lessorName");
         lessorIdNo=object.getString("lessorIdNo");
        mobile= object.getString("lessorMobile");
        lendTime=object.getString("lendTime");
        gridAddress=object.getString("gridAddress");
        // Parsed before gridAddress is replaced below; when it does not parse to an object, the
        // label falls back to gridAddressName.
        JSONObject gridObj= JSON.parseObject(gridAddress);
        String temp= object.getString("address");
        // The stored address holds addressDetail, addressCode and addressName, the same keys
        // getAddressStr writes.
        JSONObject objTemp=JSON.parseObject(temp);
        String adressDetail=objTemp.getString("addressDetail");
        et_address.setText(adressDetail);
        sArea= objTemp.getString("addressName");
        areaId= objTemp.getString("addressCode");
        tv_adress_area.setText(ValueUtils.spl(sArea));
        tv_adress_area.setTextColor(0xff333333);
        et_address.setText(adressDetail);
        if(gridObj!=null){
            tv_area.setText(""+gridObj.getString("addressName"));
        }else {
            tv_area.setText(Helper.value(object.getString("gridAddressName"),""));
        }
        areaName=object.getString("gridAddressName");
        areaCode=object.getString("gridAddressCode");

        JSONObject o3=new JSONObject();
        o3.put("gridAddressName",areaName);
        o3.put("gridAddressCode",areaCode);
        o3.put("addressName",areaName);
        o3.put("addressCode",areaCode);
        // Rebuilt with both the grid keys and the addressName/addressCode keys, so save sends the
        // same gridAddress shape as a freshly chosen option.
        gridAddress=o3.toJSONString().toString();

        tv_area.setTextColor(0xff333333);


        et_name.setText(lessorName);
        et_cardNum.setText(lessorIdNo);
        et_tel.setText(mobile);
        // lendTime is read as milliseconds and divided down to seconds for formatting, for example
        // 86400000 becomes 86400.
        tv_time.setText(DateUtils.ParseLongDate(Long.parseLong(lendTime)/1000));
        tv_time.setTextColor(0xff333333);

        // No blank card is added in edit mode, so the first loaded tenant gets index 1 and no
        // delete button.
        JSONArray list=JSON.parseArray(jsonObject.getString("list"));
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                JSONObject object1=list.getJSONObject(i);
                addCard(mindex,object1);
            }
        }
    }

    /**
     * index is the card's 1-based position; with arr null every field starts empty and the card's
     * id is "".
     */
    private  void  addCard(int index, JSONObject arr){
        String name="";
        String card="";
        String tel="";
        String id="";
        if(arr!=null){
            name=arr.getString("tenantryName");
            card=arr.getString("tenantryIdNo");
            tel=arr.getString("tenantryMobile");
            id=arr.getString("id");

        }

        View  view= LayoutInflater.from(this).inflate(R.layout.activity_wangge_additem,null,false);
        TextView tv1=view.findViewById(R.id.tv1);
        TextView tv_del=view.findViewById(R.id.tv_del);
        EditText editText_name = view.findViewById(R.id.et_name);
        EditText editText_num = view.findViewById(R.id.et_cardNum);
        EditText editText_tel = view.findViewById(R.id.et_tel);

        editText_name.setText(""+name);
        editText_num.setText(""+card);
        editText_tel.setText(""+tel);

        // Only a card added at position 1 hides its delete button.
        if(index==1){
            tv_del.setVisibility(View.GONE);
        }

        // The position is stored on the delete view so the click handler can find the card in
        // vlist.
        tv_del.setTag(index);
        tv1.setText("承租方");
        ll_contain.addView(view);
        ViewModel model=new ViewModel();
        model.view=view;
        model.tv_del=tv_del;
        model.id=id;
        vlist.add(model);


        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag to list index: with cards tagged 1, 2, 3, deleting tag 2 removes vlist index
                // 1, the two that remain are retagged 1 and 2, and mindex becomes 3.
                int index=Integer.valueOf(v.getTag().toString())-1;
                View view=vlist.get(index).view;
                ll_contain.removeView(view);
                vlist.remove(index);
                for(int i=0;i<vlist.size();i++){
                    vlist.get(i).tv_del.setTag(i+1);
                }
                // Relabels the cards that remain so their numbers stay in sequence.
                reFreshView();
                mindex=vlist.size()+1;
            }
        });

        // mindex becomes vlist.size()+1, so after a third card it is 4.
        this.mindex=vlist.size();
        mindex++;
        reFreshView();
    }

    /**
     * Labels each card with its 1-based position; getUpArrList puts this label into its error
     * toasts.
     */
    private void reFreshView(){
        for(int i=0;i<vlist.size();i++){
            View view=vlist.get(i).view;
            TextView tv1=view.findViewById(R.id.tv1);
            tv1.setText("承租方"+(i+1));
        }
    }

    /**
     * Posts villageType 2 and keeps the parsed array in listStr; key and chooseType go to the
     * chooser in a Bundle, and chooseType 1 opens it under the category title instead of the area
     * title.
     */
    private void getChooseData(String url,final String key,final int chooseType,final Boolean isCheck) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType",""+2);
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                listStr = JSON.parseArray(str);
                if (listStr.size() > 0){
                    // A single option with isCheck true is taken directly; with isCheck true and
                    // more than one option nothing opens, and the user picks through rl_area.
                    if(listStr.size()==1&&isCheck) {
                        gridAddress = listStr.getJSONObject(0).toJSONString();
                        areaName = listStr.getJSONObject(0).getString("addressName");
                        areaCode = listStr.getJSONObject(0).getString("addressCode");
                        if (!StringUtils.isEmpty(areaName)) {
                            tv_area.setText("" + areaName);
                            tv_area.setTextColor(0xff333333);
                        }
                    }else {
                        Bundle b = new Bundle();
                        b.putInt("chooseType", chooseType);
                        b.putString("label", key);
                        b.putString("listStr", listStr.toJSONString());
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
            public void complete(String str) {

            }
        });
    }

    /**
     * Walks the cards in order and needs a name, an ID number and a valid mobile on each; the
     * first gap or bad value shows a toast naming that card and returns null. No cards gives an
     * empty array, not null, so save still posts.
     */
    private JSONArray getUpArrList(){
        JSONArray  list=new JSONArray();
        for(int i=0;i<vlist.size();i++){
            View  view=vlist.get(i).view;
            String id=vlist.get(i).id;
            EditText editText_name = view.findViewById(R.id.et_name);
            TextView tv1=view.findViewById(R.id.tv1);

            String temp = ""+tv1.getText().toString();

            String name= editText_name .getText().toString();
            if(!TextUtils.isEmpty(name)){
                EditText editText_num =view.findViewById(R.id.et_cardNum);
                String num=editText_num.getText().toString();
                if(!TextUtils.isEmpty(num)){
                    // an unparsable ID number is let through, only a clearly invalid one stops
                    boolean validId=true;
                    try {
                        validId=IDCardUtils.isIDCard(num);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(!validId){
                        showCustomToast(temp+"身份证号格式不正确");
                        list=null;
                        break;
                    }else {
                        EditText editText_tel =view.findViewById(R.id.et_tel);
                        String tel=editText_tel.getText().toString();
                        if(!TextUtils.isEmpty(tel)){
                            if(!PhoneUtils.isMobileNO(tel)){
                                showCustomToast(temp+"手机号码格式不正确");
                                list=null;
                                break;
                            }else {
                                JSONObject o=new JSONObject();
                                o.put("tenantryName",name);
                                o.put("tenantryIdNo",num);
                                o.put("tenantryMobile",tel);
                                // sort is the card's 1-based position when the form is saved.
                                o.put("sort",""+(i+1));
                                // Cards added with the add button carry an id of "".
                                if(!TextUtils.isEmpty(saveId)){
                                    o.put("id",id);
                                }
                                list.add(o);
                            }
                        }else {
                            showCustomToast("请输入"+temp+"手机号码");
                            list=null;
                            break;
                        }
                    }
                }else {
                    showCustomToast("请输入"+temp+"身份证号");
                    list=null;
                    break;
                }
            }else {
                showCustomToast("请输入"+temp);
                list=null;
                break;
            }
        }
        return list;
    }

    private void getData(boolean b){}

    @Override
    public void update(Observable observable, Object data) {
        JSONObject o= JSON.parseObject(data.toString());

        if(MsgType.WangGeChoose_Add.equals(o.getString("type"))) {
                try {
                    chooseIndex = Integer.valueOf(o.getString("index"));
                    chooseType = Integer.valueOf(o.getString("chooseType"));

                    gridAddress=listStr.getJSONObject(chooseIndex).toJSONString();
                    areaName = listStr.getJSONObject(chooseIndex).getString("addressName");
                    areaCode = listStr.getJSONObject(chooseIndex).getString("addressCode");

                    if (!StringUtils.isEmpty(areaName)) {
                        tv_area.setText("" + areaName);
                        tv_area.setTextColor(0xff333333);
                    }
                }catch (Exception e){}
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the RefreshSender observers, so it stops receiving messages
        // once destroyed.
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request code 1 with a bundle of type "area_select"; other replies leave the
        // area as it was.
        if(requestCode==1&&data!=null){
            Bundle b=data.getExtras();
            if(b!=null){
                if("area_select".equals(b.getString("type"))){
                    sArea=b.getString("area");
                    areaId=b.getString("area_id");
                    tv_adress_area.setText(ValueUtils.spl(sArea));
                    tv_adress_area.setTextColor(0xff333333);
                }
            }
        }
    }

    /**
     * Links a card's view, its delete label and the server id of the tenant it shows; id is "" for
     * cards not loaded from a record.
     */
    class  ViewModel{
        public View view;
        public TextView tv_del;
        public String id;
        public Boolean isEnable;
    }
}
