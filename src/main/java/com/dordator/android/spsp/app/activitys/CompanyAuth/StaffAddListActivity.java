/*
 * Lists the staff of one company authorization, grouped by the pinyin initial of each real name,
 * with a side letter bar for jumping and a floating letter header that is pushed up as the next
 * group scrolls in. init asks for the signed-in user's name and mobile, reads id, state and isSB
 * from the extras and attaches an adapter over an empty list; onResume reloads the list from the
 * server whenever state is 3. getData runs the server list through filledData and the comparator,
 * then rebuilds the adapter in updataview. Tapping a row opens its employee page, long-pressing
 * another person's row offers a delete that reloads the list, and the add view opens the search
 * screen.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.EmployeeActivity;
import com.dordator.android.spsp.app.activitys.view.SideBar;
import com.dordator.android.spsp.app.adapters.SortAdapter;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;
import com.dordator.android.spsp.app.widget.EasyDialog;
import com.dordator.android.spsp.base.utils.CharacterParser;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.fragment_company_mail)
public class StaffAddListActivity extends BaseAppActivity {
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.top_char)
    private TextView xuanfaText;
    @ViewInject(R.id.top_layout)
    private LinearLayout xuanfuLayout;
    /**
     * Bucket order for filledData: A to Z, then " " for names whose initial is not a letter, so
     * that group comes last.
     */
    private String[] strzimu = new String[]{"A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", " "};
    @ViewInject(R.id.tv)
    private TextView tv;
    @ViewInject(R.id.add)
    private LinearLayout add;

    /**
     * Only 3 shows the add view and lets onResume load the list.
     */
    private int state;
    private String id;

    private CharacterParser characterParser;
    private List<MyUnitListSortModel> SourceDateList;
    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;
    String staus = "";
    //上次第一个可见item的索引
    private int lastFirstVisibleItem = -1;
    private Boolean isSB;
    private Boolean isOwner = false;
    @Override
    protected void init() {
        // Runs asynchronously; personname and phone are set only when its reply arrives.
        getAuthState();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            state = bundle.getInt("state", 0);
            isSB = bundle.getBoolean("isSB");
            // The add label switches between two texts depending on isSB.
            if (isSB) {
                tv.setText("添加经办人");
            } else {
                tv.setText("添加员工");
            }
        }
        if (state == 3) {
            add.setVisibility(View.VISIBLE);
        }
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);

        SourceDateList = new ArrayList<MyUnitListSortModel>();

        // Attaching an adapter up front gives the listeners in initEvent one before the first
        // reply; they read the adapter field on each event, so they pick up the one built later by
        // updataview.
        SourceDateList = filledData(SourceDateList);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up staff added from the search screen or changed on the
        // detail page.
        if (state == 3) {
            getData();
        }
    }

    @Event(R.id.add)
    private void onAdd(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("hint", "请输入姓名、手机号等");
        bundle.putBoolean("isSB", isSB);
        // The shared search screen receives the authorization id, the hint text, isSB and the
        // staff fromType constant.
        bundle.putInt("fromType", CommSearchActivity.FROM_TYPE_STAFF);
        startActivity(CommSearchActivity.class, "", bundle);
    }

    private String personname;
    private String phone;

    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String obj) {
                JSONObject jsonObject = JSON.parseObject(obj);
                JSONObject data = jsonObject.getJSONObject("data");
                // Compared against each row on long press to recognise the user's own entry; until
                // this reply arrives both are null and match no row.
                personname = data.getString("realName");
                phone = data.getString("mobile");
            }

            @Override
            public void complete(String obj) {

            }

        });
    }

    private void initEvent() {
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row has that letter, so the list is left where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        //列表项点击，打开员工详情
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("isowner", SourceDateList.get(position).getIsowner());
                bundle.putString("id", SourceDateList.get(position).getId());
                // The employee page always receives myIsOwner as true.
                bundle.putBoolean("myIsOwner", true);
                startActivity(EmployeeActivity.class, "员工详情", bundle);
            }
        });
        //listview滚动
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滑动状态改变
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            //滑动
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // section is the character code of the first visible row's letter, e.g. 67 for
                // 'C'.
                int section = adapter.getSectionForPosition(firstVisibleItem);
                //下一分组的起始位置
                int nextSecPosition = -1;
                //空白分组不提供吸顶
                if (!String.valueOf((char) section).equals(" ")) {
                    // Searches the next 25 codes after section for the first letter that has rows,
                    // e.g. from 'C' it finds 'F' if D and E are empty. If nothing turns up by the
                    // 25th step, the next row is treated as the next group's start, so the last
                    // letter's header is still pushed off. Codes past 'Z' never match because
                    // filledData assigns only A-Z or " ".
                    for (int i = 1; i < 26; i++) {
                        if (adapter.getPositionForSection(section + i) != -1) {
                            nextSecPosition = adapter.getPositionForSection(section + i);
                            break;
                        } else {
                            if (i == 25) {
                                //后面没有其他字母分组时，按下一个item处理
                                nextSecPosition = firstVisibleItem + 1;
                            }
                        }
                    }
                }
                //第一个可见条目索引值发生变化时更新头部
                if (firstVisibleItem != lastFirstVisibleItem&&adapter.getCount()>0) {
                    // Clears any push offset before showing the new letter; skipped while the
                    // adapter is empty.
                    MarginLayoutParams params = (MarginLayoutParams) xuanfuLayout.getLayoutParams();
                    params.topMargin = 0;
                    xuanfuLayout.setLayoutParams(params);
                    //TextView上更新索引值
                    xuanfaText.setText(String.valueOf((char) section));
                }

                //下一分组到达头部时将头部上推
                if (nextSecPosition == firstVisibleItem + 1) {
                    // The push applies only when the next group starts at the second visible row.
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = xuanfuLayout.getHeight();
                        int bottom = childView.getBottom();
                        MarginLayoutParams params = (MarginLayoutParams) xuanfuLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            // The header shifts up by the overlap: with a 40 px header and a first
                            // row ending at 25 px, topMargin becomes -15.
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            xuanfuLayout.setLayoutParams(params);
                        } else {
                            // Layout params are reset only when the margin is non-zero, so
                            // scrolling does not request a new layout on every callback.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                xuanfuLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Remembered so that the header text is refreshed only when the first visible
                // index changes.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The signed-in user's own row, matched on both name and mobile, gets no delete
                // tip; the press is still consumed.
                if (SourceDateList.get(position).getRealName().equals(personname) && SourceDateList.get(position).getMobile().equals(phone)) {
                    return true;
                } else {
                    final String staffId = SourceDateList.get(position).getId();
                    // The tip sits above the pressed row, fades in and out over 600 ms and closes
                    // on an outside touch; tapping its tv view dismisses it and deletes the
                    // employee.
                    final EasyDialog dlog = new EasyDialog(StaffAddListActivity.this);
                    dlog.setLayoutResourceId(R.layout.layout_tip_text)//布局
                            .setBackgroundColor(0xFF555555)
                            .setLocationByAttachedView(view)//设置focusView
                            .setGravity(EasyDialog.GRAVITY_TOP)
                            .setAnimationAlphaShow(600, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(24, 24)
                            .setOutsideColor(0x00000000)
                            .show();
                    dlog.getContentView().findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlog.dismiss();
                            // The id was taken at long-press time, so a reload while the tip is
                            // open does not change which employee is deleted.
                            delete(staffId);
                        }
                    });
                }
                // Returning true consumes the long press so that the item click does not also
                // fire.
                return true;
            }
        });
    }

    private void delete(String str) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", str);
        HttpUtil.post(this, UrlConfig.DELETE_EMPLOYEER, para, new HttpUtil.Ok() {
            @Override
            public void success(String obj) {
                showCustomToast("删除成功！");
                // After a successful delete the whole list is fetched again rather than removing
                // the row locally.
                getData();
            }

            @Override
            public void complete(String obj) {

            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("authId", id);
        HttpUtil.postNoProcess(this, UrlConfig.COMPANY_USER_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String obj) {
                // The reply body is parsed directly as an array of rows and replaces the current
                // list.
                SourceDateList = JSON.parseArray(obj, MyUnitListSortModel.class);
                if (SourceDateList.size() > 0) {
                    SourceDateList = filledData(SourceDateList);
                    Collections.sort(SourceDateList, pinyinComparator);
                }
                // In isSB mode the add view shows only while the list has at most one entry;
                // otherwise state 3 keeps it visible.
                if (isSB) {
                    if (SourceDateList.size() > 1) {
                        add.setVisibility(View.GONE);
                    } else {
                        add.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (state == 3) {
                        add.setVisibility(View.VISIBLE);
                    }
                }
                updataview();
            }
            @Override
            public void complete(String obj) {

            }
        });
    }

    private void updataview() {
        // A new adapter is built for each load instead of updating the old one.
        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
        int section = adapter.getSectionForPosition(0);   //只有先设置数据   然后才能设置头
        MarginLayoutParams params = (MarginLayoutParams) xuanfuLayout.getLayoutParams();
        params.topMargin = 0;
        xuanfuLayout.setLayoutParams(params);
        //TextView上更新索引值
        xuanfaText.setText(String.valueOf((char) section));
    }

    /**
     * 为ListView填充数据
     */
    private List<MyUnitListSortModel> filledData(List<MyUnitListSortModel> date) {
        // Works in two passes: the first stores on each row the upper-case first pinyin letter of
        // its real name, or " " when that is not A-Z; the second copies rows into a new list
        // bucket by bucket in strzimu order, keeping server order inside each letter. Example:
        // names whose pinyin starts "zhang", "li" and one starting with a digit come out as L, Z,
        // then " ". An empty input returns a new empty list.
        List<MyUnitListSortModel> mSortList = new ArrayList<MyUnitListSortModel>();
        List<MyUnitListSortModel> mSortListTemp = new ArrayList<MyUnitListSortModel>();
        // mSortListTemp is the same list as date, so the second pass reads the letters the first
        // pass just wrote.
        mSortListTemp = date;
        if (date.size() != 0) {
            for (int i = 0; i < date.size(); i++) {
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(date.get(i).getRealName());
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    date.get(i).setSortLetters(sortString.toUpperCase());
                } else {
                    date.get(i).setSortLetters(" ");

                }
            }
            //排序
            for (int i = 0; i < 27; i++) {
                MyUnitListSortModel item = new MyUnitListSortModel();
                for (int j = 0; j < date.size(); j++) {
                    Integer value1 = (int) mSortListTemp.get(j).getSortLetters().charAt(0);
                    Integer value2 = (int) strzimu[i].charAt(0);
                    // Each row carries exactly one of the 27 letters, so it is copied once and the
                    // output has as many rows as the input.
                    if (value1 == value2) {
                        mSortList.add(date.get(j));
                    }
                }
            }
        }
        return mSortList;
    }

    /**
     * Ranks a row with a letter ahead of a row whose sort letter is blank.
     */
    public class PinyinComparator implements Comparator<MyUnitListSortModel> {
        @Override
        public int compare(MyUnitListSortModel o1, MyUnitListSortModel o2) {
            if (!o1.getSortLetters().equals(" ") && o2.getSortLetters().equals(" ")) {
                if (o1.getSortLetters().equals(" ") && !o2.getSortLetters().equals(" ")) {
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        }
    }

}
