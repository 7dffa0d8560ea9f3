/*
 * Shows one employee's record fetched by id and lets the user submit a leave date for that
 * employee. init() reads the id from the intent extras, sets up the image list and calls
 * getData(), which fills the text views and swaps the image array into the recycler view. The
 * field `list` is shared: onBindData() reads it for each row and for the tap-to-browse album.
 * Picking a leave date checks it against the entry date already shown, and the commit handler
 * posts that date and closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.tehang.enterpriseemployment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.enterprise_employment_detail)
public class ZaiZhiDetailActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.NAME)
    private TextView NAME;
    @ViewInject(R.id.IDNO)
    private TextView idno;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.CheckInLongTime)
    private TextView CheckInLongTime;
    @ViewInject(R.id.companyname)
    private TextView companyname;
    @ViewInject(R.id.imag1)
    private ImageView imag1;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.CheckOutLongTime)
    private TextView CheckOutLongTime;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.employdetail_address)
    private TextView employdetail_address;//家庭住址

    /**
     * Kept as a field only so the last opened date picker stays referenced; each tap on the
     * leave-date view replaces it.
     */
    private Dialog dialog1 = null;
    /**
     * Captured once when the activity is created, so the date picker always opens on that day
     * rather than on the currently chosen leave date.
     */
    private Calendar calendar = Calendar.getInstance();
    String id;
    JSONArray list;
    /**
     * Rebuilt from every entry of `list` on each bind and handed to the image browser when more
     * than one image exists.
     */
    private List<String> pathlist;

    @Override
    protected void init() {
        Bundle bu = this.getIntent().getExtras();
        if (bu != null) {
            id = bu.getString("id");
        }
        // An empty array is attached before the request so the recycler view has a data source
        // while getData() is still pending.
        list = new JSONArray();
        recyclerView.setDataSource(list);
        // A one-column grid, so images are laid out in a single vertical column.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.EMPLOY_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String content) {
                JSONObject obj = JSON.parseObject(content);
                companyname.setText(Helper.value(obj.getString("enterpriseName"), ""));
                NAME.setText(Helper.value(obj.getString("name")));
                idno.setText(Helper.value(obj.getString("idNo")));
                phone.setText(Helper.value(obj.getString("tel")));
                // getLongValue yields 0 when entryTime is absent, so the helper is still given a
                // number; the result is shown in yyyy-MM-dd form and later compared with the
                // chosen leave date.
                String rzsj = TimerHelper.getFromatDate("yyyy-MM-dd", obj.getLongValue("entryTime") ) ;
                CheckInLongTime.setText(rzsj);
                String address = obj.getString("livingAddressDetail");
                if (!StringUtils.isEmpty(address)) {
                    employdetail_address.setText(Helper.value(address));
                }

                // The field is replaced by the server's array and given to the recycler view only
                // when it has at least one entry; onBindData() reads this same field.
                list = obj.getJSONArray("imageList");
                if (list != null && list.size() > 0) {
                    recyclerView.setDataSource(list);
                }

            }

            @Override
            public void complete(String message) {

            }
        });
    }

    @Event(R.id.commit)
    private void setCommit(View v) {
        // The leave-date view only gets text from the picker, so an empty value means no date has
        // been chosen yet.
        if (StringUtils.isEmpty(CheckOutLongTime.getText().toString())) {
            showCustomToast("请选择离职时间");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", id);
            // The picked date gets a midnight time appended, so the server receives a date-time
            // string, e.g. year-3-5 becomes "year-3-5 00:00:00".
            params.addBodyParameter("leaveTime", CheckOutLongTime.getText().toString() + " 00:00:00");
            HttpUtil.post(this, UrlConfig.EMPLOY_EXIT, params, new HttpUtil.Ok() {
                @Override
                public void success(String content) {
                    showSuccess("离职提交成功");
                    ZaiZhiDetailActivity.this.finish();
                }

                @Override
                public void complete(String message) {
                    // Puts the button back once the request finishes, since it is hidden right
                    // after the post is issued.
                    commit.setVisibility(View.VISIBLE);
                }
            });
            // Runs after post() returns, so the button stays hidden until complete() shows it
            // again or the screen finishes.
            commit.setVisibility(View.GONE);
        }
    }

    @Event(R.id.CheckOutLongTime)
    private void setCheckOutLongTimeTime(View v) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence +1; parts are not zero-padded, so a pick
                // of month index 2, day 5 gives "Y-3-5".
                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                long ti = TimerHelper.getStringToDatesed(time);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String rztime = CheckInLongTime.getText().toString().trim();
                // The entry date is read back from the view, so it must already have been filled
                // by getData(); both strings go through the same helper before comparison.
                long rzti = TimerHelper.getStringToDatesed(rztime);
                // Equal values are accepted, so a leave date on the entry day itself is allowed;
                // only an earlier date is refused with a toast.
                if (ti >= rzti) {
                    CheckOutLongTime.setText(time);
                    CheckOutLongTime.setTextColor(Color.parseColor("#333333"));
                } else {
                    showCustomToast("离职时间不可小于入职时间");
                }
            }
        };

        dialog1 = new DatePickerDialog(this, listener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int ItemType) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_log_detail, null, false);
        MyHolder holder = new MyHolder(v);
        return holder;
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        MyHolder myHolder = (MyHolder) holder;
        // The row's own entry supplies the image shown; the full path list is rebuilt below for
        // the album view.
        final JSONObject object = (JSONObject) list.get(position);
        pathlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = (JSONObject) list.get(i);
            pathlist.add(obj.getString("path"));
        }

        ImageUtil.ShowIamge(myHolder.pic, UrlConfig.BASE_IMAGE_URL + object.getString("path"));
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // A single image opens as one photo by its path; with several, the browser gets
                // the tapped position and all paths, e.g. tapping the second of three sends
                // position 1 and three paths.
                if (list.size() == 1) {
                    String imgPath = object.getString("path").toString();
                    b.putString("image_type", "image_photo");
                    b.putString("path", imgPath);
                } else {
                    b.putString("image_type", "image_album");
                    b.putInt("position", position);
                    b.putSerializable("images", (Serializable) pathlist);
                }
                ZaiZhiDetailActivity.this.startActivity(ImageBrowserActivity.class, "图片浏览", b);

            }
        });
    }

    /**
     * Holder for one image row; its own click methods do nothing, because clicks are handled by
     * the listener set on itemView in onBindData().
     */
    class MyHolder extends BaseViewHolder {
        private ImageView pic;

        public MyHolder(View view) {
            super(view);

            pic = ((ImageView) view.findViewById(R.id.pic));
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

}
