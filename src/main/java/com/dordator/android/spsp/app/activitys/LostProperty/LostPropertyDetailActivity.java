/*
 * Shows one lost-and-found record fetched from the server by the id passed in the launching
 * Intent, and lets staff record who claimed it. init reads the id and calls getData, which posts
 * to the detail endpoint, fills the form, and loads the record's images into a three-column grid.
 * The activity is its own grid delegate, so getItemViewHolder and onBindData render each image and
 * open the image browser on tap. The claim dialog checks name, ID number and phone before posting,
 * then reloads through getData. The type picker's choice comes back through onActivityResult,
 * which updates the type label and product_id.
 */
package com.dordator.android.spsp.app.activitys.LostProperty;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.activitys.Comm.ProductTypeSelectActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.widget.views.MyDatePickerDialog;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p/>失物招领详情</p>
 */
@ContentView(R.layout.activity_lost_property_detail)
public class LostPropertyDetailActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.tv_name)
    private EditText tv_name;
    @ViewInject(R.id.tv_place)
    private EditText tv_place;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_from)
    private TextView tv_from;
    @ViewInject(R.id.tv_regtime)
    private TextView tv_regtime;
    @ViewInject(R.id.tv_statu)
    private TextView tv_statu;
    @ViewInject(R.id.tv_feature)
    private EditText tv_feature;
    @ViewInject(R.id.tv_contactname)
    private EditText tv_contactname;
    @ViewInject(R.id.tv_contactadd)
    private EditText tv_contactadd;
    @ViewInject(R.id.tv_contacttel)
    private EditText tv_contacttel;
    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;
    private int which;
    @ViewInject(R.id.layout3)
    private LinearLayout layout3;
    @ViewInject(R.id.tv_claimantname)
    private TextView tv_claimantname;
    @ViewInject(R.id.tv_claimantID)
    private TextView tv_claimantID;
    @ViewInject(R.id.tv_claimantPhone)
    private TextView tv_claimantPhone;
    @ViewInject(R.id.btn_save)
    private Button btn_save;
    @ViewInject(R.id.btn_true)
    private TextView btn_true;

    /**
     * Record id from the launching Intent's extras, sent as "id" by both the detail and the claim
     * request; it stays null when the Intent carried no extras, and getData is still called then.
     */
    private String id;

    /**
     * Category value of the record, first taken from the detail response's "category" and replaced
     * when the type picker returns a productValue.
     */
    private String product_id;
    @ViewInject(R.id.btn_bohao)
    private Button btn_bohao;
    /**
     * Image entries of the record, each a JSON object with a "path" key; rebuilt on every getData
     * call and used as the grid's data source.
     */
    private JSONArray picList;
    /**
     * Recreated on each getData call and cleared after a successful claim.
     */
    private List<ImageModel> list;
    /**
     * All image paths in grid order, rebuilt in onBindData and handed to the image browser in
     * album mode.
     */
    private List<String> pathlist;


    /**
     * Reads the record id first, because getData sends it in the request body.
     */
    @Override
    protected void init() {
        // 1.使用getIntent方法拿到Intent对象
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        getData();
    }

    /**
     * Opens the category picker; its result is handled in onActivityResult under the
     * "product_type" type.
     */
    @Event(R.id.tv_type)
    private void onType(View view) {
        startActivityForResult(ProductTypeSelectActivity.class, "物品类型", null);
    }

    /**
     * Last chosen find date; m is the human month number, from 1 to 12.
     */
    private int y, m, d;

    @Event(R.id.tv_time)
    private void onFindTime(View view) {
        // The picker opens on today's date each time: y, m and d are reset from the current
        // Calendar before setDate.
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String value = tv_time.getText().toString();
        Calendar mCalendar;
        mCalendar = Calendar.getInstance();
        y = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March reads 2 and is stored as 3.
        m = mCalendar.get(Calendar.MONTH) + 1;
        d = mCalendar.get(Calendar.DAY_OF_MONTH);
        mDialog.setDate(y, m, d);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {
                y = Integer.parseInt(year);
                m = Integer.parseInt(month);
                d = Integer.parseInt(day);
                // The label joins the dialog's own strings with hyphens and carries no time part,
                // unlike the "yyyy-MM-dd HH:mm" text that getData writes.
                tv_time.setText(year + "-" + month + "-" + day);
            }
        });
    }


    /**
     * Posts the record id to the detail endpoint; the success callback parses the reply and
     * rebuilds the whole screen from it.
     */
    private void getData() {
        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("id", id);

        HttpUtil.post(this, UrlConfig.LOST_DETAIL, requestParams, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONObject j = JSON.parseObject(s);
                tv_name.setText(j.getString("name"));
                tv_place.setText(j.getString("findPlace"));
                tv_type.setText(j.getString("categoryName"));
                product_id = j.getString("category");
                // getLongValue yields 0 for a missing key, so an absent or zero time leaves the
                // label as it was.
                long findTime = j.getLongValue("findTime");
                if (findTime > 0) {
                    tv_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", findTime));
                }
                tv_from.setText(j.getString("msgsourceStr"));
                long createTime = j.getLongValue("createTime");
                if (createTime > 0) {
                    tv_regtime.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", createTime));

                }
                tv_statu.setText(j.getString("stateStr"));
                tv_feature.setText(j.getString("feature"));
                tv_contactname.setText(j.getString("linkman"));
                tv_contactadd.setText(j.getString("linkAddress"));
                tv_contacttel.setText(j.getString("linkPhone"));
                // Only state 2 changes the layout: it reveals the claimant section and disables
                // every editable field and the claim button.
                int state = j.getIntValue("state");
                if (state == 2) {
                    layout3.setVisibility(View.VISIBLE);
                    tv_claimantname.setText(j.getString("claimName"));
                    tv_claimantID.setText(j.getString("claimId"));
                    tv_claimantPhone.setText(j.getString("claimTel"));
                    btn_true.setBackgroundResource(R.drawable.grey_bg);
                    btn_true.setEnabled(false);

                    tv_name.setEnabled(false);
                    tv_place.setEnabled(false);
                    tv_type.setEnabled(false);
                    tv_time.setEnabled(false);
                    tv_feature.setEnabled(false);
                    tv_contactname.setEnabled(false);
                    tv_contactadd.setEnabled(false);
                    tv_contacttel.setEnabled(false);
                    btn_bohao.setVisibility(View.VISIBLE);
                    btn_true.setVisibility(View.VISIBLE);
                }
                boolean isSelf = j.getBooleanValue("isSelf");
                // Button visibility depends on state alone. For state 2 this block overrides the
                // lines above: the call and claim buttons end up gone and the save button visible
                // and greyed. Any other state keeps the layout's default visibility.
                isSelf = state == 2 ? true : false;
                if (isSelf) {
                    btn_save.setBackgroundResource(R.drawable.grey_bg);
                    btn_save.setVisibility(View.VISIBLE);
                    btn_bohao.setVisibility(View.GONE);
                    btn_true.setVisibility(View.GONE);

                }
                isSelf=false;
                if (isSelf) {
                    btn_bohao.setVisibility(View.VISIBLE);
                    btn_true.setVisibility(View.VISIBLE);
                }

                // A new array and adapter setup on each call means a reload after a claim replaces
                // the previous images rather than adding to them.
                picList = new JSONArray();
                list = new ArrayList<>();
                picRecyclerView.setDataSource(picList);
                picRecyclerView.getRecyclerView().setLayoutManager(
                        new FullyGridLayoutManager(LostPropertyDetailActivity.this, 3));
                picRecyclerView.setDelegate(LostPropertyDetailActivity.this);


                JSONArray imageList = j.getJSONArray("imageList");
                // Copies the server's images into picList; when "imageList" is absent the grid
                // stays empty.
                picList.clear();
                if (imageList != null) {
                    picList.addAll(imageList);
                }
                if (picList != null && picList.size() > 0) {
                    picRecyclerView.setDataSource(picList);
                }
            }

            @Override
            public void complete(String s) {

            }
        });

    }

    @Event(R.id.btn_bohao)
    private void onCall(View view) {
        // Reads the editable contact field, so any edit made before tapping is the number that
        // gets dialed.
        String phone = tv_contacttel.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("未获取到电话号码！");
        } else {
            PhoneUtils.calldial(phone, this);
        }
    }

    @Event(R.id.btn_true)
    private void onGet(View view) {
        // The claim form is a custom dialog layout; show() returns the dialog so the success
        // callback can close it.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_lost_get, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .show();

        final EditText et_name = v.findViewById(R.id.et_name);
        final EditText et_id = v.findViewById(R.id.et_id);
        final EditText et_tel = v.findViewById(R.id.et_tel);


        // Checks run in the order name, ID number, phone. The first failure shows a toast and
        // returns, leaving the dialog open with its input kept.
        Button save = v.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String sName = et_name.getText().toString().trim();
                final String sIdcard = et_id.getText().toString().trim();
                final String sTel = et_tel.getText().toString().trim();
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("id", id);
                if (StringUtils.isEmpty(sName)) {
                    Toast.makeText(LostPropertyDetailActivity.this, "认领人姓名不可为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A 21-character name is rejected; 20 or fewer pass.
                    if (sName.length() > 20) {
                        Toast.makeText(LostPropertyDetailActivity.this, "认领人姓名不能超过20个字符", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.addBodyParameter("claimName", sName);
                }
                if (StringUtils.isEmpty(sIdcard)) {
                    Toast.makeText(LostPropertyDetailActivity.this, "身份证号不可为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // If isIDCard throws, the catch lets the value through and it is still sent as
                    // claimId.
                    try {
                        if (!IDCardUtils.isIDCard(sIdcard)) {
                            Toast.makeText(LostPropertyDetailActivity.this, "身份证号不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception ex) {

                    }
                    params.addBodyParameter("claimId", sIdcard);
                }
                if (StringUtils.isEmpty(sTel)) {
                    Toast.makeText(LostPropertyDetailActivity.this, "认领人电话不可为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A number is rejected only when both checks fail: the mobile check on the raw
                    // text and the phone check on the ValueUtils.getValues form.
                    if (!PhoneUtils.isMobileNO(sTel) && !PhoneUtils.isPhone(ValueUtils.getValues(sTel))) {
                        Toast.makeText(LostPropertyDetailActivity.this, "认领人电话错误,请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.addBodyParameter("claimTel", sTel);
                }
                // The request carries id, claimName, claimId and claimTel, added only after each
                // field passed its check.
                HttpUtil.post(LostPropertyDetailActivity.this, UrlConfig.LOST_GET, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String s) {
                        showSuccess("认领成功！");
                        // Reloads the record so the screen reflects the new claim, then closes the
                        // dialog.
                        list.clear();
                        getData();
                        dialog.cancel();
                    }

                    @Override
                    public void complete(String s) {

                    }
                });
            }
        });


    }

    //------------------------图片------------------------------
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; each item shows one image thumbnail.
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_picture, null, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        // Position i indexes picList directly, the same array passed as data source in getData.
        final JSONObject object = (JSONObject) picList.get(i);
        // Rebuilt for each bound item from every entry in order, so index i in pathlist is the
        // image at grid position i.
        pathlist = new ArrayList<>();
        for (int j = 0; j < picList.size(); j++) {
            JSONObject object2 = (JSONObject) picList.get(j);
            pathlist.add(object2.getString("path"));
        }
        // The delete icon is hidden because this screen only displays images.
        holder1.delete.setVisibility(View.INVISIBLE);
        // The full URL is BASE_IMAGE_URL followed by the entry's relative path.
        ImageUtil.ShowIamge(holder1.addico, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
        holder1.addico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // One image opens in single-photo mode with its path; two or more open album mode
                // at the tapped position with all paths.
                if (picList.size() == 1) {
                    String path = object.getString("path").toString();
                    bundle.putString("image_type", "image_photo");
                    bundle.putString("path", path);
                } else {
                    bundle.putString("image_type", "image_album");
                    bundle.putInt("position", i);
                    bundle.putSerializable("images", (Serializable) pathlist);
                }
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }


    /**
     * Holds the thumbnail view and the delete icon from the picture item layout.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addico = itemView.findViewById(R.id.addico);
            delete = itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Returning false leaves long presses unconsumed.
         */
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    //--------------------返回结果---------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base photo-taking activity gets the result first.
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result data is handled here.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Only a "product_type" result updates the type label and product_id, from the "name"
            // and "productValue" extras.
            if (bundle.getString("type").equals("product_type")) {
                tv_type.setText(bundle.getString("name"));
                product_id = bundle.getString("productValue");
            }
        }
    }
}
