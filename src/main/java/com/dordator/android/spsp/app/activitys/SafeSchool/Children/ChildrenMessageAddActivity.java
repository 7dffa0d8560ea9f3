/*
 * Collects a child's record on a form and posts it to the school student save endpoint. The birth
 * date comes from a date picker dialog, and the sex comes from a bottom sheet list filled from the
 * sex word book. Both pickers write their choice into the form's text views, and the sex picker
 * also stores the chosen code in sexid. On submit, setcommit reads the fields in a fixed order and
 * stops with a toast at the first one that is empty or badly formatted; otherwise it sends every
 * field as a body parameter and closes the screen once the post succeeds. Views and click handlers
 * are bound through the ContentView, ViewInject and Event annotations.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.Children;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.Calendar;

@ContentView(R.layout.activity_childmess_add)
public class ChildrenMessageAddActivity extends BaseTackPhotoActivity{  //儿童信息添加
    @ViewInject(R.id.childmess_name)
    private EditText childmess_name; //学生姓名
    @ViewInject(R.id.childmess_school)
    private TextView childmess_school; //学校名称
    @ViewInject(R.id.childmess_birthtime)
    private TextView childmess_birthtime ;  // 选择出生日期
    @ViewInject(R.id.childmess_sex)
    private TextView childmess_sex;//学生性别
    @ViewInject(R.id.childmess_nianji)
    private EditText childmess_nianji;   //学生年级
    @ViewInject(R.id.childmess_class)
    private EditText childmess_class;  //学生班级
    @ViewInject(R.id.childmess_fathername)
    private EditText childmess_fathername;   //父亲姓名
    @ViewInject(R.id.childmess_fatherphone)
    private EditText childmess_fatherphone;   // 父亲电话
    @ViewInject(R.id.childmess_mathername)
    private EditText childmess_mathername;    // 母亲姓名
    @ViewInject(R.id.childmess_matherphone)
    private EditText childmess_matherphone;    // 母亲电话
    @ViewInject(R.id.childmess_jianhuperson)
    private EditText childmess_jianhuperson;   //家庭监护人
    @ViewInject(R.id.childmess_jianhurenphone)
    private EditText childmess_jianhurenphone; //家庭监护人电话
    @ViewInject(R.id.childmess_beizhu)
    private EditText childmess_beizhu;   //备注

    /**
     * The sheet most recently built by setsex; it is null until the sex row is first tapped.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Filled once when the activity object is built and not changed afterwards, so the date picker
     * always opens on that day rather than on the date last chosen.
     */
    private Calendar calendar = Calendar.getInstance();  // 建立calender对象，准备允许时的选择时钟

    /**
     * Last birth date built by the picker listener in year-MM-dd form; the submit code reads the
     * date back from childmess_birthtime, not from this field.
     */
    private String time;

    /**
     * Holds only the newest picker, since each tap on the birth date row builds and shows a new
     * one.
     */
    private Dialog dialog1 = null;
       /**
        * Does nothing here; setup comes from the annotations and the base class.
        */
       @Override
    protected void init() {

    }
     @Event(R.id.childmess_birthtime)
    private void setrl_childmess_birthtime(View v){  // 出生日期选择

         DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                 // monthOfYear counts from zero, so one is added. The four branches pad the month
                 // and the day with a leading zero when they are below 10: monthOfYear 2 and
                 // dayOfMonth 7 give "-03-07", while monthOfYear 10 and dayOfMonth 25 give
                 // "-11-25".
                 if (monthOfYear+1>9){
                     if (dayOfMonth>9){
                         time=""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                         childmess_birthtime.setText(time);
                     }else{
                         time=""+year+"-"+(monthOfYear+1)+"-0"+dayOfMonth;
                         childmess_birthtime.setText(time);
                     }

                 }else{
                     if (dayOfMonth>9){
                         time=""+year+"-0"+(monthOfYear+1)+"-"+dayOfMonth;
                         childmess_birthtime.setText(time);
                     }else{
                         time=""+year+"-0"+(monthOfYear+1)+"-0"+dayOfMonth;
                         childmess_birthtime.setText(time);
                     }
                 }
             }
         };
         // Calendar.MONTH is also zero-based, which matches what DatePickerDialog expects, so no
         // adjustment is made.
         dialog1= new DatePickerDialog(ChildrenMessageAddActivity.this, dateListener,
                 calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                 calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();

    }
    /**
     * Code of the chosen sex, taken from the "value" of the tapped word book entry. It is null
     * until a row is tapped, and it is what gets posted as "sex".
     */
    private String sexid ;
    @Event(R.id.childmess_sex)
    private void setrl_childmess_sex(View v){   // 性别选择事件
            setsex();

    }



    /**
     * Builds a fresh bottom sheet on each call and stores it in mBottomSheetDialog, so the row
     * click handler dismisses the sheet that is currently shown.
     */
    private void setsex() {
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(contentView, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        // A grid with one column lays the options out as a single vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(ChildrenMessageAddActivity.this).inflate(R.layout.list_item_area, null, false);

                //自定义item的布局，这个View会传给onBindData的itemView参数

                return new ChildrenMessageAddActivity.SexViewHolder(itemView);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                SexViewHolder tempHolder = (ChildrenMessageAddActivity.SexViewHolder) holder;

                // The same array that was set as the data source is read by position, so rows and
                // entries stay in step; "name" is shown and "value" is kept as the code.
                final JSONObject object = (JSONObject) arr.get(position);
                tempHolder.txtTitle.setText(object.getString("name"));


                // A listener is set each time a row is bound, replacing the one from an earlier
                // binding of a recycled view, so a tap always acts on the entry at the current
                // position.
                tempHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        childmess_sex.setText(object.getString("name"));
                        // The label goes into the form and the code into sexid; the submit check
                        // later looks only at the label text.
                        sexid=object.getString("value");
                        mBottomSheetDialog.dismiss();
                    }
                });


            }
        });




        mBottomSheetDialog.contentView(contentView).show();

    }


    /**
     * Holds the title view of one option row. Taps are handled by the listener set in onBindData,
     * so the holder's own click methods do nothing.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);

        }

        /**
         * Returns false, so a long press is not reported as handled.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }


        @Override
        public void onClick(View v) {

        }
    }




    /**
     * Each check runs only if all earlier ones passed, so one tap shows at most one toast, for the
     * first problem in form order: name, birth date, sex, grade, class, then father, mother and
     * guardian, each name before its phone.
     */
    @Event(R.id.childmess_commit)
    private void setcommit(View v){


        final String childmess_name2 = childmess_name.getText().toString().trim();
        // StringUtils.isEmpty is applied after trim, so a field holding only spaces counts as
        // empty.
        if (StringUtils.isEmpty(childmess_name2)){
            showCustomToast("请输入姓名");
        }else {
            // The school text is read but not checked, so an empty value is sent as it is.
            final  String childmess_school2 = childmess_school.getText().toString().trim();
            final String birthtime=childmess_birthtime.getText().toString().trim();
            if (StringUtils.isEmpty(birthtime)){
                showCustomToast("请选择出生日期");
            }else {
                final String sexid2=childmess_sex.getText().toString().trim();
                if (StringUtils.isEmpty(sexid2)){
                    showCustomToast("请选择性别");
                }else {
                    final String nianji=childmess_nianji.getText().toString().trim();
                    if (StringUtils.isEmpty(nianji)){
                        showCustomToast("请输入所在年级");
                    }else {
                        final String mclass=childmess_class.getText().toString().trim();
                        if (StringUtils.isEmpty(mclass)){
                            showCustomToast("请输入所在班级");
                        }else {
                            final String fathername=childmess_fathername.getText().toString().trim();
                            if (StringUtils.isEmpty(fathername)){
                                showCustomToast("请输入父亲姓名");
                            }else {
                                final String fatherphone=childmess_fatherphone.getText().toString().trim();
                                if (StringUtils.isEmpty(fatherphone)){
                                    showCustomToast("请输入父亲联系电话");
                                }else {
                                    // A number passes when either PhoneUtils check accepts it, so
                                    // it may match either of the two formats; the mother and
                                    // guardian numbers are tested the same way.
                                    if (PhoneUtils.isPhone(fatherphone) || PhoneUtils.isMobileNO(fatherphone)){
                                        final String mathername=childmess_mathername.getText().toString().trim();
                                        if (StringUtils.isEmpty(mathername)){
                                            showCustomToast("请输入母亲姓名");
                                        }else {
                                            final String matherphone=childmess_matherphone.getText().toString().trim();
                                            if (StringUtils.isEmpty(matherphone)){
                                                showCustomToast("请输入母亲联系电话");
                                            }else {
                                                if (PhoneUtils.isPhone(matherphone) || PhoneUtils.isMobileNO(matherphone)){
                                                    final String jianhuperson=childmess_jianhuperson.getText().toString().trim();
                                                    if (StringUtils.isEmpty(jianhuperson)){
                                                        showCustomToast("请输入家里监护人");
                                                    }else {
                                                        final String jianhurenphone=childmess_jianhurenphone.getText().toString().trim();
                                                        if (StringUtils.isEmpty(jianhurenphone)){
                                                            showCustomToast("请输入监护人联系方式");
                                                        }else {
                                                            if (PhoneUtils.isPhone(jianhurenphone) || PhoneUtils.isMobileNO(jianhurenphone)){
                                                                // Remarks have no check and may be sent empty.
                                                                final String pebeizhu=childmess_beizhu.getText().toString().trim();
                                                                // 开始进行http请求
                                                                EGRequestParams params=new EGRequestParams();
                                                                params.addBodyParameter("name",childmess_name2);
                                                                params.addBodyParameter("school",childmess_school2);
                                                                params.addBodyParameter("birthday",birthtime);
                                                                // Sends the code from sexid rather than the label
                                                                // shown in childmess_sex.
                                                                params.addBodyParameter("sex",sexid);
                                                                params.addBodyParameter("grade",nianji);
                                                                params.addBodyParameter("className",mclass);
                                                                params.addBodyParameter("fatherName",fathername);
                                                                params.addBodyParameter("fatherTel",fatherphone);
                                                                params.addBodyParameter("motherName",mathername);
                                                                params.addBodyParameter("motherTel",matherphone);
                                                                params.addBodyParameter("guardian",jianhuperson);
                                                                params.addBodyParameter("guardianTel",jianhurenphone);
                                                                params.addBodyParameter("remarks",pebeizhu);
                                                                // The request is posted with this activity as
                                                                // context, and the screen stays open until success
                                                                // is called.
                                                                HttpUtil.post(this, UrlConfig.SCHOOL_STUDENT_SAVE, params, new HttpUtil.Ok() {
                                                                    @Override
                                                                    public void success(String result) {
                                                                         // Shows the message and closes the form, which ends
                                                                         // the flow; complete does nothing, so nothing else
                                                                         // on the form changes when the request ends.
                                                                         showSuccess("提交成功");
                                                                         finish();
                                                                    }

                                                                    @Override
                                                                    public void complete(String result) {

                                                                    }
                                                                });

                                                            }else {
                                                                showCustomToast("监护人联系方式格式不正确");
                                                            }
                                                        }
                                                    }
                                                }else {
                                                    showCustomToast("母亲联系电话格式不正确");
                                                }
                                            }
                                        }
                                    }else {
                                        showCustomToast("父亲联系电话格式不正确");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }




    /**
     * Only forwards the result to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
