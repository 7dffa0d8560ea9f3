/*
 * Builds a workflow form from a field list the server sends, lets the user fill it in and attach
 * files, and then posts the result. init reads wfid and workId from the intent. getData then loads
 * the form, and loadUI turns each entry of WFKCCols into a labelled row. Each input control writes
 * its value straight back into its own WFKCCols entry, so check and setWf later read the user's
 * input from that same array. Files picked through onAddAtta arrive in onActivityResult, are
 * uploaded by upFile and kept in jsonArrayAtta, which also feeds the attachment list, and onCommit
 * validates and sends everything.
 */
package com.dordator.android.spsp.app.activitys.WorkFlow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dordator.android.spsp.app.utils.OpenFile.AttachmentUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.UuidUtil;
import com.dordator.android.spsp.app.widget.WiperSwitch;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.Calendar;

/**
 * Acts as the delegate of its own attachment RecyclerView, supplying row holders through
 * getItemViewHolder and binding rows in onBindData.
 */
@ContentView(R.layout.activity_work_flow_add)
public class WorkFlowAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate{
    @ViewInject(R.id.workFlowLinearLayout)
    private LinearLayout workFlowLinearLayout;

    private String wfid;
    /**
     * Field definitions from the load response; each entry also holds the user's answer under the
     * key value, so this array is both the layout source and the form state.
     */
    private JSONArray WFKCCols;
    /**
     * The entry and label of the list-type row tapped last, kept so onActivityResult can write the
     * chosen item back to that row; a later tap overwrites both.
     */
    private JSONObject temJsonObject;
    private TextView temTextView;
    /**
     * Business id sent with the form and with every upload; init generates it when none is passed,
     * so uploads and the commit share one id.
     */
    private String workId;
    /**
     * Upload records returned by the server, or preloaded from attachmentIds; it is null until
     * loadUI runs, and check treats that as not ready.
     */
    private JSONArray jsonArrayAtta;
    /**
     * Mirrors the message switch and is sent as the string true or false on commit.
     */
    private Boolean sendMsg=false;
    private @ViewInject(R.id.msg_wiper)
    WiperSwitch msg_wiper;
    private Boolean sendEmail=false;
    private @ViewInject(R.id.mail_wiper)
    WiperSwitch mail_wiper;
    @ViewInject(R.id.atta_recycleView)
    private RecyclerView atta_recycleView;
    /**
     * Set to 1 when init generated the workId and to 2 when one was passed in; it stays 0 if the
     * intent had no extras.
     */
    private int optype;
    @Override
    protected void init() {
        // Ids must be resolved before initEvent and getData run, because getData sends both wfid
        // and workId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wfid = bundle.getString("wfid");
            workId = bundle.getString("workId");
            // With no workId passed in, a fresh UUID is made here so that uploads, which happen
            // before commit, already have a busiId.
            if (StringUtils.isEmpty(workId)){
                workId= UuidUtil.getUuid();
                optype=1;
            }else{
                optype=2;
            }
        }
        initEvent();
        getData();
    }
    private void  initEvent(){
        // Each switch listener sets the new state on its switch again and stores it in the
        // matching flag that onCommit sends.
        msg_wiper.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                    msg_wiper.setChecked(checkState);
                    sendMsg=checkState;
            }
        });
        mail_wiper.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                mail_wiper.setChecked(checkState);
                sendEmail=checkState;
            }
        });
    }

    /**
     * Posts wfid, the user's ids and the token to the load endpoint and hands the success body to
     * loadUI; complete does nothing.
     */
    private void getData(){
        JSONObject user= PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("wfid",wfid);
        para.addBodyParameter("userid",user.getString("accountRefId"));
        para.addBodyParameter("orgid",user.getString("orgRefId"));
        // Once init has run this is set whenever extras arrived, so workId is left out only when
        // it is empty.
        if(!StringUtils.isEmpty(workId)){
            para.addBodyParameter("workId",workId);
        }
        para.addBodyParameter("Spsptoken",user.getString("token"));
        HttpUtil.workflowPost(this, UrlConfig.WORK_FLOW_LOAD, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                loadUI(str);
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    private void loadUI(String str){
        // If the response has no WFKCCols array, nothing is built, and the attachment list is not
        // bound either.
        JSONObject data=JSON.parseObject(str);
        WFKCCols=data.getJSONArray("WFKCCols");
        if(WFKCCols!=null){
            final JSONObject user= PreferencesUtil.getInstatnce(this).getUser(this);
            // Each row is a horizontal layout at least 100px high, with a fixed-width
            // right-aligned title and a control chosen by controlsType; a type not listed below
            // gets only the title.
            for(int i=0;i<WFKCCols.size();i++){
                final JSONObject object= (JSONObject) WFKCCols.get(i);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                final LinearLayout linearLayout=new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                linearLayout.setMinimumHeight(100);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                TextView textView=new TextView(this);
                textView.setLayoutParams(textTitle());
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(16);
                textView.setGravity(Gravity.END);
                textView.setText(object.getString("fieldtitle"));
                linearLayout.addView(textView);
                switch (object.getString("controlsType")){
                    case "TEXT":
                    case "NTEXT":
                    case "NUMBER":
                    case "FLOAT":
                    case "HTML":
                        // isModify 0 gives a read-only TextView. Some fields are filled from the
                        // stored user profile, and that text is also written into the entry's
                        // value so it is submitted like typed input.
                        if(object.getIntValue("isModify")==0) {
                            TextView textCount = new TextView(this);
                            textCount.setLayoutParams(textCount());
                            textCount.setTextColor(Color.parseColor("#333333"));
                            textCount.setTextSize(16);
                            switch (object.getString("fieldName")){
                                case "WorkStationName":
                                    textCount.setText(user.getString("workStation"));
                                    object.put("value",user.getString("workStation"));
                                    break;
                                case "DutyName":
                                    textCount.setText(user.getString("duty"));
                                    object.put("value",user.getString("duty"));
                                    break;
                                case "DeptName":
                                    textCount.setText(user.getString("deptName"));
                                    object.put("value",user.getString("deptName"));
                                    break;
                                case "CreateUserRName":
                                    textCount.setText(user.getString("realName"));
                                    object.put("value",user.getString("realName"));
                                    break;
                                // Stamps the current date, formatted as yyyy-MM-dd, as both the
                                // label and the value.
                                case "CreateTime":
                                    long time=System.currentTimeMillis();
                                    String strTime= TimerHelper.getFromatDate("yyyy-MM-dd",time);
                                    textCount.setText(strTime);
                                    object.put("value",strTime);
                                    break;
                                // W_area gets only a select-style hint and its value is left as
                                // sent; a fieldName not listed here gets an empty label.
                                case "W_area":
                                    textCount.setHint("请选择" + object.getString("fieldtitle"));
                                    textCount.setHintTextColor(Color.parseColor("#999999"));
                                    break;
                            }
                            linearLayout.addView(textCount);
                        }else {
                            // Editable fields get an EditText prefilled with the entry's value,
                            // with its length capped at fieldlength characters.
                            EditText editText = new EditText(this);
                            editText.setLayoutParams(textCount());
                            editText.setTextSize(16);
                            editText.setTextColor(Color.parseColor("#666666"));
                            editText.setHintTextColor(Color.parseColor("#999999"));
                            editText.setHint("请输入" + object.getString("fieldtitle"));
                            // NUMBER and FLOAT use the phone input type, whose keypad offers
                            // digits along with some symbols.
                            if (object.getString("controlsType").equals("NUMBER") || object.getString("controlsType").equals("FLOAT")) {
                                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                            }
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(object.getIntValue("fieldlength"))});
                            editText.setBackgroundColor(Color.WHITE);
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Stores the trimmed text on each change, so the entry always
                                    // holds the current input without manual syncing.
                                    object.put("value", s.toString().trim());
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            // The watcher is attached before this call, so the initial server
                            // value also passes through onTextChanged and is stored trimmed.
                            editText.setText(object.getString("value"));
                            linearLayout.addView(editText);
                        }
                        break;
                    // List-type fields show the current choice with an arrow icon and open
                    // DataSourceActivity on tap; the pick is applied later in onActivityResult.
                    case "DROPDOWNLIST":
                    case "RADIO":
                    case "CHECKBOX":
                        final TextView textList=new TextView(this);
                        textList.setLayoutParams(textCount());
                        textList.setTextSize(16);
                        textList.setTextColor(Color.parseColor("#666666"));
                        Drawable drawable = getResources().getDrawable(R.drawable.arrow);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textList.setCompoundDrawables(null, null, drawable, null);
                        textList.setHint("请选择"+object.getString("fieldtitle"));
                        textList.setHintTextColor(Color.parseColor("#999999"));
                        // For W_orgid the label shows the entry's name, while value stays as the
                        // server sent it.
                        if("W_orgid".equals(object.getString("fieldName"))){
                            textList.setText(object.getString("name"));
                        }else{
                            textList.setText(object.getString("value"));
                        }
                        linearLayout.addView(textList);
                        textList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is remembered before launching, so that the result can
                                // be routed back to this label and entry.
                                temTextView=textList;
                                temJsonObject=object;
                                Bundle bundle=new Bundle();
                                bundle.putString("wfid",wfid);
                                // DataSourceActivity receives the workflow id, this field's id and
                                // the user's orgId to decide which choices to list.
                                bundle.putString("fieldId",object.getString("fieldID"));
                                bundle.putString("orgId",user.getString("orgId"));
                                startActivityForResult(DataSourceActivity.class,object.getString("fieldtitle"),bundle);
                            }
                        });
                        break;
                    // DATETIME and DATE both use a date-only picker that opens on today's date and
                    // writes a yyyy-MM-dd string.
                    case "DATETIME":
                    case "DATE":
                        final TextView textTime=new TextView(this);
                        textTime.setLayoutParams(textCount());
                        Drawable drawable1 = getResources().getDrawable(R.drawable.arrow);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        textTime.setCompoundDrawables(null, null, drawable1, null);
                        textTime.setHint("请选择"+object.getString("fieldtitle"));
                        textTime.setHintTextColor(Color.parseColor("#999999"));
                        textTime.setTextSize(16);
                        textTime.setTextColor(Color.parseColor("#666666"));
                        textTime.setText(object.getString("value"));
                        textTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker d, int year, int month, int dayOfMonth) {
                                        String sMonth, sDay;
                                        // DatePicker months are zero-based, so month 8 becomes 09
                                        // and month 9 becomes 10; days below 10 get a leading
                                        // zero, so day 5 becomes 05.
                                        if (month < 9)
                                            sMonth = 0 + "" + (month + 1);
                                        else
                                            sMonth = (month + 1) + "";
                                        if (dayOfMonth < 10)
                                            sDay = 0 + "" + dayOfMonth;
                                        else
                                            sDay = dayOfMonth + "";
                                        textTime.setText(year + "-" + sMonth + "-" + sDay);
                                        // The value is read back from the label, so the entry and
                                        // the display always match.
                                        object.put("value",textTime.getText().toString());
                                    }
                                };
                                Calendar calendar = Calendar.getInstance();
                                DatePickerDialog dpd = new DatePickerDialog(WorkFlowAddActivity.this, dateListener,
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                                dpd.show();
                            }
                        });
                        linearLayout.addView(textTime);
                        break;
                }
                // Each row is followed by a divider two pixels high, from viewLp(1).
                workFlowLinearLayout.addView(linearLayout);
                View view=new View(this);
                view.setLayoutParams(viewLp(1));
                view.setBackgroundColor(Color.parseColor("#f5f8fa"));
                workFlowLinearLayout.addView(view);
            }
            // The list is first bound to an empty array in a one-column grid. If the response
            // carries attachmentIds as a non-empty JSON array, that array replaces it and the list
            // is shown.
            jsonArrayAtta= new JSONArray();
            atta_recycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
            atta_recycleView.setDelegate(this);
            atta_recycleView.setDataSource(jsonArrayAtta);
            String attachmentIds=data.getString("attachmentIds");
            if(!StringUtils.isEmpty(attachmentIds)){
                jsonArrayAtta=JSON.parseArray(attachmentIds);
                if(jsonArrayAtta!=null&&jsonArrayAtta.size()>0){
                    atta_recycleView.setVisibility(View.VISIBLE);
                    atta_recycleView.setDataSource(jsonArrayAtta);
                }
            }
        }
    }
    /**
     * A fixed width of 200px keeps all titles aligned in one column.
     */
    private LinearLayout.LayoutParams textTitle(){
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        return ll;
    }
    /**
     * Lets the control fill the rest of the row, with 32px margins on the left and right.
     */
    private LinearLayout.LayoutParams textCount(){
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32,0,32,0);
        return ll;
    }
    /**
     * The height is doubled, so viewLp(1) gives a line two pixels high.
     */
    private LinearLayout.LayoutParams viewLp(int height){
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*2);
        return ll;
    }
    /**
     * Wrap-content size with a 32px left margin.
     */
    private LinearLayout.LayoutParams radioLp(){
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32,0,0,0);
        return ll;
    }

    /**
     * Handles two kinds of result: a file picked under request code 345, and any OK result whose
     * extras carry the type datasouce from DataSourceActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择的文件（请求码 345）交给 takeSuccess 上传
        if (requestCode == 345 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            takeSuccess(FileUtil.getPath(this, data.getData()));
        }
        // This branch matches on the type extra, not on the request code, so any OK result is
        // checked for it.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type", "");
                switch (type) {
                    case "datasouce":
                        // The picked item's VALUE becomes the field value and its DICTNAME is
                        // shown, both on the row saved when the list was tapped.
                        JSONObject jsonObject=JSON.parseObject(bundle.getString("data"));
                        if(jsonObject!=null){
                            temJsonObject.put("value",jsonObject.getString("VALUE"));
                            temTextView.setText(jsonObject.getString("DICTNAME"));
                        }
                        break;
                }
            }
        }
    }
    /**
     * Opens a system chooser for any openable file type; the choice returns through
     * onActivityResult under code 345, and a toast is shown when no app can handle the intent.
     */
    @Event(value = {R.id.addAtta})
    private void onAddAtta(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择文件上传"), 345);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请安装一个文件管理器.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void takeSuccess(String imagePath) {
        // Runs the base-class handling first, then logs the path and uploads the file.
        super.takeSuccess(imagePath);
        LogUtil.i(imagePath);
        upFile(imagePath);
    }
    /**
     * Uploads one file under busiId workId. The server's JSON reply is appended to jsonArrayAtta
     * and the list is shown and rebound; a body that does not parse to an object adds nothing.
     */
    private void upFile(String filePath){
        File file=new File(filePath);
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("busiId",workId);
        para.addBodyParameter("fileAttr","");
        para.addBodyParameter("Files",file);
        HttpUtil.workFlowUpFilepost(this, UrlConfig.WORK_FLOW_UP_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                LogUtil.i(str);
                JSONObject object=JSON.parseObject(str);
                if(object!=null){
                    jsonArrayAtta.add(object);
                    atta_recycleView.setVisibility(View.VISIBLE);
                    atta_recycleView.setDataSource(jsonArrayAtta);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    /**
     * Inflates item_atta with no parent; each row holds a file name label and a delete icon.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View conteix= LayoutInflater.from(this).inflate(R.layout.item_atta,null,false);
        android.support.v7.widget.RecyclerView.ViewHolder viewHolder=new WorkFlowAddActivity.ViewHolder(conteix);
        return viewHolder;
    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        ViewHolder holder= (ViewHolder) hoderView;
        final JSONObject object= (JSONObject) jsonArrayAtta.get(position);
        // The record's path is used both as the shown name and as the download path.
        final String filename= object.getString("path");
        holder.file_name.setText(filename);
        holder.file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text after the last dot is taken as the type. For report.pdf the type is
                // pdf, the file is fetched from DOWN_LOAD_ATTA plus the path, and it is saved as
                // the current millis plus .pdf. A name with no dot yields the whole name as its
                // type.
                int unIndex=filename.lastIndexOf(".");
                String type=filename.substring(unIndex+1,filename.length());
                AttachmentUtils.show(WorkFlowAddActivity.this,WorkFlowAddActivity.this,
                        UrlConfig.DOWN_LOAD_ATTA+
                        object.getString("path"),type,System.currentTimeMillis()+"."+type);
            }
        });
        // Removes the record at the position bound to this row, hides the list once it is empty,
        // and rebinds the array.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsonArrayAtta.remove(position);
                if(jsonArrayAtta.size()<=0){
                    atta_recycleView.setVisibility(View.GONE);
                }
                atta_recycleView.setDataSource(jsonArrayAtta);
            }
        });
    }
    /**
     * Does nothing unless check passes; on success it shows a message and closes the screen.
     */
    @Event(value = {R.id.submitToapplyButton,})
    private void onCommit(View view){
        if(check()){
            JSONObject user= PreferencesUtil.getInstatnce(this).getUser(this);
            EGRequestParams para=new EGRequestParams();
            para.addBodyParameter("workId",workId);
            para.addBodyParameter("userId",user.getString("accountRefId"));
            para.addBodyParameter("createUserRName",user.getString("realName"));
            para.addBodyParameter("wfId",wfid);
            para.addBodyParameter("orgId",user.getString("orgRefId"));
            para.addBodyParameter("deptID","");
            para.addBodyParameter("deptName","");
            para.addBodyParameter("dutyName","");
            para.addBodyParameter("workStationName","");
            // setWf returns a single object, which is wrapped in brackets here so it is sent as a
            // one-element JSON array string.
            para.addBodyParameter("WFKCCols","["+setWf().toJSONString()+"]");
            // Sent as the full array of upload records, not as joined ids.
            para.addBodyParameter("attachmentIds",jsonArrayAtta.toJSONString());
            para.addBodyParameter("CopyUserNames","");
            para.addBodyParameter("CopyUserIds","");
            // The switch flags are sent as the strings true or false.
            para.addBodyParameter("sendMail",sendEmail+"");
            para.addBodyParameter("sendMsg",sendMsg+"");
            para.addBodyParameter("isNext","true");
            para.addBodyParameter("nextStepUserId","");
            para.addBodyParameter("nextStepUserName","");
            para.addBodyParameter("spsptoken",user.getString("token"));
            // Tells the server whether the workId was generated on this screen or passed in.
            para.addBodyParameter("optype",optype+"");
            HttpUtil.workflowPost(this, UrlConfig.WORK_FLOW_ADD, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showSuccess("提交成功");
                   finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
    /**
     * Returns false while the form or the attachment list is not loaded. It also returns false at
     * the first required field, one with isneeded set to 1, whose value is empty, after a toast
     * that names that field.
     */
    private Boolean check(){
        if(WFKCCols==null||jsonArrayAtta==null){
            return false;
        }
        for(int i=0;i<WFKCCols.size();i++){
            JSONObject object=(JSONObject)WFKCCols.get(i);
            if("1".equals(object.getString("isneeded"))){
                if(StringUtils.isEmpty(object.getString("value"))){
                    showCustomToast("请录入"+object.getString("fieldtitle"));
                    return false;
                }
            }

        }
        return true;
    }
    /**
     * Joins each attachment's id with commas, so ids a and b give a,b, and an empty list gives an
     * empty string.
     */
    private String getAttaIds(){
        String strId="";
        for(int i=0;i<jsonArrayAtta.size();i++){
           JSONObject object= (JSONObject) jsonArrayAtta.get(i);
            if(StringUtils.isEmpty(strId)){
                strId+=object.getString("id");
            }else{
                strId+=","+object.getString("id");
            }
        }
        return strId;
    }
    /**
     * Maps each fieldName to its value, skipping the four fields filled from the user profile. For
     * example, DeptName and Amount with value 12 give {Amount:12}, and a later duplicate fieldName
     * overwrites an earlier one.
     */
    private JSONObject  setWf(){
        JSONObject object=new JSONObject();
        for(int i=0;i<WFKCCols.size();i++){
            JSONObject wfObject=(JSONObject)WFKCCols.get(i);
            switch (wfObject.getString("fieldName")){
                case "WorkStationName":
                    break;
                case "DutyName":
                    break;
                case "DeptName":
                    break;
                case "CreateUserRName":
                    break;
                default:
                    object.put(wfObject.getString("fieldName"),wfObject.getString("value"));
                    break;
            }
        }

        return object;
    }
    /**
     * Holds the delete icon and file name label of one attachment row; its own click and
     * long-click do nothing, since onBindData sets listeners on these child views instead.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView delete;
        private TextView file_name;
        public ViewHolder(View itemView) {
            super(itemView);
            delete=(ImageView) itemView.findViewById(R.id.delete);
            file_name=(TextView) itemView.findViewById(R.id.file_name);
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
