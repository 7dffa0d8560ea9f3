/*
 * Runs a form for filing or editing a report: the user picks a report type and a time, types a
 * place and a description, and attaches photos, then the form is posted to the server. When an id
 * arrives in the launch extras, the saved report is fetched first and its values fill the form.
 * Photos are uploaded one at a time as they are taken, and each returned server path is kept in a
 * shared image list. That list always ends with an "add" placeholder tile. After a successful
 * submit, the phone's SMS composer opens with a short summary and the screen closes.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.JuBao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.material.widget.Button;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.JuBaoTypeSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.widget.MyDatesPickerDialog;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description:举报编辑界面
 **/
@ContentView(R.layout.activity_my_jubao_baoan_add)
public class MyJuBaoAddActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.tv_findplace)
    private EditText findplace;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.findtime)
    private TextView findTime;
    @ViewInject(R.id.featrue)
    private EditText featrue;
    @ViewInject(R.id.commit)
    private Button commit;
    private String juBaoIdFromList;
    private String enterpriseRefId;
    /**
     * Entries with a server URL come first, followed by exactly one trailing entry marked as
     * "add", so a size of 1 means no photo has been attached.
     */
    private List<ImageModel> picList;
    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;

    /**
     * Filled either from the type picker's result or from the loaded details; onCommit refuses to
     * submit while it is empty.
     */
    private String jubao_type_id;//举报类型

    //地址相关
    private String findplace_code;
    private String sArea;
    private int y;
    private int m;
    private int d;
    private int h;
    private int mm;

    /**
     * Taken from the stored user at startup and only used to start the SMS summary; it stays null
     * if no user is stored.
     */
    private String realname;

    @Override
    protected void init() {

        JSONObject userObj = PreferencesUtil.getInstatnce(this).getUser(this);
        if (userObj != null) {
            realname = userObj.getString("realName");
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A non-empty id puts the screen in edit mode: the details are loaded now, and the
            // same id is sent back on submit.
            juBaoIdFromList = bundle.getString("juBaoId");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            //获取详情数据
            if (!StringUtils.isEmpty(juBaoIdFromList)) {
                getDetails(juBaoIdFromList);
            }
        }

        picList = new ArrayList<ImageModel>();
        //添加一个空的位置

        ImageModel imodel = new ImageModel();
        imodel.setIsAdd(true);
        picList.add(imodel);

        picRecyclerView.setDataSource(picList);
        // Shows the photos as a three-column grid.
        picRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,3));
        picRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(MyJuBaoAddActivity.this).inflate(R.layout.list_item_picture_right, null, false);
                MyViewHolder holder = new MyViewHolder(view);
                return holder;
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final ImageModel entity = picList.get(i);
                // The placeholder shows the add icon with the delete button hidden, and a tap
                // opens the photo source dialog.
                if (entity.isAdd()) {
                    holder.addico.setImageResource(R.drawable.addpic);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.addico.setEnabled(true);
                    holder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPic("");
                        }
                    });
                } else {
                    // Real images are loaded from the image base URL plus the stored relative
                    // path, and their icon is disabled so a tap does not open the picker again.
                    ImageUtil.ShowIamge(holder.addico, UrlConfig.BASE_IMAGE_URL + entity.getUrl());
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //删除自己
                            picList.remove(i);
                            //通过数组设置数据
                            picRecyclerView.setDataSource(picList);
                        }
                    });
                    holder.addico.setEnabled(false);
                }
            }
        });
    }

    /**
     * 添加图片
     */
    private void addPic(String pathDefault) {
        FileUtil.showSelectDialog(this, pathDefault);
    }

    @Override
    public void takeSuccess(String result) {
        super.takeSuccess(result);

        // The result is treated as a local file path of the photo that was taken or chosen.
        File file = new File(result);
        upFile(file);
    }

    /**
     * 上传图片文件
     *
     * @param file
     */
    private void upFile(File file) {
        // The check below compares the byte length against 2 MB, so any file larger than 2 MB is
        // rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("fileName", file);
            params.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, params, new HttpUtil.Ok() {
                @Override
                public void success(String t) {

                    // On success the trailing placeholder itself becomes the new photo (it gets
                    // the returned path and loses its add flag), and a fresh placeholder is
                    // appended. For example [A, add] becomes [A, B, add], so the placeholder stays
                    // last.
                    picList.get(picList.size() - 1).setUrl(t);
                    picList.get(picList.size() - 1).setIsAdd(false);
                    ImageModel imodel = new ImageModel();
                    imodel.setIsAdd(true);
                    picList.add(imodel);

                    picRecyclerView.setDataSource(picList);
                }

                @Override
                public void complete(String string) {

                }
            });
        }


    }

    @Event(R.id.tv_type)
    private void onType(View view) {
        // The picker's reply is handled in onActivityResult, which only looks at request code 1
        // and the "jubao_type" tag.
        startActivityForResult(JuBaoTypeSelectActivity.class, "举报类型", null);
    }

    @Event(R.id.findtime)
    private void onFindTime(View v) {
        final MyDatesPickerDialog mDialog = new MyDatesPickerDialog(this, true);
        String ptime = findTime.getText().toString();

        //时间初始化的处理
        Calendar mCalendar = Calendar.getInstance();


        // The dialog always opens at the current date and time, not at any time already shown in
        // the field. Month is shifted by one because Calendar months start at 0.
        y = mCalendar.get(Calendar.YEAR);
        m = (mCalendar.get(Calendar.MONTH) + 1);
        d = mCalendar.get(Calendar.DAY_OF_MONTH);

        h = mCalendar.get(Calendar.HOUR_OF_DAY);
        mm = mCalendar.get(Calendar.MINUTE);

        mDialog.setDate(y, m, d, h, mm);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatesPickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day, String hour, String min) {
                y = Integer.parseInt(year);
                m = Integer.parseInt(month);
                d = Integer.parseInt(day);
                h = Integer.parseInt(hour);
                mm = Integer.parseInt(min);

                String str_h = "";
                String str_m = "";
                // Hour and minute are padded to two digits, while year, month and day are written
                // exactly as the dialog returns them. For example, hour 9 and minute 5 give
                // "09:05".
                if (h < 10) {
                    str_h = "0" + h;
                } else {
                    str_h = h + "";
                }
                if (mm < 10) {
                    str_m = "0" + mm;
                } else {
                    str_m = mm + "";
                }
                findTime.setText(year + "-" + month + "-" + day + " " + str_h + ":" + str_m);
            }
        });
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        //获取举报内容
        final String typeneme = tv_type.getText().toString().trim();
        // Checks run in a fixed order (type, time, place, description, photo). The first one that
        // fails shows its toast, and nothing is sent.
        if (StringUtils.isEmpty(jubao_type_id)) {
            showCustomToast("请选择举报类型！");
        } else {
            final String sTime = findTime.getText().toString();
            if (StringUtils.isEmpty(sTime)) {
                showCustomToast("请选择发现时间！");
            } else {
                //地址处理
                final String sPlace = findplace.getText().toString().trim();
                if (StringUtils.isEmpty(sPlace)) {
                    showCustomToast("请输入发现地点！");
                } else {
                    final String sFeatrue = featrue.getText().toString().trim();
                    if (StringUtils.isEmpty(sFeatrue)) {
                        showCustomToast("请输入描述信息！");
                    } else {
                        // A size of 1 means only the add placeholder is present, so at least one
                        // uploaded photo is required.
                        if (picList.size() <= 1) {
                            showCustomToast("您至少要上传一张照片");
                        } else {
                            EGRequestParams params = new EGRequestParams();
                            // The id is sent only in edit mode; without it the request carries no
                            // id.
                            if (!StringUtils.isEmpty(juBaoIdFromList)) {
                                params.addBodyParameter("id", juBaoIdFromList);
                            }
                            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
                            params.addBodyParameter("reportRange", jubao_type_id);
                            // The field holds minutes only, so ":00" is appended to supply the
                            // seconds.
                            params.addBodyParameter("happenTime", sTime + ":00");
                            params.addBodyParameter("reportPlace", sPlace);
                            params.addBodyParameter("eventDesc", sFeatrue);
                            params.addBodyParameter("images", ImageUtil.getImages(picList));

                            HttpUtil.post(MyJuBaoAddActivity.this, UrlConfig.JUBAO_ADD, params, new HttpUtil.Ok() {
                                @Override
                                public void success(String t) {
                                    // The SMS gives the moment of submission, not the chosen
                                    // discovery time, together with the place and type name.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String time = sdf.format(new Date());
                                    String mess = realname + "在" + time + "于" + sPlace + "发现" + typeneme;
                                    doSendSMSTo("056612110", mess);
                                    finish();
                                }

                                @Override
                                public void complete(String t) {

                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 调用systom intent 发送短信
     *
     * @param phoneNumber
     * @param message
     */
    public void doSendSMSTo(String phoneNumber, String message) {
        // When the number fails the global number check, nothing happens. Otherwise the messaging
        // app opens with the text filled in, and the user still has to send it.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies that carry data are read; a cancelled picker leaves the current values
        // untouched.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Type replies set both the visible name and the id that gets submitted. Area
                // replies keep the raw area and its code, and show the area with its commas
                // removed.
                if (bundle.getString("type").equals("jubao_type")) {//举报类型
                    tv_type.setText(bundle.getString("name"));
                    jubao_type_id = bundle.getString("juBaoValue");
                } else if ("area_select1".equals(bundle.getString("type"))) {
                    sArea = bundle.getString("area");
                    findplace_code = bundle.getString("area_id");
                    findplace.setText(spl(sArea));
                }
            }
        }
    }

    /**
     * 处理中间带,的字符串
     *
     * @param str
     * @return
     */
    private String spl(String str) {
        // Joins the comma-separated pieces with no separator, so "A,B,C" becomes "ABC". A null or
        // empty input returns "".
        String s = "";
        if (!StringUtils.isEmpty(str)) {
            String[] arr = str.split(",");
            for (int i = 0; i < arr.length; i++) {
                s += arr[i];
            }
        }
        return s;
    }

    //获取详情方法
    public void getDetails(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.JUBAO_DETAILS, params, new HttpUtil.Ok() {
            @Override
            public void success(String t) {

                JSONObject obj = JSON.parseObject(t);

                // The stored type id is restored as well as its label, so resubmitting without
                // picking a type again still passes validation.
                jubao_type_id = obj.getString("reportRange");
                tv_type.setText(obj.getString("reportRangeStr"));
                // happenTime comes back as epoch milliseconds and is shown as minutes, which
                // matches what the time picker writes.
                findTime.setText(stampToDate(obj.getString("happenTime")));
                findplace.setText(spl(obj.getString("reportPlace")));
                featrue.setText(obj.getString("eventDesc"));
                //图片加载
                JSONArray images = obj.getJSONArray("imageList");

                // The list is rebuilt from scratch: the loaded photos go first, then one
                // placeholder is added at the end, which keeps the rule that the add tile is last.
                picList.clear();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageModel imodel = new ImageModel();
                        imodel.setIsAdd(false);
                        String url = JSONObject.parseObject(images.getString(i)).getString("path");
                        imodel.setUrl(url);
                        picList.add(imodel);
                    }
                }
                ImageModel imodel1 = new ImageModel();
                imodel1.setIsAdd(true);
                picList.add(imodel1);

                // The list always holds at least the placeholder at this point, so the grid is
                // refreshed every time.
                if (picList != null && picList.size() > 0) {
                    picRecyclerView.setDataSource(picList);
                }

            }

            @Override
            public void complete(String t) {

            }
        });
    }

    /**
     * Tap listeners are attached per item in onBindData, so the holder's own click and long-click
     * handlers do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /* 时间戳转换成字符窜 */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The string is parsed as a decimal millisecond count since the epoch. The date is then
        // formatted in the device's default time zone, down to the minute.
        Long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }
}
