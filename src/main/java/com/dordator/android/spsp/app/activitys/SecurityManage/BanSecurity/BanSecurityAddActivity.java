/*
 * Builds a workflow entry form at runtime from a column list returned by the server, then submits
 * it. init picks new or edit mode and calls getData, whose response loadUI turns into one
 * generated row per column. Every input writes back into the "value" key of its own column object
 * inside WFKCCols, so that array is the shared form state that check and setWf read on submit.
 * Dropdown rows open DataSourceActivity, and the picked entry comes back through onActivityResult
 * using temTextView and temJsonObject. Picked or photographed files are uploaded under workId and
 * kept in jsonArrayAtta, which both the attachment list and onCommit use.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.BanSecurity;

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
import com.dordator.android.spsp.app.activitys.WorkFlow.DataSourceActivity;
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

@ContentView(R.layout.activity_work_flow_add)
public class BanSecurityAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.workFlowLinearLayout)
    private LinearLayout workFlowLinearLayout;//动态添加工作流信息
    @ViewInject(R.id.atta_recycleView)
    private RecyclerView atta_recycleView; //附件
    @ViewInject(R.id.msg_wiper)
    private WiperSwitch msg_wiper;//短信
    @ViewInject(R.id.mail_wiper)
    private WiperSwitch mail_wiper;//邮件
    @ViewInject(R.id.desc)
    private TextView desc;
    private String wfid;//wfid
    /**
     * Holds the id passed in when editing. For a new entry init generates a UUID here, and upFile
     * sends it as busiId, so attachments can be tied to the entry before it is ever submitted.
     */
    private String workId;//流程id
    /**
     * Column definitions from the load response. loadUI, the edit listeners and onActivityResult
     * all write the "value" of these objects in place, and check and setWf read them back.
     */
    private JSONArray WFKCCols;
    /**
     * Sent unchanged on submit. It stays at the Java default 0 when the activity starts without
     * extras.
     */
    private int optype;//1 新增 2 修改
    /**
     * These two flags follow the switches and are sent as the strings "true" or "false".
     */
    private Boolean sendMsg = false;//是否发短信
    private Boolean sendEmail = false;//是否发邮件
    /**
     * Set when a dropdown row is tapped and read when the data-source result returns, so each
     * result updates the row tapped last.
     */
    private TextView temTextView;//暂时的textview
    /**
     * The attachment RecyclerView binds from this field. Whenever it is reassigned or changed,
     * setDataSource must be called again so the list shows the new contents.
     */
    private JSONArray jsonArrayAtta;//附件
    private JSONObject temJsonObject;//暂时Object

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();//判断是修改还是新增
        // Without extras, wfid and workId stay null and optype stays 0. getData then omits workId.
        if (bundle != null) {
            wfid = bundle.getString("wfid");
            workId = bundle.getString("workId");
            // An empty workId means a new entry: a fresh id is generated and optype becomes 1.
            // Otherwise the entry is edited with optype 2.
            if (StringUtils.isEmpty(workId)) {
                workId = UuidUtil.getUuid();
                optype = 1;
            } else {
                optype = 2;
            }
        }
        initEvent();
        // getData only starts the request. The form is built later, in loadUI, when the response
        // arrives.
        getData();
    }

    private void initEvent() {
        msg_wiper.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {//短信
                // Each switch stores its new state in its flag so onCommit sends the state the
                // user last picked.
                msg_wiper.setChecked(checkState);
                sendMsg = checkState;
            }
        });
        mail_wiper.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {//邮件
                mail_wiper.setChecked(checkState);
                sendEmail = checkState;
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Identifies the stored user with accountRefId, orgRefId and token from preferences. The
        // same fields are sent again on submit.
        final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("wfid", wfid);
        para.addBodyParameter("userid", user.getString("accountRefId"));
        para.addBodyParameter("orgid", user.getString("orgRefId"));
        if (!StringUtils.isEmpty(workId)) {
            para.addBodyParameter("workId", workId);
        }
        para.addBodyParameter("Spsptoken", user.getString("token"));
        // On success the raw response string goes to loadUI. The complete callback does nothing
        // here.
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

    /**
     * 加载数据
     *
     * @param str
     */
    private void loadUI(String str) {
        JSONObject data = JSON.parseObject(str);
        // If the response has no WFKCCols, no rows are built, and check keeps returning false, so
        // commit never sends.
        WFKCCols = data.getJSONArray("WFKCCols");
        if (WFKCCols != null) {
            final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
            for (int i = 0; i < WFKCCols.size(); i++) {
                // Each listener created below captures this object, so any later edit writes
                // straight into the matching entry of WFKCCols.
                final JSONObject object = WFKCCols.getJSONObject(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(lp);
                // Every row except LABLE gets a 100px minimum height and a right-aligned title
                // that is 200px wide. LABLE rows build their own header further down.
                if (!"LABLE".equals(object.getString("controlsType"))) {
                    linearLayout.setMinimumHeight(100);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(textTitle());
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setTextSize(16);
                    textView.setGravity(Gravity.END);
                    textView.setText(object.getString("fieldtitle"));
                    linearLayout.addView(textView);
                }
                switch (object.getString("controlsType")) {
                    case "TEXT":
                    case "NTEXT":
                    case "NUMBER":
                    case "FLOAT":
                    case "HTML":
                        // An isModify of 0 gives a read-only TextView. Only the field names
                        // handled below get text, and those also store the shown text as the value
                        // to submit.
                        if (object.getIntValue("isModify") == 0) {//不可修改的文本
                            final TextView text = new TextView(this);
                            text.setLayoutParams(textCount());
                            text.setTextColor(Color.parseColor("#333333"));
                            text.setTextSize(16);
                            // These four user fields are filled from the stored user, yet setWf
                            // leaves them out of the submitted column object.
                            switch (object.getString("fieldName")) {
                                case "CreateUserRName":
                                    text.setText(user.getString("realName"));
                                    object.put("value", user.getString("realName"));
                                    break;
                                case "DeptName":
                                    text.setText(user.getString("deptName"));
                                    object.put("value", user.getString("deptName"));
                                    break;
                                case "DutyName":
                                    text.setText(user.getString("duty"));
                                    object.put("value", user.getString("duty"));
                                    break;
                                case "WorkStationName":
                                    text.setText(user.getString("workStation"));
                                    object.put("value", user.getString("workStation"));
                                    break;
                                case "CreateTime":
                                    long time = System.currentTimeMillis();
                                    // In edit mode an existing value is kept. Otherwise the
                                    // current time is formatted as yyyy-MM-dd and stored.
                                    String strTime = StringUtils.isEmpty(object.getString("value")) ? TimerHelper.getFromatDate("yyyy-MM-dd", time) : object.getString("value");
                                    text.setText(strTime);
                                    object.put("value", strTime);
                                    break;
                                case "W_area":
                                    // W_area only gets a hint. Any other read-only field name
                                    // shows no text and keeps its value unchanged.
                                    text.setHint("请选择" + object.getString("fieldtitle"));
                                    text.setHintTextColor(Color.parseColor("#999999"));
                                    break;
                            }
                            linearLayout.addView(text);
                        } else {//可修改的文本
                            EditText editText = new EditText(this);
                            editText.setLayoutParams(textCount());
                            editText.setTextSize(16);
                            editText.setTextColor(Color.parseColor("#666666"));
                            editText.setHintTextColor(Color.parseColor("#999999"));
                            editText.setHint("请输入" + object.getString("fieldtitle"));
                            if (object.getString("controlsType").equals("NUMBER") || object.getString("controlsType").equals("FLOAT")) {
                                // NUMBER and FLOAT fields get the phone keypad, which offers
                                // digits and symbols.
                                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                            }
                            // The server's fieldlength sets the maximum number of characters the
                            // field accepts.
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(object.getIntValue("fieldlength"))});
                            editText.setBackgroundColor(Color.WHITE);
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Stores the trimmed text on every change, so the column value
                                    // always matches what the field shows.
                                    object.put("value", charSequence.toString().trim());
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            // The initial text is set after the watcher is attached, so the loaded
                            // value also passes through onTextChanged and is stored trimmed.
                            editText.setText(object.getString("value"));
                            linearLayout.addView(editText);
                        }
                        break;
                    case "DATETIME":
                    case "DATE":
                        // Date fields show the stored value and open a date picker on tap. They
                        // write the result back as yyyy-MM-dd.
                        final TextView textTime = new TextView(this);
                        textTime.setLayoutParams(textCount());
                        Drawable drawable = getResources().getDrawable(R.drawable.arrow);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textTime.setCompoundDrawables(null, null, drawable, null);
                        textTime.setHint("请选择" + object.getString("fieldtitle"));
                        textTime.setHintTextColor(Color.parseColor("#999999"));
                        textTime.setTextSize(16);
                        textTime.setTextColor(Color.parseColor("#666666"));
                        textTime.setText(object.getString("value"));
                        textTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                        String sMonth = "";
                                        // The picker's month is zero-based and is padded to two
                                        // digits. For example, month 8 gives "09" and month 9
                                        // gives "10".
                                        if (month < 9) {
                                            sMonth = "0" + (month + 1);
                                        } else {
                                            sMonth = (month + 1) + "";
                                        }
                                        String sDay = "";
                                        // The day is already one-based and is padded the same way:
                                        // 5 becomes "05".
                                        if (dayOfMonth < 10) {
                                            sDay = "0" + dayOfMonth;
                                        } else {
                                            sDay = dayOfMonth + "";
                                        }
                                        textTime.setText(year + "-" + sMonth + "-" + sDay);
                                        // The stored value is taken from the text just set, so
                                        // what the user sees and what is submitted are identical.
                                        object.put("value", textTime.getText().toString().trim());
                                    }
                                };
                                // The dialog always opens on today's date, whatever value the
                                // field already holds.
                                Calendar calendar = Calendar.getInstance();
                                DatePickerDialog dialog = new DatePickerDialog(BanSecurityAddActivity.this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                dialog.show();
                            }
                        });
                        linearLayout.addView(textTime);
                        break;
                    case "DROPDOWNLIST":
                    case "RADIO":
                    case "CHECKBOX":
                        final TextView textList = new TextView(this);
                        textList.setLayoutParams(textCount());
                        textList.setTextSize(16);
                        textList.setTextColor(Color.parseColor("#666666"));
                        Drawable drawable2 = getResources().getDrawable(R.drawable.arrow);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        textList.setCompoundDrawables(null, null, drawable2, null);
                        textList.setHint("请选择" + object.getString("fieldtitle"));
                        textList.setHintTextColor(Color.parseColor("#999999"));
                        // The two org fields show the object's "name". Every other list field
                        // shows its "value".
                        if ("W_orgid".equals(object.getString("fieldName")) || "W_sjorgid".equals(object.getString("fieldName"))) {
                            textList.setText(object.getString("name"));
                        } else {
                            textList.setText(object.getString("value"));
                        }
                        linearLayout.addView(textList);
                        textList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Remembers which row and column object started the picker, for
                                // onActivityResult to update.
                                temTextView = textList;
                                temJsonObject = object;
                                Bundle bundle = new Bundle();
                                bundle.putString("wfid", wfid);
                                bundle.putString("fieldId", object.getString("fieldID"));
                                bundle.putString("orgId", user.getString("orgId"));
                                // Passes wfid, the field's fieldID and the user's orgId to the
                                // data-source screen, along with the field title.
                                startActivityForResult(DataSourceActivity.class, object.getString("fieldtitle"), bundle);
                            }
                        });
                        break;
                    case "LABLE":
                        // A LABLE column becomes a section header: a 20px grey gap, then a row
                        // with a 4px blue bar and the title.
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        View view = new View(this);
                        view.setLayoutParams(viewLp(10));
                        view.setBackgroundColor(Color.parseColor("#f5f8fa"));
                        linearLayout.addView(view);
                        LinearLayout linearLayout2 = new LinearLayout(this);
                        linearLayout2.setLayoutParams(lp);
                        linearLayout2.setMinimumHeight(90);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                        View view2 = new View(this);
                        view2.setLayoutParams(viewBp(10));
                        view2.setBackgroundColor(Color.parseColor("#50a3ef"));
                        linearLayout2.addView(view2);
                        TextView textView2 = new TextView(this);
                        textView2.setLayoutParams(textTitle2());
                        textView2.setTextColor(Color.parseColor("#333333"));
                        textView2.setTextSize(16);
                        textView2.setGravity(Gravity.END);
                        textView2.setText(object.getString("fieldtitle"));
                        linearLayout2.addView(textView2);
                        linearLayout.addView(linearLayout2);
                        break;
                }
                // Every column gets its row plus a 2px divider, viewLp(1) doubled.
                workFlowLinearLayout.addView(linearLayout);
                View view2 = new View(this);
                view2.setLayoutParams(viewLp(1));
                view2.setBackgroundColor(Color.parseColor("#f5f8fa"));
                workFlowLinearLayout.addView(view2);
            }
            // An empty array is bound first, so the list always has a data source even when the
            // response has no attachments.
            jsonArrayAtta = new JSONArray();//初始化集合
            atta_recycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
            atta_recycleView.setDelegate(this);
            atta_recycleView.setDataSource(jsonArrayAtta);
            String attachmentIds = data.getString("attachmentIds");
            if (!StringUtils.isEmpty(attachmentIds)) {
                // Existing attachments replace the empty array, and the list is shown only when at
                // least one parses.
                jsonArrayAtta = JSON.parseArray(attachmentIds);
                if (jsonArrayAtta != null && jsonArrayAtta.size() > 0) {
                    atta_recycleView.setVisibility(View.VISIBLE);
                    atta_recycleView.setDataSource(jsonArrayAtta);
                }
            }
            String strDesc = data.getString("WFFilesDesc");
            // The description view is shown only when WFFilesDesc is non-empty.
            if (!StringUtils.isEmpty(strDesc)) {
                desc.setText(strDesc);
                desc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * textview title
     *
     * @return
     */
    private LinearLayout.LayoutParams textTitle() {
        // A fixed 200px width lines up the titles across rows.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll;
    }

    /**
     * textview title
     *
     * @return
     */
    private LinearLayout.LayoutParams textTitle2() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll;
    }

    /**
     * textview count
     *
     * @return
     */
    private LinearLayout.LayoutParams textCount() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width with 32px margins on the left and right.
        ll.setMargins(32, 0, 32, 0);
        return ll;
    }

    /**
     * view
     *
     * @param height
     * @return
     */
    private LinearLayout.LayoutParams viewLp(int height) {
        // The height is doubled, so viewLp(10) gives a 20px-high full-width strip.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 2);
        return ll;
    }

    /**
     * view
     *
     * @param height
     * @return
     */
    private LinearLayout.LayoutParams viewBp(int height) {
        // A 4px-wide bar whose height is doubled: viewBp(10) is 20px high, with 32px left and 20px
        // right margins.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(4, height * 2);
        ll.setMargins(32, 0, 20, 0);
        return ll;
    }

    /**
     * radioLayout
     *
     * @return
     */
    private LinearLayout.LayoutParams radioLp() {
        // Wraps its content, with a 32px left margin.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(32, 0, 0, 0);
        return ll;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the base class first, before this activity handles its own request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
        // 选择的文件（请求码 345）交给 takeSuccess 上传
        if (requestCode == 345 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The chosen file's content Uri is turned into a file path and goes through
            // takeSuccess, the same path photos take to the upload.
            takeSuccess(FileUtil.getPath(this, data.getData()));
        }
        if (resultCode == RESULT_OK) {
            // Request code 345 belongs to the file chooser started in onAddAtta and is handled
            // above. Any other OK result is treated as a data-source selection.
            if (requestCode != 345) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String str = bundle.getString("type");
                        // "datasouce" is the only type handled. Any other type leaves the form
                        // unchanged.
                        switch (str) {
                            case "datasouce":
                                JSONObject jsonObject = JSON.parseObject(bundle.getString("data"));
                                if (jsonObject != null) {
                                    // The picked VALUE is stored for submission, while the
                                    // readable DICTNAME is what the row displays.
                                    temJsonObject.put("value", jsonObject.getString("VALUE"));
                                    temTextView.setText(jsonObject.getString("DICTNAME"));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * addAtta
     *
     * @param view
     */
    @Event(R.id.addAtta)
    private void onAddAtta(View view) {
        // Asks for any openable content of any MIME type, through a system chooser.
        Intent  intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try
        {
            // Request code 345 is what onActivityResult checks to route the result to the upload.
            startActivityForResult(Intent.createChooser(intent, "选择文件上传"), 345);
        }
        catch (ActivityNotFoundException ex)
        {
            // Shown when no app can handle the content request.
            Toast.makeText(this, "请安装一个文件管理器.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void takeSuccess(String imagePath) {
        // Calls the base implementation first, then logs the path and uploads the file. This runs
        // for both photos and picked files.
        super.takeSuccess(imagePath);
        LogUtil.i(imagePath);
        upFile(imagePath);
    }

    /**
     * 上传文件
     *
     * @param filePath
     */
    private void upFile(final String filePath) {
        File file = new File(filePath);
        EGRequestParams para = new EGRequestParams();
        // busiId ties the upload to workId, which already exists even for a new entry.
        para.addBodyParameter("busiId", workId);
        // fileAttr is always sent empty.
        para.addBodyParameter("fileAttr", "");
        para.addBodyParameter("Files", file);

        HttpUtil.workFlowUpFilepost(this, UrlConfig.WORK_FLOW_UP_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                LogUtil.i(str);
                JSONObject object = JSON.parseObject(str);
                if (object != null) {
                    // Each upload response object is appended as one attachment, and the list is
                    // shown and rebound. The upload path stays in that object's "path".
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

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The item layout is inflated without a parent, so its root layout params are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_atta, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holderView, final int position) {
        ViewHolder holder = (ViewHolder) holderView;
        final JSONObject object = jsonArrayAtta.getJSONObject(position);
        // The server "path" is shown as the name and also used to build the download URL.
        final String filename = object.getString("path");
        holder.file_name.setText(filename);
        holder.file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is the text after the last dot: "docs/report.pdf" gives "pdf". A name
                // with no dot yields the whole name.
                int index = filename.lastIndexOf(".");
                String type = filename.substring((index + 1), filename.length());
                // Downloads from DOWN_LOAD_ATTA plus the path and saves the file locally as the
                // current milliseconds plus the extension.
                AttachmentUtils.show(BanSecurityAddActivity.this, BanSecurityAddActivity.this, UrlConfig.DOWN_LOAD_ATTA + object.getString("path"), type, System.currentTimeMillis() + "." + type);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at bind time, then rebinds the list. The list
                // is hidden once it is empty.
                jsonArrayAtta.remove(position);
                if (jsonArrayAtta.size() <= 0) {
                    atta_recycleView.setVisibility(View.GONE);
                }
                atta_recycleView.setDataSource(jsonArrayAtta);
            }
        });
    }

    private class ViewHolder extends BaseViewHolder {
        /**
         * Holds the delete icon and the file name view from item_atta. Its click and long-click
         * hooks do nothing.
         */
        private ImageView delete;
        private TextView file_name;

        public ViewHolder(View itemView) {
            super(itemView);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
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
     * 提交
     *
     * @param view
     */
    @Event(R.id.commit)
    private void onCommit(View view) {
        // Nothing is sent until every required column has a value.
        if (check()) {
            final JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("workId", workId);
            para.addBodyParameter("userId", user.getString("accountRefId"));
            para.addBodyParameter("createUserRName", user.getString("realName"));
            para.addBodyParameter("wfId", wfid);
            para.addBodyParameter("orgId", user.getString("orgRefId"));
            // The department, duty and station fields go out empty, as do the copy and next-step
            // fields.
            para.addBodyParameter("deptID", "");
            para.addBodyParameter("deptName", "");
            para.addBodyParameter("dutyName", "");
            para.addBodyParameter("workStationName", "");
            // setWf returns one object, and wrapping it in brackets makes a one-element JSON
            // array. For example, {"W_area":"x"} becomes [{"W_area":"x"}].
            para.addBodyParameter("WFKCCols", "[" + setWf().toJSONString() + "]");
            // Sends the full upload response objects as a JSON array, not only their ids.
            para.addBodyParameter("attachmentIds", jsonArrayAtta.toJSONString());
            para.addBodyParameter("CopyUserNames", "");
            para.addBodyParameter("CopyUserIds", "");
            para.addBodyParameter("sendMail", sendEmail + "");
            para.addBodyParameter("sendMsg", sendMsg + "");
            para.addBodyParameter("isNext", "true");
            para.addBodyParameter("nextStepUserId", "");
            para.addBodyParameter("nextStepUserName", "");
            para.addBodyParameter("spsptoken", user.getString("token"));
            para.addBodyParameter("optype", optype + "");
            HttpUtil.workflowPost(this, UrlConfig.WORK_FLOW_ADD, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showSuccess("提交成功");
                    // The screen closes only after the server reports success.
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * 检查必填是否填写完全
     *
     * @return
     */
    private Boolean check() {
        if (WFKCCols == null) {
            // With no columns loaded there is nothing to validate, so submission is blocked.
            return false;
        }
        for (int i = 0; i < WFKCCols.size(); i++) {
            JSONObject object = WFKCCols.getJSONObject(i);
            // A column counts as required when isneeded is the string "1". Checking stops at the
            // first empty one, whose title is shown in a toast.
            if (!"LABLE".equals(object.getString("controlsType")) && "1".equals(object.getString("isneeded"))) {
                if (StringUtils.isEmpty(object.getString("value"))) {
                    showCustomToast("请录入" + object.getString("fieldtitle"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取上传附件的id
     *
     * @return
     */
    private String getAttaIds() {
        // Joins the attachment ids with commas. For ids "a" and "b" it returns "a,b", and an empty
        // list gives "".
        String str = "";
        for (int i = 0; i < jsonArrayAtta.size(); i++) {
            JSONObject object = jsonArrayAtta.getJSONObject(i);
            if (StringUtils.isEmpty(str)) {
                str += object.getString("id");
            } else {
                str += "," + object.getString("id");
            }
        }
        return str;
    }

    /**
     * set WF
     *
     * @return
     */
    private JSONObject setWf() {
        // Flattens the columns into one object that maps fieldName to value. A later column with
        // the same fieldName overwrites an earlier one.
        JSONObject object = new JSONObject();
        for (int i = 0; i < WFKCCols.size(); i++) {
            JSONObject wfObject = WFKCCols.getJSONObject(i);
            switch (wfObject.getString("fieldName")) {
                // These four user fields are shown on screen but left out of the submitted object.
                case "CreateUserRName":
                case "DeptName":
                case "DutyName":
                case "WorkStationName":

                    break;
                default:
                    object.put(wfObject.getString("fieldName"), wfObject.getString("value"));
            }
        }
        return object;
    }

}
