/*
 * Shows the detail of one face-to-face rental record and lets the user edit it or register a
 * move-out date. init takes the record id from the intent and starts two independent POST
 * requests. getauthdata fills the two ID-card images, and getData fills the renter block, the
 * rented or moved-out state and a read-only list of lessees, each with its own grid of ID photos.
 * The parsed detail response is kept in object so the signature tap handler can read it later. The
 * date chosen in the picker is written into tui_detail_time2, and settui reads it back from there
 * when submitting the move-out.
 */
package com.dordator.android.spsp.app.activitys.DMRent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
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

@ContentView(R.layout.activity_dmrent_detail)
public class RentDeatilActivity extends BaseAppActivity {
    /**
     * Record id from the "id" intent extra. It is sent as "id" to the detail request, as
     * "recordId" to the move-out request and forwarded to the edit screen; it stays null when the
     * intent has no extras.
     */
    private String id;
    @ViewInject(R.id.rent_detail_name)
    private TextView rent_detail_name;
    @ViewInject(R.id.rent_detail_phone)
    private TextView rent_detail_phone;
    @ViewInject(R.id.rent_detail_sfz)
    private TextView rent_detail_sfz;
    @ViewInject(R.id.rent_detail_area)
    private TextView rent_detail_area;
    @ViewInject(R.id.tui_detail_state)
    private TextView tui_detail_state;
    @ViewInject(R.id.tui_detail_time)
    private TextView tui_detail_time;
    @ViewInject(R.id.rent_detail_time)
    private TextView rent_detail_time;
    @ViewInject(R.id.tui_detail_time2)
    private TextView tui_detail_time2;
    @ViewInject(R.id.leaseRecyclerView)
    private RecyclerView leaseRecyclerView;
    @ViewInject(R.id.rl_tuitime)
    private RelativeLayout rl_tuitime;  //退租时间
    @ViewInject(R.id.ll_tz)
    private LinearLayout ll_tz;
    @ViewInject(R.id.rl_tuitime2)
    private RelativeLayout rl_tuitime2; //退租时间+确定
    @ViewInject(R.id.rl_state)
    private RelativeLayout rl_state;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.rent_detail_sign)
    private ImageView rent_detail_sign;     //出租标识
    /**
     * Whole parsed detail response, assigned in getData's success callback; null until that
     * response arrives.
     */
    private JSONObject object;
    /**
     * Lessee array parsed from "zjrlist"; the list delegate reads rows from it by position, so it
     * must match the data source given to leaseRecyclerView.
     */
    private JSONArray jarray;     //列表

    @Override
    protected void init() {
        // Without extras id stays null, yet both requests below are still sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.id = bundle.getString("id");
        }
        // The two requests are not chained; their responses can arrive in either order because
        // they write to different views.
        getauthdata();
        getData();        //数据

    }

    /**
     * Posts with no body parameters and scans the top-level "imageList": an entry named
     * "idCardPhoto_f" goes into img1, "idCardPhoto_b" into img2, and any other entry is ignored.
     */
    private void getauthdata() {
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject data = JSON.parseObject(result);
                data.getJSONObject("data");
                JSONArray imageList = data.getJSONArray("imageList");
                if (imageList != null && imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgobject = (JSONObject) imageList.get(i);
                        String originalName = imgobject.getString("originalName");
                        switch (originalName) {
                            case "idCardPhoto_f":
                                String image1 = imgobject.getString("path");
                                // Image URLs are built by plain concatenation of BASE_IMAGE_URL
                                // and the relative path from the response.
                                ImageUtil.ShowIamge(img1, UrlConfig.BASE_IMAGE_URL + image1);
                                break;
                            case "idCardPhoto_b":
                                String image2 = imgobject.getString("path");
                                ImageUtil.ShowIamge(img2, UrlConfig.BASE_IMAGE_URL + image2);
                                break;
                        }
                    }
                }
            }

            @Override
            public void complete(String result) {

            }

        });
    }

    //出租标识
    @Event(R.id.rent_detail_sign)
    private void setRent_detail_sign(View view) {
        // Tapping the signature before the detail response arrives, or when it has no czrInfo,
        // does nothing.
        if (object == null || object.getJSONObject("czrInfo") == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        // The raw relative path is handed on; ImageBrowserActivity gets it without the
        // BASE_IMAGE_URL prefix used for the thumbnail.
        bundle.putString("path", object.getJSONObject("czrInfo").getString("czrQmPic"));
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * Opens a date picker; the chosen date is formatted as zero-padded yyyy-MM-dd, kept in time
     * and shown in tui_detail_time2, which is what settui later submits.
     */
    @Event(R.id.rl_tuitime2)
    private void settuitime(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1; the four branches add a
                // leading zero to a one-digit month or day, e.g. month index 2 and day 5 give
                // "-03-05" after the year.
                if ((month + 1) > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-"
                                + dayOfMonth;
                        tui_detail_time2.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0"
                                + dayOfMonth;
                        tui_detail_time2.setText(time);

                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-0" + (month + 1) + "-"
                                + dayOfMonth;
                        tui_detail_time2.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0"
                                + dayOfMonth;
                        tui_detail_time2.setText(time);
                    }
                }
            }
        };
        // calendar is never updated, so the picker opens on the date the activity was created, not
        // on the last picked date.
        dialog1 = new DatePickerDialog(RentDeatilActivity.this,
                dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    /**
     * Hands the same id to the edit screen and finishes this one, so this detail is not left on
     * the back stack behind the edit screen.
     */
    @Event(R.id.commit)
    private void setcommit(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        startActivity(RentaddActivity.class, "当面租房修改", bundle);
        finish();
    }
    @Event(R.id.tui)
    private void settui(View view) {
        // The date is read back from the label, not from the time field; an empty or
        // whitespace-only label stops the request with a toast.
        String tuitime = tui_detail_time2.getText().toString().trim();

        if (StringUtils.isEmpty(tuitime)) {
            showCustomToast("请选择退租时间");
        } else {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("tzTime", tuitime);
            params.addBodyParameter("recordId", id);

            // Only a success response closes the screen; complete does nothing.
            HttpUtil.post(this, UrlConfig.DMRENT_TUI, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("退租成功！");
                    finish();

                }

                @Override
                public void complete(String result) {

                }

            });

        }

    }

    private Dialog dialog1 = null;
    /**
     * Created once with the activity; supplies the initial year, month and day of the picker.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Last formatted move-out date; getData declares a local long named time that shadows it
     * inside its callback.
     */
    private String time;

    /**
     * Posts the record id, keeps the parsed response in object, fills the renter fields from
     * "czrInfo", applies the state, then builds the lessee list from "zjrlist".
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.DMRENT_Detail, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                object = JSON.parseObject(result);  //整个json数据


                JSONObject czrInfo = object.getJSONObject("czrInfo");
                if (czrInfo != null) {
                    rent_detail_name.setText(Helper.value(czrInfo.getString("czrName"), ""));
                    rent_detail_sfz.setText(Helper.value(czrInfo.getString("czrIdNo"), ""));
                    // "address" is itself a JSON string nested inside czrInfo, so it is parsed
                    // separately into AddressModel, and the area label is only set when that gives
                    // a model.
                    AddressModel addressModel = JSON.parseObject(czrInfo.getString("address"), AddressModel.class);
                    if (addressModel != null) {
                        // Address name and detail are joined into one string before going through
                        // ValueUtils.spl.
                        rent_detail_area.setText(Helper.value(ValueUtils.spl(addressModel.getAddressName() + addressModel.getAddressDetail()), ""));
                    }
                    rent_detail_phone.setText(Helper.value(czrInfo.getString("czrMobile"), ""));
                    //出租时间
                    long time = czrInfo.getLongValue("czTime");
                    if (time > 0L) {
                        String Lesses_timeText = TimerHelper.getFromatDate("yyyy-MM-dd", time);
                        rent_detail_time.setText(Lesses_timeText);
                    }
                    //退租时间
                    long tztime = czrInfo.getLongValue("tzTime");
                    if (tztime > 0L) {
                        String Lesses_timeText = TimerHelper.getFromatDate("yyyy-MM-dd", tztime);
                        tui_detail_time.setText(Lesses_timeText);
                    }
                    String state = czrInfo.getString("state");

                    // State "1" (rented) shows the move-out controls: ll_tz and the date-picker
                    // row rl_tuitime2, with the fixed date row hidden. State "2" (moved out) hides
                    // those controls and shows rl_tuitime with the recorded tzTime. Any other
                    // value leaves every visibility as the layout set it.
                    if (!StringUtils.isEmpty(state)) {
                        if ("1".equals(state)) {
                            tui_detail_state.setText("已出租");
                            ll_tz.setVisibility(View.VISIBLE);
                            rl_tuitime2.setVisibility(View.VISIBLE);
                            rl_tuitime.setVisibility(View.GONE);
                            rl_state.setVisibility(View.VISIBLE);

                        } else if ("2".equals(state)) {

                            tui_detail_state.setText("已退租");
                            ll_tz.setVisibility(View.GONE);
                            rl_tuitime2.setVisibility(View.GONE);
                            rl_tuitime.setVisibility(View.VISIBLE);
                            rl_state.setVisibility(View.VISIBLE);

                        }
                    }
                    String czrQmPic = czrInfo.getString("czrQmPic");
                    ImageUtil.ShowIamge(rent_detail_sign, UrlConfig.BASE_IMAGE_URL + czrQmPic);
                }


                // The list arrives as a string and is parsed separately; when it is empty, jarray
                // is not assigned.
                String temp = object.getString("zjrlist");        //租借数据列表
                if (!StringUtils.isEmpty(temp)) {
                    jarray = JSON.parseArray(temp);
                }


                // 所有的租客
                if (jarray != null && jarray.size() > 0) {
                    leaseRecyclerView.setDelegate(new UITableViewDelegate() {
                        @Override
                        public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                            View view = LayoutInflater.from(RentDeatilActivity.this).inflate(R.layout.list_item_rent_lesses, parent, false);
                            return new MyViewHolder(view);
                        }

                        @Override
                        public void onBindData(BaseViewHolder baseViewHolder, int position) {
                            MyViewHolder holder = (MyViewHolder) baseViewHolder;
                            // Declared final so the click listeners created below capture this
                            // row's model.
                            final JSONObject model = (JSONObject) jarray.get(position);

                            String name = model.getString("zjrName");
                            holder.lessee_name.setText(Helper.value(name, ""));
                            holder.lessee_ID.setText(model.getString("zjrIdNo"));
                            holder.lessee_phone.setText(model.getString("zjrMobile"));
                            // The shared lessee item layout is turned read-only here: its text
                            // fields are disabled and the delete row and ID-photo button are
                            // hidden.
                            holder.lessee_name.setEnabled(false);
                            holder.lessee_ID.setEnabled(false);
                            holder.lessee_phone.setEnabled(false);
                            holder.ll_delete.setVisibility(View.GONE);
                            holder.pai_sfz.setVisibility(View.GONE);
                            holder.lesses_sign.setVisibility(View.VISIBLE);

                            ImageUtil.ShowIamge(holder.lesses_sign, UrlConfig.BASE_IMAGE_URL + model.getString("zjrQmPic"));

                            //签字转图片
                            holder.lesses_sign.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pic(model.getString("zjrQmPic"));
                                }
                            });
                            // Rebuilt on every bind from the comma-separated "zjrIdCardPath":
                            // "a.jpg,b.jpg" gives two entries, a value without commas gives one,
                            // and an empty value gives an empty grid. This local list shadows the
                            // piclist field.
                            final List<String> piclist = new ArrayList<>();
                            if (!StringUtils.isEmpty(model.getString("zjrIdCardPath"))) {
                                try {
                                    String[] split = model.getString("zjrIdCardPath").split(",");
                                    for (int i = 0; i < split.length; i++) {
                                        piclist.add(split[i]);
                                    }
                                } catch (Exception e) {
                                    piclist.add(model.getString("zjrIdCardPath"));
                                }

                            }
                            holder.picrecyclerView.setDataSource(piclist);
                            // The layout manager and delegate of the inner grid are set again on
                            // each bind, in three columns.
                            holder.picrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(RentDeatilActivity.this, 3));
                            holder.picrecyclerView.setDelegate(new UITableViewDelegate() {
                                @Override
                                public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                                    View view = LayoutInflater.from(RentDeatilActivity.this).inflate(R.layout.item_rent_pic, null, false);
                                    return new MyViewHolder1(view);
                                }

                                @Override
                                public void onBindData(BaseViewHolder hoderView, final int i) {
                                    MyViewHolder1 holder = (MyViewHolder1) hoderView;
                                    final String pic = piclist.get(i);
                                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + pic);
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            // One image opens in "image_photo" mode with its path.
                                            // Several images open as "image_album" with the whole
                                            // list and the tapped index, e.g. tapping the second
                                            // of three passes position 1.
                                            if (piclist.size() == 1) {
                                                String str = pic.toString();
                                                bundle.putString("image_type", "image_photo");
                                                bundle.putString("path", str);
                                            } else {
                                                bundle.putString("image_type", "image_album");
                                                bundle.putInt("position", i);
                                                bundle.putSerializable("images", (Serializable) piclist);
                                            }
                                            startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                                        }
                                    });
                                }
                            });
                        }

                    });
                    // 获取列表数据
                    leaseRecyclerView.setDataSource(jarray);
                    // A one-column grid acts as a plain vertical list of lessees.
                    leaseRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(RentDeatilActivity.this, 1));
                }
            }

            @Override
            public void complete(String result) {

            }


        });

    }

    /**
     * Holds the views of one list_item_rent_lesses row, found by id once when the row is created.
     */
    public class MyViewHolder extends BaseViewHolder {
        private EditText lessee_name;
        private EditText lessee_ID;
        private EditText lessee_phone;
        private ImageView delete_image;
        private TextView pai_sfz;
        private RecyclerView picrecyclerView;
        private ImageView lesses_sign;
        private RelativeLayout ll_delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            lessee_name = (EditText) itemView.findViewById(R.id.lessee_name);
            lessee_ID = (EditText) itemView.findViewById(R.id.lessee_ID);
            lessee_phone = (EditText) itemView.findViewById(R.id.lessee_phone);
            delete_image = (ImageView) itemView.findViewById(R.id.delete_image);
            pai_sfz = (TextView) itemView.findViewById(R.id.pai_sfz);
            picrecyclerView = (RecyclerView) itemView.findViewById(R.id.picrecyclerView);
            lesses_sign = (ImageView) itemView.findViewById(R.id.lesses_sign);
            ll_delete = (RelativeLayout) itemView.findViewById(R.id.ll_delete);

        }

        /**
         * Left empty; clicks are handled by the listeners set in onBindData.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Holds the single ImageView of one item_rent_pic cell in the ID-photo grid.
     */
    class MyViewHolder1 extends BaseViewHolder {

        private ImageView pic;

        public MyViewHolder1(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private List<String> pathlist;
    private List<String> piclist;

    /**
     * Opens ImageBrowserActivity in single-photo mode, with the same bundle shape as the renter
     * signature tap handler.
     */
    private void Pic(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }
}
