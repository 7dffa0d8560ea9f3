/*
 * Lists the organisations or data rows of an area by posting filter parameters to
 * UrlConfig.POLICE_AREA, with optional date filtering through month, quarter and year toggles or
 * two date pickers. init() reads the launching Bundle, fills in a default one-year range and calls
 * getData, which replaces the shared JSONArray that the RecyclerView delegate methods read.
 * Tapping a row whose "flag" is "true" opens this same activity one level deeper, with the row's
 * code as "areid". Any other row opens a detail list activity chosen by enterpriseType. flags1,
 * flags2 and flags3 record which toggle is selected, where 0 means selected.
 */
package com.dordator.android.spsp.app.activitys.PoliceTeHang;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice.BatterycarBuyList_PoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.BatterycarPolice.BatterycarSaleList_policeActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.KeZhang.KezhangPoliceList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.PaiMai.PaimaiListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.UsedCar.GaUsedCarListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.conduits.ConduitsLeaseListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.consignmentPolice.ConsignmentListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.enterprisemployment.GaEnterpriseList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.gasstations.GasstationsListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.jewelry.JewelryList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.junks.JunksListPoliceActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.motorvehiclerents.MotorCarRentListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.passengerAutonym.GaPassengerAutonymMainActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.tenant.GaTenantListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.unlock.UnlockListActivity;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.usedPhonePolice.usedphonepoliceList;
import com.dordator.android.spsp.app.activitys.PoliceTeHang.usedcomputer.PoliceErShouComputerListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own UITableViewDelegate, so getItemViewHolder and onBindData supply the rows for
 * recyclerView from the array field.
 */
@ContentView(R.layout.compolicetehang_list)
public class PoliceAreaListActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.tehang_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Never reassigned in this class, so every call that passes this field sends flag 1. The
     * parameter of the same name in getData shadows it.
     */
    private int flag = 1;

    /**
     * Always "yyyy-MM-dd", which zero-pads the default and toggle dates, unlike the strings the
     * date pickers build.
     */
    private SimpleDateFormat format;
    private String authLevel;
    /**
     * Fixed when init runs and used by every toggle as the anchor for subtracting months or years,
     * so the ranges never move forward while the activity stays open.
     */
    private Date date;
    private Calendar c;
    /**
     * Starts empty and is never reassigned, so requests made with flag 1 send an empty orgid.
     */
    private String areaID = "";
    private String startime;
    /**
     * Today's date as text, computed once in init. Each selecting toggle puts it back as the end
     * of the range.
     */
    private String time;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.ll_startime)
    private RelativeLayout ll_startime;
    @ViewInject(R.id.ll_endtime)
    private RelativeLayout ll_endime;
    private String endtime;
    private String batterytype;
    private String enterpriseType;
    private String enterprisename;
    private String rizuke;
    @ViewInject(R.id.txt_startime)
    private TextView txt_startime;
    @ViewInject(R.id.txt_endtime)
    private TextView txt_endtime;
    @ViewInject(R.id.areaName)
    private TextView areaName;
    @ViewInject(R.id.areanum)
    private TextView areanum;
    @ViewInject(R.id.common_police_area_month)
    private TextView common_police_area_month;
    @ViewInject(R.id.common_police_area_quarter)
    private TextView common_police_area_quarter;
    @ViewInject(R.id.common_police_area_year)
    private TextView common_police_area_year;
    /**
     * When equal to "tongji", the time row may be hidden and getData blanks both range strings
     * before sending.
     */
    private String tongji;
    /**
     * The area code passed in as "areid". When it is non-empty, requests use flag 2 with this code
     * instead of flag 1 with areaID.
     */
    private String code;
    private String[] typearry ;
    private String[] contype ;
    private String conditionType;
    private String type;
    private int ispaimai;
    @ViewInject(R.id.rl_zuzhi)
    private RelativeLayout rl_zuzhi;
    /**
     * 获取用户信息
     */
    JSONObject user;
    /**
     * All view fields are already injected when this runs, so it can set text and visibility at
     * once. The request is sent before the adapter is wired; the response callback later swaps in
     * the new array and data source.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        date = new Date();
        format = new SimpleDateFormat("yyyy-MM-dd");
        c = Calendar.getInstance();
        // Stored once so the toggles can restore the same end date later.
        time = format.format(date);
        // Highlights the year button to match flags3 starting at 0 and the one-year default range
        // set just below.
        common_police_area_year.setBackgroundResource(R.drawable.select_orange_bg);
        common_police_area_year.setTextColor(0xffff812c);
        txt_endtime.setText(time);
        c.setTime(date);
        // The default range runs from the same day one year earlier up to today. This matches the
        // year button shown as selected above and flags3 starting at 0.
        c.add(Calendar.YEAR, -1);
        Date y = c.getTime();
        String years = format.format(y);
        txt_startime.setText(years);
        // Without extras, no request is sent and the list stays empty until a toggle or date
        // picker triggers getData.
        if (bundle != null) {
            rizuke = bundle.getString("rizuke");
            batterytype = bundle.getString("batterytype");
            enterpriseType = bundle.getString("enterpriseType");
            enterprisename = bundle.getString("name");
            // Builds the empty-list message around the "name" extra, the same name later used as
            // the title of child screens.
            recyclerView.setTextViewMessage("\u6682\u65e0" + enterprisename + "\u4fe1\u606f");
            authLevel = bundle.getString("authLevel");
            tongji = bundle.getString("tongji");
            code = bundle.getString("areid");
            startime = bundle.getString("startime");
            // Null extras are turned into empty strings, so the range parameters are never null
            // when getData runs with flag 2.
            if (startime == null) {
                startime = "";
            }
            endtime = bundle.getString("endtime");
            if (endtime == null) {
                endtime = "";
            }
            // A drill-down instance (started from a row with flag "true") hides the time row and
            // queries by code with flag 2. In that case the range comes from the extras, because
            // flag 2 skips rereading the text views.
            if (!StringUtils.isEmpty(code)) {
                ll_time.setVisibility(View.GONE);
                getData(2, code);
            } else {
                // The authLevel extra is replaced by the stored preference here, and that stored
                // value is what gets forwarded to child screens.
                authLevel = PreferencesUtil.getInstatnce(this).getString("authLevel");
                if (authLevel != null) {
                    if (authLevel.equals("3")) {
                    } else {
                        // In "tongji" mode the time row is hidden unless the stored level is "3".
                        // A null level leaves the row visible.
                        if ("tongji".equals(tongji)) {
                            ll_time.setVisibility(View.GONE);
                        }
                    }
                }
                // flag is 1 here, so getData reads the default range from the two text views that
                // were just filled.
                getData(flag, areaID);
            }
        }
        // The array is created after the request is sent, so the list is empty until the response
        // replaces it.
        array = new JSONArray();
        // A grid with a span count of 1 gives a single-column list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);// 设置代理为自己
        recyclerView.setDataSource(array);// 数据源
        user = PreferencesUtil.getInstatnce(this).getUser(this);
    }
    /**
     * Pressing the button when it is unselected selects it, greys out the other two and sets a
     * one-month range. Pressing it again while selected clears both dates. Either way the list is
     * fetched again.
     */
    @Event(R.id.common_police_area_month)
    private void month_select(View view) {
        if (flags1 == 1) {
            common_police_area_month.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_month.setTextColor(0xffff812c);
            common_police_area_quarter.setTextColor(0xff50a2ee);
            common_police_area_year.setTextColor(0xff50a2ee);
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            // Marks month as selected and the other two as ready to be selected, so that only one
            // toggle reads 0 at a time.
            flags1 = 0;
            flags2 = 1;
            flags3 = 1;
            // The end always returns to the day init ran, held in time.
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");
            c = Calendar.getInstance();
            c.setTime(date);
            // Calendar clamps the day, so the 31st minus one month lands on the 30th when the
            // earlier month has 30 days.
            c.add(Calendar.MONTH, -1);
            Date d = c.getTime();
            String months = format.format(d);
            txt_startime.setText(months);
        } else {
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_month.setTextColor(0xff50a2ee);
            flags1 = 1;
            txt_startime.setText("");
            txt_endtime.setText("");
        }
        // The refetch uses the same branching as init, so a drill-down instance keeps its code and
        // flag 2. That also means the new text-view dates are not read in this case.
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }


    }

    /**
     * Works like month_select but on flags2. A selection starts the range six months back: from
     * the 31st, six months earlier lands on the 30th if that month has 30 days.
     */
    @Event(R.id.common_police_area_quarter)
    private void quarter_select(View view) {
        if (flags2 == 1) {
            common_police_area_quarter.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_quarter.setTextColor(0xffff812c);
            common_police_area_month.setTextColor(0xff50a2ee);
            common_police_area_year.setTextColor(0xff50a2ee);
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            // flags2 becomes 0 and the other two become 1, which keeps at most one toggle
            // selected.
            flags2 = 0;
            flags1 = 1;
            flags3 = 1;
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");
            c = Calendar.getInstance();
            c.setTime(date);
            // This range starts six months before the anchor date.
            c.add(Calendar.MONTH, -6);
            Date d = c.getTime();
            String months = format.format(d);
            txt_startime.setText(months);
        } else {

            // A second press clears both dates, so the next flag-1 request is sent without a
            // range.
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setTextColor(0xff50a2ee);
            flags2 = 1;
            txt_endtime.setText("");
            txt_startime.setText("");
        }
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }
    }

    /**
     * Works like month_select but on flags3, which starts at 0 because init already applied the
     * year range. The first press therefore deselects it.
     */
    @Event(R.id.common_police_area_year)
    private void year_select(View view) {
        if (flags3 == 1) {
            common_police_area_year.setBackgroundResource(R.drawable.select_orange_bg);
            common_police_area_year.setTextColor(0xffff812c);
            common_police_area_month.setTextColor(0xff50a2ee);
            common_police_area_quarter.setTextColor(0xff50a2ee);
            common_police_area_month.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_quarter.setBackgroundResource(R.drawable.gray_rect_bg);
            flags3 = 0;
            flags1 = 1;
            flags2 = 1;
            txt_endtime.setText(time);
            format = new SimpleDateFormat("yyyy-MM-dd");
            c = Calendar.getInstance();
            c.setTime(date);
            // One year back, the same range init() sets.
            c.add(Calendar.YEAR, -1);
            // One year back from the 29th of February yields the 28th, because Calendar clamps the
            // day.
            Date d = c.getTime();
            String years = format.format(d);
            txt_startime.setText(years);
        } else {

            // Clearing both texts here means a later date pick of only the start sends no request,
            // because the end is empty.
            common_police_area_year.setBackgroundResource(R.drawable.gray_rect_bg);
            common_police_area_year.setTextColor(0xff50a2ee);
            flags3 = 1;

            txt_startime.setText("");
            txt_endtime.setText("");
        }
        if (!StringUtils.isEmpty(code)) {
            getData(2, code);
        } else {
            getData(flag, areaID);
        }

    }

    /**
     * Copies both texts into startime and endtime first, because the listener compares against
     * endtime after the dialog closes.
     */
    @Event(R.id.ll_startime)
    private void setLl_startime(View vew){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Built without zero padding: picking month index 2 and day 5 gives year-3-5,
                // while the defaults use year-03-05.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                long st = TimerHelper.getStringToDatesed(time);
                long et = TimerHelper.getStringToDatesed(endtime);
                if (!StringUtils.isEmpty(endtime)) {
                    // A start after the end is rejected with a toast and leaves the old start. An
                    // equal start and end is accepted.
                    if (st > et) {
                        showCustomToast("\u7ed3\u675f\u65f6\u95f4\u5e94\u8be5\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4");
                    } else {
                        txt_startime.setText(time);
                        txt_startime.setTextColor(Color.parseColor("#333333"));
                        getData(flag, areaID);
                    }
                } else {
                    txt_startime.setText(time);
                    txt_startime.setTextColor(Color.parseColor("#333333"));
                }

            }
        };
        // The dialog opens on the calendar field, which holds the time the activity was created,
        // not the date currently shown.
        dialog1 = new DatePickerDialog(this, dateListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    /**
     * An end date can only be picked after a start exists. With a start present, a valid choice is
     * shown and triggers a refetch.
     */
    @Event(R.id.ll_endtime)
    private void setLl_endtime(View view){
        startime = txt_startime.getText().toString();
        endtime = txt_endtime.getText().toString();
        if (StringUtils.isEmpty(startime)) {
            showCustomToast("\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4!");
        } else {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                    // Compares against the start text captured when the dialog opened, so a start
                    // changed in the meantime is not seen.
                    long st = TimerHelper.getStringToDatesed(startime);
                    long et = TimerHelper.getStringToDatesed(time);
                    // A strict comparison: for example, start year-3-5 with end year-3-5 passes,
                    // while end year-3-4 is rejected.
                    if (st > et) {
                        showCustomToast("\u7ed3\u675f\u65f6\u95f4\u5e94\u8be5\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4");
                    } else {
                        txt_endtime.setText(time);
                        txt_endtime.setTextColor(Color.parseColor("#333333"));
                        // Always uses the flag field and areaID, meaning flag 1, which rereads
                        // both text views in getData.
                        getData(flag, areaID);
                    }
                }
            };
            dialog1 = new DatePickerDialog(this, dateListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
            dialog1.show();
        }
    }
    /**
     * Holds the most recently created date picker. Each press builds a new dialog.
     */
    private Dialog dialog1 = null;
    /**
     * Captured once when the activity is built and used only as the dialogs' initial date.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * 1 means unselected and 0 means selected. flags3 starts at 0 because the year range is
     * applied in init.
     */
    private int flags1 = 1;
    private int flags2 = 1;
    private int flags3 = 0;
    /**
     * Only flag 1 refreshes startime and endtime from the text views. Flag 2 sends whatever those
     * fields already hold, either the values from the extras or the last values captured by a date
     * picker.
     */
    private void getData(int flag, String areaid) {
        if (flag == 1) {
            startime = txt_startime.getText().toString();
            endtime = txt_endtime.getText().toString();
        }
        if (authLevel != null) {

        }
        EGRequestParams egp = new EGRequestParams();
        // hotelCheck is sent only for the values "1", "2" or "3". Any other value, including null,
        // leaves it out.
        if (!StringUtils.isEmpty(rizuke) && ("1".equals(rizuke) || "2".equals(rizuke) || "3".equals(rizuke))) {
            egp.addBodyParameter("hotelCheck", rizuke);
        }
        // The flag argument, not the field: 1 for a query by areaID and 2 for a query by area
        // code.
        egp.addBodyParameter("flag", flag + "");
        egp.addBodyParameter("orgid", areaid);
        egp.addBodyParameter("enterpriseType", enterpriseType);

        // sell_buy_Type is sent only when a batterytype extra was given. This is the value that
        // decides the sale or buy screen for TH016.
        if (batterytype != null) {
            egp.addBodyParameter("sell_buy_Type", batterytype);
        }
        // Blanks the fields themselves, not just the request. Rows opened later then get empty
        // dates too.
        if ("tongji".equals(tongji)) {
            startime = "";
            endtime = "";
        }
        egp.addBodyParameter("startTime", startime);
        egp.addBodyParameter("endTime", endtime);
        //是数据还是企业标识符-数据点
        egp.addBodyParameter("dataOrCompany", "2");
        // The response body is read as a bare JSON array. complete() does nothing, so only success
        // changes the list.
        HttpUtil.post(PoliceAreaListActivity.this, UrlConfig.POLICE_AREA, egp, new HttpUtil.Ok() {
            @Override
            public void success(String resp) {
                // The old rows are cleared before the reference is replaced. A null parse result
                // is replaced by an empty array.
                array.clear();
                // For example, the body [] gives an empty array, which hides rl_zuzhi. A body of
                // one object gives a single row and shows it.
                array = JSON.parseArray(resp);
                if (array == null) {
                    array = new JSONArray();
                }
                // Both branches hand the new array to the list, because the reference changes on
                // every response and the old data source would otherwise keep showing stale rows.
                if (array != null && array.size() > 0) {
                    recyclerView.setDataSource(array);
                    rl_zuzhi.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setDataSource(array);
                    // rl_zuzhi is hidden for an empty result and shown again when rows arrive.
                    rl_zuzhi.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String resp) {

            }
        });
    }



    /**
     * Shared with onBindData and the click listeners: each bind reads the row at the same position
     * from this array.
     */
    private JSONArray array ;
    /**
     * Every row uses list_item_tehang_area, wrapped in MyViewHolder, which onBindData then casts
     * to.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_tehang_area, null, false);
        return new MyViewHolder(view);
    }

    /**
     * Fills one row and also rewrites the activity's column headers, so the headers follow the
     * last row bound. A "false" flag selects one header pair; otherwise the pair depends on
     * rizuke.
     */
    @Override
    public void onBindData(BaseViewHolder hoderView, int i) {
        final JSONObject object = (JSONObject) array.get(i);
        final MyViewHolder holder = (MyViewHolder) hoderView;

        // These are the holder's views inside the row, not the activity's header fields of the
        // same name.
        holder.areaName.setText(object.getString("orgName"));
        holder.areaPeople.setText(object.getString("num"));
        // A row without a "flag" leaves the headers as they were.
        String flaggg = object.getString("flag");
        if(flaggg!=null){
            if("false".equals(flaggg)){
                areanum.setText("\u6570\u636e\u6570\u91cf");
                areaName.setText("\u4f01\u4e1a\u540d\u79f0");
            }else {
                // For rizuke "3" and "2" only the count header changes. Every other value,
                // including null, falls through to the default pair.
                if ("3".equals(rizuke)) {
                    areanum.setText("\u4e0a\u4f20\u6570\u636e\u4f01\u4e1a\u6570");
                    areaName.setText("\u7ec4\u7ec7\u673a\u6784");
                } else if ("2".equals(rizuke)) {
                    areanum.setText("\u4f01\u4e1a\u6ce8\u518c\u6570");
                    areaName.setText("\u7ec4\u7ec7\u673a\u6784");
                } else {
                    areanum.setText("\u4f01\u4e1a\u6570\u91cf");
                    areaName.setText("\u7ec4\u7ec7\u673a\u6784");
                }
            }
        }
        // The listener captures this row's object, so each tap acts on the data the row was bound
        // with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rows with flag "true" lead one level deeper: the new instance sees a non-empty
                // "areid" in init, hides the time row and queries with flag 2.
                if ("true".equals(object.getString("flag"))) {
                    Bundle bundle = new Bundle();
                    // The row's code becomes the next instance's code, so each level of nesting
                    // narrows the area further.
                    bundle.putString("areid", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("batterytype", batterytype);
                    bundle.putString("name", enterprisename);
                    bundle.putString("rizuke", rizuke);
                    bundle.putString("authLevel", authLevel);
                    // Dates are forwarded only when both are set. Otherwise the child's init turns
                    // the missing extras into empty strings.
                    if (!StringUtils.isEmpty(startime) && !StringUtils.isEmpty(endtime)) {
                        bundle.putString("startime", startime);
                        bundle.putString("endtime", endtime);
                    }
                    // For TH016 the title is chosen from batterytype instead of the name extra,
                    // and "1" and "2" use different titles.
                    if ("TH016".equals(enterpriseType)) {
                        if(batterytype.equals("1")){
                            startActivity(PoliceAreaListActivity.class, "\u51fa\u552e\u7535\u74f6\u8f66", bundle);
                        }else if(batterytype.equals("2")){
                            startActivity(PoliceAreaListActivity.class, "\u6536\u8d2d\u7535\u74f6\u8f66", bundle);
                        }

                    }else {
                        startActivity(PoliceAreaListActivity.class, enterprisename, bundle);
                    }
                } else {
                    // Rows with any other flag open a detail screen. They pass "areaID" rather
                    // than "areid", plus the current dates even when those are empty.
                    Bundle bundle = new Bundle();
                    //往bundle 里也就是下传入一个标识符 告知二级页面的调用接口
                    bundle.putString("flag", "2");
                    bundle.putString("areaID", object.getString("code"));
                    bundle.putString("enterpriseType", enterpriseType);
                    bundle.putString("startime", startime);
                    bundle.putString("endtime", endtime);
                    bundle.putString("dataorcompany", "2");
                    bundle.putString("batterytype", batterytype);
                    bundle.putString("rizuke", rizuke);
                    // Picks the target activity by enterpriseType. Several types share
                    // GaEnterpriseList or PaimaiListPoliceActivity, and a type that matches no
                    // branch opens nothing.
                    if ("TH001".equals(enterpriseType)) {
                        startActivity(usedphonepoliceList.class, enterprisename, bundle);
                    } else if ("TH002".equals(enterpriseType)) {
                        startActivity(GasstationsListPoliceActivity.class, enterprisename, bundle);
                    } else if ("TH003".equals(enterpriseType)) {
                        startActivity(GaTenantListActivity.class, enterprisename, bundle);
                    } else if ("TH004".equals(enterpriseType)) {
                        startActivity(JewelryList.class, enterprisename, bundle);
                    } else if ("TH005".equals(enterpriseType)) {
                        startActivity(JunksListPoliceActivity.class, enterprisename, bundle);
                    }else if ("TH006".equals(enterpriseType)) {
                        startActivity(GaEnterpriseList.class, enterprisename, bundle);
                    }else if ("YJSP".equals(enterpriseType)) {
                        startActivity(GaEnterpriseList.class, enterprisename, bundle);
                    }else if ("BUILDING".equals(enterpriseType)) {
                        startActivity(GaEnterpriseList.class, enterprisename, bundle);
                    }else if ("STAFFAGENCY".equals(enterpriseType)) {
                        startActivity(GaEnterpriseList.class, enterprisename, bundle);
                    }else if ("TEMPLE".equals(enterpriseType)) {
                        startActivity(GaEnterpriseList.class, enterprisename, bundle);
                    } else if ("TH007".equals(enterpriseType)) {
                        startActivity(ConduitsLeaseListPoliceActivity.class, enterprisename, bundle);
                    } else if ("TH008".equals(enterpriseType)) {
                        startActivity(KezhangPoliceList.class, enterprisename, bundle);
                    } else if ("TH009".equals(enterpriseType)) {
                    } else if ("TH010".equals(enterpriseType)) {
                        startActivity(GaUsedCarListActivity.class, enterprisename, bundle);
                    } else if ("TH011".equals(enterpriseType)) {
                    } else if ("TH012".equals(enterpriseType)) {
                        startActivity(UnlockListActivity.class, enterprisename, bundle);
                    } else if ("TH013".equals(enterpriseType)) {
                        startActivity(ConsignmentListPoliceActivity.class, enterprisename, bundle);
                    } else if ("TH014".equals(enterpriseType)) {
                        startActivity(PoliceErShouComputerListActivity.class, enterprisename, bundle);
                    } else if ("TH015".equals(enterpriseType)) {
                        startActivity(MotorCarRentListActivity.class, enterprisename, bundle);
                    } else if ("TH016".equals(enterpriseType)) {

                        // Here batterytype is compared as the receiver of equals, so a null value
                        // matches neither branch and opens nothing.
                        if("1".equals(batterytype)){
                            startActivity(BatterycarSaleList_policeActivity.class, "\u51fa\u552e\u7535\u74f6\u8f66", bundle);
                        }else if("2".equals(batterytype)){
                            startActivity(BatterycarBuyList_PoliceActivity.class, "\u6536\u8d2d\u7535\u74f6\u8f66", bundle);
                        }
                    } else if ("TH021".equals(enterpriseType)) {
                        startActivity(PaimaiListPoliceActivity.class, enterprisename, bundle);
                    } else if ("TH022".equals(enterpriseType)) {
                        startActivity(PaimaiListPoliceActivity.class, enterprisename, bundle);
                    }else if ("TH023".equals(enterpriseType)) {
                        startActivity(GaPassengerAutonymMainActivity.class, enterprisename, bundle);
                    }else if ("TH024".equals(enterpriseType)) {
                        startActivity(ConsignmentListPoliceActivity.class, enterprisename, bundle);
                    }


                }
            }
        });
    }

    /**
     * Holds the two text views of a row. Taps are handled by the listener set in onBindData, not
     * by this holder.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView areaName;
        private TextView areaPeople;


        public MyViewHolder(View itemView) {
            super(itemView);
            areaName = (TextView) itemView.findViewById(R.id.areaName);
            areaPeople = (TextView) itemView.findViewById(R.id.areaPeople);
        }

        /**
         * Left empty because onBindData attaches its own click listener to itemView.
         */
        @Override
        public void onClick(View v) {
        }

        /**
         * Returning false leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
