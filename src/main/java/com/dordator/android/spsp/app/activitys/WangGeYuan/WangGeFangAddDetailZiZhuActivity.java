/*
 * Lets the user enter or edit one lessor record and a variable-length list of co-resident cards,
 * then posts both as JSON. On start, initView registers with the shared RefreshSender and reads
 * the "id" extra. With an id, getDetail loads the saved record and updateView fills the form and
 * rebuilds the cards. Without one, it adds one empty card and fetches the community list, which is
 * picked automatically when it holds exactly one entry. Community choices arrive through update(),
 * the house area through onActivityResult, and save() validates everything before posting; all of
 * these share the plain String fields plus vlist and mindex.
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

/**
 * The layout is injected through ContentView, and the Observer interface is how the chooser screen
 * hands back the selected community index.
 */
@ContentView(R.layout.activity_wang_fang_zizhu_adddetail)
public class WangGeFangAddDetailZiZhuActivity extends BaseAppActivity implements Observer {

    @ViewInject(R.id.tv_add)
    private TextView tv_add;
    @ViewInject(R.id.ll_contain)
    private LinearLayout ll_contain;

    /**
     * 1-based number for the next card to be added. Card 1 hides its delete button, and the value
     * is reset to vlist.size() + 1 after every add or remove, so two cards give mindex 3.
     */
    int mindex = 1;
    /**
     * Kept in the same order as the card views inside ll_contain; the card at index i carries
     * delete tag i + 1.
     */
    List<ViewModel> vlist = new ArrayList<>();
    JSONArray jlist = new JSONArray();

    @ViewInject(R.id.rl_area)
    private RelativeLayout rl_area;
    @ViewInject(R.id.rl_adress_area)
    private RelativeLayout rl_adress_area;

    @ViewInject(R.id.tv_area)
    private TextView tv_area;
    @ViewInject(R.id.tv_adress_area)
    private TextView tv_adress_area;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_tel)
    private EditText et_tel;
    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.et_cardNum)
    private EditText et_cardNum;

    @ViewInject(R.id.et_name)
    private EditText et_name;

    private Dialog dialog1 = null;// 日期选择器
    /**
     * Captured once when the activity is created, so the date picker always opens on that day, not
     * on the date already shown.
     */
    private Calendar calendar = Calendar.getInstance();// 用来设置当前日期

    @Override
    protected void init() {
        // Listeners are attached only after initView has read the intent and started any loading.
        initView();
        initEvent();
    }

    private void initEvent() {
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard(mindex, null);
            }
        });

        // The picked area comes back through onActivityResult, which only reads results with
        // request code 1.
        rl_adress_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(AreaSelectActivity2.class,"地区选择",null);
            }
        });
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCheck is false here, so any non-empty community list opens the chooser, even
                // one with a single entry; the choice returns through update().
                getChooseData(UrlConfig.tfGridThing_gridType, "addressName", 2, false);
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
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int dayOfMonth) {
                        String sMonth = "";
                        String sDay = "";
                        // month is zero-based, so months 0 to 8 get a leading zero: month 2 and
                        // day 5 become "-03-05".
                        if (month < 9) {
                            sMonth = "0" + (month + 1);
                        } else {
                            sMonth = "" + (month + 1);
                        }
                        if (dayOfMonth < 10) {
                            sDay = "0" + (dayOfMonth);
                        } else {
                            sDay = "" + (dayOfMonth);
                        }
                        tv_time.setText(year + "-" + sMonth + "-" + sDay);
                        // Dark text marks a real choice; until then the field holds the
                        // placeholder that save() rejects.
                        tv_time.setTextColor(0xff333333);
                    }

                };
                dialog1 = new DatePickerDialog(WangGeFangAddDetailZiZhuActivity.this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
            }
        });
    }

    /**
     * Copies the form into the member fields first, then checks them in a fixed order; the first
     * failed check shows a toast and returns without posting anything.
     */
    private void save() {
        EGRequestParams para = new EGRequestParams();
        lessorName = et_name.getText().toString().trim();
        lessorIdNo = et_cardNum.getText().toString().trim();
        mobile = et_tel.getText().toString().trim();
        lendTime = tv_time.getText().toString().trim();
        String addressDetail = et_address.getText().toString().trim();
        // Returns null when no area has been picked, so the area check below fails even if a house
        // address was typed.
        addressStr = getAddressStr(addressDetail, sArea);
        // gridAddress is only set by an auto-pick in getChooseData, by update(), or by updateView,
        // so typing alone never fills it.
        if (TextUtils.isEmpty(gridAddress)) {
            showCustomToast("所在社区不能为空");
            return;
        }
        if (TextUtils.isEmpty(lessorName)) {
            showCustomToast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(lessorIdNo)){
            showCustomToast("身份证号不能为空");
            return;
        }
        // If isIDCard throws ParseException, the number is treated as invalid and nothing is
        // posted.
        try {
            // isIDCard returning false and isIDCard throwing ParseException lead to the same toast
            // and early return.
            if(!IDCardUtils.isIDCard(lessorIdNo)){
                showCustomToast("出租方身份证号格式不正确");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            showCustomToast("出租方身份证号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(addressStr)) {
            showCustomToast("地区不能为空");
            return;
        }
        if (TextUtils.isEmpty(addressDetail)) {
            showCustomToast("房屋地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showCustomToast("手机号码不能为空");
            return;
        }
        if(!PhoneUtils.isMobileNO(mobile)){
            showCustomToast("手机号码格式不正确");
            return;
        }
        // The placeholder text counts as empty, because tv_time shows it until a date is chosen or
        // loaded.
        if (TextUtils.isEmpty(lendTime) || "请选择".equals(lendTime)) {
            showCustomToast("出租时间不能为空");
            return;
        }
        JSONObject json = new JSONObject();
        json.put("gridAddress", gridAddress);
        json.put("lessorIdNo", lessorIdNo);
        json.put("lessorName", lessorName);
        json.put("lessorMobile", mobile);
        json.put("address", addressStr);
        json.put("lendTime", lendTime);
        // areaName and areaCode come from the same community pick that filled gridAddress.
        json.put("gridAddressName",areaName);
        json.put("gridAddressCode",areaCode);
        // The id is sent only when the screen was opened with an id.
        if (!TextUtils.isEmpty(saveId))
            json.put("id", saveId);
        // A null result means a card failed validation and its toast is already shown. No cards
        // gives an empty array, which is still posted.
        JSONArray jlist = getUpArrList();
        if (jlist != null) {
            para.addBodyParameter("category", "2");
            para.addBodyParameter("lessor", json.toJSONString());
            para.addBodyParameter("tenantry", jlist.toJSONString());

            // The screen closes only on success; complete() does nothing, so on failure the form
            // stays as it was.
            HttpUtil.post(this, UrlConfig.tfgridlessor_save, para, new HttpUtil.Ok() {
                @Override
                public void success(String responseInfo) {
                    showCustomToast("操作成功");
                    finish();
                }

                @Override
                public void complete(String responseInfo) {

                }
            });
        }
    }

    /**
     * Wraps the typed detail, areaId and the area name into one JSON string, or returns null when
     * no area has been chosen.
     */
    private String getAddressStr(String detail, String area) {
        if (TextUtils.isEmpty(area))
            return null;
        JSONObject json = new JSONObject();
        json.put("addressDetail", detail);
        json.put("addressCode",areaId);
        json.put("addressName", area);
        return json.toString();
    }

    /**
     * Non-empty only when editing; it decides between loading a record and starting a blank form,
     * and whether ids are posted.
     */
    private String saveId;
    private String addressStr;//地区
    private String sArea;
    /**
     * Code of the picked house area, set together with sArea by onActivityResult or updateView.
     */
    private String areaId;

    private String lessorName;
    private String lessorIdNo;
    private String mobile;
    private String lendTime;
    /**
     * Holds the chosen community as a JSON string, not a display name.
     */
    private String gridAddress;

    private String areaName;
    private String areaCode;

    private void initView() {
        // Registered before anything else so chooser results can reach update(); onDestroy removes
        // it.
        RefreshSender.getInstances().addObserver(WangGeFangAddDetailZiZhuActivity.this);
        // getExtras() returns null for an Intent without extras, so this screen must always be
        // started with a bundle, even an empty one.
        saveId = getIntent().getExtras().getString("id");
        if (!TextUtils.isEmpty(saveId)) {
            getDetail();
        }else{
            addCard(mindex, null);
            // isCheck is true: a single community is filled in silently, while a longer list shows
            // nothing until the user taps rl_area.
            getChooseData(UrlConfig.tfGridThing_gridType, "addressName", 2, true);
        }

    }

    private void getDetail() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", saveId);
        HttpUtil.post(WangGeFangAddDetailZiZhuActivity.this, UrlConfig.tfgridlessor_query, para, new HttpUtil.Ok() {
            @Override
            public void success(String responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo);
                updateView(json);
            }

            @Override
            public void complete(String responseInfo) {

            }
        });
    }

    /**
     * Fills every field from the "tfGridlessor" object and adds one card per entry in "list". It
     * has to run before any save so that gridAddress, sArea and areaId hold values.
     */
    private void updateView(JSONObject jsonObject) {
        JSONObject object1 = jsonObject.getJSONObject("tfGridlessor");
        lessorName = object1.getString("lessorName");
        lessorIdNo = object1.getString("lessorIdNo");
        mobile = object1.getString("lessorMobile");
        lendTime = object1.getString("lendTime");
        gridAddress = object1.getString("gridAddress");
        // When gridAddress does not parse to an object, the shown name falls back to
        // gridAddressName.
        JSONObject gridObj = JSON.parseObject(gridAddress);
        String temp = object1.getString("address");
        JSONObject objTemp = JSON.parseObject(temp);
        String adressDetail = objTemp.getString("addressDetail");
        et_address.setText(adressDetail);
        sArea = objTemp.getString("addressName");
        areaId = objTemp.getString("addressCode");
        tv_adress_area.setText(ValueUtils.spl(sArea));
        tv_adress_area.setTextColor(0xff333333);
        // Sets the same text a second time, so the house address field ends up with the loaded
        // detail either way.
        et_address.setText(adressDetail);

        if (gridObj != null)
            tv_area.setText(""+gridObj.getString("addressName"));
        else
            tv_area.setText(Helper.value(object1.getString("gridAddressName"),""));
        areaName = object1.getString("gridAddressName");
        areaCode = object1.getString("gridAddressCode");
        JSONObject areaJson = new JSONObject();
        areaJson.put("gridAddressName",areaName);
        areaJson.put("gridAddressCode",areaCode);
        areaJson.put("addressName",areaName);
        areaJson.put("addressCode",areaCode);
        // Rewrites gridAddress with both key pairs, so saving again without a new pick still sends
        // the loaded community.
        gridAddress = areaJson.toJSONString().toString();
        tv_area.setTextColor(0xff333333);
        et_name.setText(lessorName);
        et_cardNum.setText(lessorIdNo);
        et_tel.setText(mobile);
        // lendTime arrives as a millisecond count and is divided by 1000 before formatting, so
        // 1,500,000,000,000 becomes 1,500,000,000.
        tv_time.setText(DateUtils.ParseLongDate(Long.parseLong(lendTime) / 1000));
        tv_time.setTextColor(0xff333333);
        // Each entry calls addCard with the current mindex, which grows by one per card, so the
        // cards are numbered 1, 2, 3 in list order.
        JSONArray list = JSON.parseArray(jsonObject.getString("list"));
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = list.getJSONObject(i);
                addCard(mindex, object);
            }
        }
    }

    /**
     * 添加一个同住人员
     */
    private void addCard(int index, JSONObject arr) {
        // With no JSON source the card starts blank and keeps an empty id.
        String name = "";
        String card = "";
        String tel = "";
        String id = "";
        if (arr != null) {
            name = arr.getString("tenantryName");
            card = arr.getString("tenantryIdNo");
            tel = arr.getString("tenantryMobile");
            id = arr.getString("id");
        }
        final View view = LayoutInflater.from(WangGeFangAddDetailZiZhuActivity.this).inflate(R.layout.activity_wangge_zizhu_additem, null, false);

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        EditText editText_name = (EditText) view.findViewById(R.id.et_name);
        EditText editText_num = (EditText) view.findViewById(R.id.et_cardNum);
        EditText editText_tel = (EditText) view.findViewById(R.id.et_tel);
        editText_name.setText(name + "");
        editText_num.setText(card + "");
        editText_tel.setText(tel + "");

        // The first card never shows a delete button, so a new form always keeps at least one
        // card.
        if (index == 1) {
            tv_del.setVisibility(View.GONE);
        }
        // The tag holds the card's 1-based position, and the delete handler turns it back into a
        // vlist index.
        tv_del.setTag(index);
        tv1.setText("同住人员");

        ll_contain.addView(view);

        final ViewModel model = new ViewModel();
        model.view = view;
        model.tv_del = tv_del;
        // The server id is kept so getUpArrList can send it back when editing.
        model.id = id;

        vlist.add(model);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag minus one gives the vlist index. Deleting card 2 of 3 removes index 1,
                // retags the other two as 1 and 2, renames the titles and sets mindex to 3.
                int i = Integer.parseInt("" + v.getTag()) - 1;
                View rmv = vlist.get(i).view;
                ll_contain.removeView(rmv);
                vlist.remove(i);

                for (int j = 0; j < vlist.size(); j++) {
                    vlist.get(j).tv_del.setTag(j + 1);
                }
                reFreshView();
                mindex = vlist.size() + 1;
            }
        });

        // Recomputed from the list size, not incremented, so it stays right after removals.
        mindex = vlist.size();
        mindex++;
        reFreshView();
    }

    /**
     * Renumbers the titles by list position; getUpArrList also puts these titles into its toasts.
     */
    private void reFreshView() {
        for (int i = 0; i < vlist.size(); i++) {
            TextView textView = (TextView) vlist.get(i).view.findViewById(R.id.tv1);
            textView.setText("同住人员" + (i + 1));
        }
    }

    /**
     * 获取类别
     */
    private JSONArray listStr = new JSONArray();

    /**
     * Posts with villageType "2" and either auto-picks a single entry (only when isCheck is true)
     * or passes the whole list to the chooser screen (only when isCheck is false).
     */
    private void getChooseData(String url, String key, int chooseType, Boolean isCheck) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        HttpUtil.post(WangGeFangAddDetailZiZhuActivity.this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String responseInfo) {
                // Kept in a field because update() later reads the chosen entry from this list by
                // index.
                listStr = JSON.parseArray(responseInfo);
                if (listStr.size() > 0) {
                    if(listStr.size() == 1 && isCheck) {
                        gridAddress = listStr.getJSONObject(0).toJSONString();
                        areaName = listStr.getJSONObject(0).getString("addressName");
                        areaCode = listStr.getJSONObject(0).getString("addressCode");
                        if (!StringUtils.isEmpty(areaName))
                        tv_area.setText("" + areaName);
                        tv_area.setTextColor(0xff333333);
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putInt("chooseType", chooseType);
                        bundle.putString("label", key);
                        bundle.putString("listStr", listStr.toJSONString());
                        if (chooseType == 1) {
                            if(!isCheck)
                            WangGeFangAddDetailZiZhuActivity.this.startActivity(WangGeChooseActivity.class, "类别", bundle);
                        } else {
                            if(!isCheck)
                            WangGeFangAddDetailZiZhuActivity.this.startActivity(WangGeChooseActivity.class, "区域", bundle);
                        }
                    }
                }
            }

            @Override
            public void complete(String responseInfo) {
            }

        });
    }

    /**
     * Builds the tenantry array in card order and returns null at the first card with a missing
     * name, ID number or phone, or a bad ID number or phone, after showing a toast that names that
     * card.
     */
    private JSONArray getUpArrList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < vlist.size(); i++) {
            View view = vlist.get(i).view;
            String id = vlist.get(i).id;

            EditText editText_name = (EditText) view.findViewById(R.id.et_name);
            TextView textView = (TextView) view.findViewById(R.id.tv1);
            String temp = textView.getText().toString();
            String name = editText_name.getText().toString();
            if (TextUtils.isEmpty(name)) {
                showCustomToast("请输入" + temp);
                return null;
            }

            EditText editText_num = (EditText) view.findViewById(R.id.et_cardNum);
            String num = editText_num.getText().toString();
            if (TextUtils.isEmpty(num)) {
                showCustomToast("请输入" + temp + "身份证号");
                return null;
            }
            try {
                if(!IDCardUtils.isIDCard(num)){
                    showCustomToast(temp + "身份证号格式不正确");
                    return null;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            EditText editText_tel = (EditText) view.findViewById(R.id.et_tel);
            String tel = editText_tel.getText().toString();
            if (TextUtils.isEmpty(tel)) {
                showCustomToast("请输入" + temp + "手机号码");
                return null;
            }
            if(!PhoneUtils.isMobileNO(tel)){
                showCustomToast(temp + "手机号码格式不正确");
                return null;
            }
            JSONObject object = new JSONObject();
            object.put("tenantryName", name);
            object.put("tenantryIdNo", num);
            object.put("tenantryMobile", tel);
            // sort is the card's 1-based position as a string, so it follows the order on screen
            // after any deletions.
            object.put("sort", (i + 1) + "");
            // Cards added during an edit have an empty id, which is still sent.
            if (!TextUtils.isEmpty(saveId))
                object.put("id", id);
            list.add(object);
        }
        return list;
    }

    private void getData(boolean isLoadMore) {

    }

    /**
     * Ties one card's view and delete button to the server id it was loaded with.
     */
    class ViewModel {
        public Boolean isEnable;
        public TextView tv_del;
        public View view;
        public String id;
    }

    /**
     * Only messages of type WangGeChoose_Add are handled; their "index" picks an entry from the
     * listStr loaded by getChooseData.
     */
    @Override
    public void update(Observable o, Object arg) {
        // 处理所在社区选择结果
        JSONObject object = JSON.parseObject(arg.toString());
        if (MsgType.WangGeChoose_Add.equals(object.getString("type"))) {
            try {
                // Any failure here, such as a bad number or an index outside listStr, is swallowed
                // and leaves the previous community in place.
                chooseIndex = Integer.valueOf(object.getString("index"));
                chooseType = Integer.valueOf(object.getString("chooseType"));
                gridAddress = listStr.getJSONObject(chooseIndex).toJSONString();
                areaName = listStr.getJSONObject(chooseIndex).getString("addressName");
                areaCode = listStr.getJSONObject(chooseIndex).getString("addressCode");
                if (!StringUtils.isEmpty(areaName))
                tv_area.setText("" + areaName);
                tv_area.setTextColor(0xff333333);
            } catch (Exception e) {

            }
        }
    }

    private int chooseIndex;
    private int chooseType;//类别或地区

    @Override
    protected void onDestroy() {
        // java.util.Observable keeps a reference to every registered observer, so removing this
        // one stops update() from being called on a destroyed screen.
        RefreshSender.getInstances().deleteObserver(WangGeFangAddDetailZiZhuActivity.this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with extras of type "area_select" changes the area; any other result
        // is ignored.
        if(requestCode == 1){
            if (data == null) {
                return;
            }
            Bundle b = data.getExtras();
            if(b!=null){
                String type = b.getString("type");
                if("area_select".equals(type)){
                    sArea = b.getString("area");
                    areaId = b.getString("area_id");
                    // The dark text color marks the area as chosen, matching the loaded state set
                    // in updateView.
                    tv_adress_area.setText(ValueUtils.spl(sArea));
                    tv_adress_area.setTextColor(0xff333333);
                }
            }
        }
    }
}
