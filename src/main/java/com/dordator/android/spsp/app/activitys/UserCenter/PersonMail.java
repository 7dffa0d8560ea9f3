/*
 * Member list for the id passed in the "id" extra. It is reloaded from COMPANY_USER_LIST on every
 * onResume and shown in alphabetical groups. filledData tags each member with the uppercase first
 * pinyin letter of the real name, or "#", and orders the members A to Z with "#" last. updataview
 * then rebuilds SortAdapter2 over that list. The side bar jumps to a letter's first row. The
 * scroll listener keeps a floating header showing the current letter and pushes it up as the next
 * group arrives. A tap opens the member's details; a long press asks for confirmation, deletes the
 * member and reloads.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.view.SideBar;
import com.dordator.android.spsp.app.adapters.SortAdapter2;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;
import com.dordator.android.spsp.base.utils.CharacterParser;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 全部成员
 *
 */
@ContentView(R.layout.fragment_company_mail)
public class PersonMail extends BaseAppActivity {


    private CharacterParser characterParser;
    /**
     * Replaced on each load and handed directly to the adapter, so the click and long-press
     * handlers index into exactly what is displayed.
     */
    private List<MyUnitListSortModel> SourceDateList;

    private PinyinComparator pinyinComparator;

    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;

    private SortAdapter2 adapter;

    @ViewInject(R.id.top_layout)
    private LinearLayout xuanfuLayout;//上悬浮框布局
    @ViewInject(R.id.top_char)
    private TextView xuanfaText;//上悬浮框布局字母
    @ViewInject(R.id.add)
    private LinearLayout add;

    private int state;
    /**
     * Bucket order used by filledData: 26 letters, then "#", giving 27 groups.
     */
    private String[] strzimu = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};
    String staus = "";

    private String id;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(dialog);

        // filledData on an empty list returns an empty list, so the screen starts blank until
        // getData, called from onResume, fills it.
        SourceDateList = new ArrayList<>();
        SourceDateList = filledData(SourceDateList);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter2(this, SourceDateList, false);
        sortListView.setAdapter(adapter);

        initEvent();
    }


    @Override
    public void onResume() {

        super.onResume();
        getData();

    }

    private void initEvent() {

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, so the list does not move.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Bundle bundle = new Bundle();
                bundle.putString("id", SourceDateList.get(position).getId());
                bundle.putBoolean("myIsOwner", false);
                startActivity(EmployeeActivity.class, "员工详情", bundle);

            }
        });
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The section is the character code of the first visible row's letter, e.g. 66 for
                // "B".
                int section = adapter.getSectionForPosition(firstVisibleItem);
                int nextSecPosition = -1;
                // For a letter group, scan the following letters for the first one present, e.g.
                // from "B" with the next group "D" at row 7, nextSecPosition is 7. If none of the
                // next 25 codes exists, the row after the first visible one is treated as the
                // boundary. The "#" group is never scanned.
                if (!String.valueOf((char) section).equals("#")) {
                    for (int i1 = 1; i1 < 26; i1++) {
                        if (adapter.getPositionForSection(section + i1) != -1) {
                            nextSecPosition = adapter.getPositionForSection(section + i1);
                            break;
                        }
                        if (i1 == 25) {
                            nextSecPosition = firstVisibleItem + 1;
                        }
                    }
                }
                // The header is reset to the top and relabelled only when the first visible row
                // changes, not on every pixel of scrolling.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    if (adapter.getCount() > 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
                        params.topMargin = 0;
                        xuanfuLayout.setLayoutParams(params);
                        xuanfaText.setText(String.valueOf((char) section));
                    }
                }

                // Push-up applies only when the next group starts right below the first visible
                // row.
                if (nextSecPosition == firstVisibleItem + 1 && absListView.getChildAt(0) != null) {
                    View childView = absListView.getChildAt(0);
                    int titleHeight = xuanfuLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
                    //移动的距离，动态改变title的位置
                    if (bottom < titleHeight) {
                        // The negative margin slides the header up by the overlap, e.g. header
                        // height 60 and child bottom 20 give topMargin -40.
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        xuanfuLayout.setLayoutParams(params);
                    } else {
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            xuanfuLayout.setLayoutParams(params);
                        }
                    }
                }
                // Kept across callbacks; its initial value of -1 makes the first callback always
                // label the header.
                lastFirstVisibleItem = firstVisibleItem;


            }
        });

        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Taken now, so a reload before the answer does not change who is deleted.
                final String staffId = SourceDateList.get(position).getId();
                new AlertDialog.Builder(view.getContext())

                        .setMessage("您确定要删除该员工吗？")

                        .setNegativeButton("否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Alert Dialog自动消失
                                dialog.cancel();

                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Uses the id captured at press time, not a fresh lookup by
                                // position.
                                delete(staffId);
                            }
                        })
                        .show();

                return true;
            }
        });
    }


    private void delete(String str) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", str);

        // On success the list is reloaded, which rebuilds the adapter from the server's new list.
        HttpUtil.post(this, UrlConfig.DELETE_EMPLOYEER, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

                showSuccess("删除成功！");
                getData();
            }

            @Override

            public void complete(String str) {

            }


        });
    }

    /**
     * Puts "#" after every letter and otherwise compares letters as strings, e.g. "#" vs "A" gives
     * 1 and "A" vs "C" is negative. Collections.sort is stable, so members keep their fetched
     * order within a letter.
     */
    public class PinyinComparator implements Comparator<MyUnitListSortModel> {

        @Override
        public int compare(MyUnitListSortModel o1, MyUnitListSortModel o2) {
            // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序

            if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
                return 1;
            } else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
                return -1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }

        }


    }

    private int lastFirstVisibleItem = -1;

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("authId", id);
        // The current id goes up as authId, and the response body is parsed as a JSON array of
        // member models.
        HttpUtil.postNoProcess(this, UrlConfig.COMPANY_USER_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

                SourceDateList = JSON.parseArray(str, MyUnitListSortModel.class);

                // Grouping and sorting are skipped for an empty result, which is still shown so an
                // emptied list clears the screen.
                if (SourceDateList.size() > 0) {
                    SourceDateList = filledData(SourceDateList);
                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                }
                updataview();

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * A new adapter is built rather than the old one being updated. The floating header then snaps
     * back to the top, showing the letter of row 0.
     */
    private void updataview() {
        adapter = new SortAdapter2(this, SourceDateList, false);
        sortListView.setAdapter(adapter);
        int section = adapter.getSectionForPosition(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
        params.topMargin = 0;
        xuanfuLayout.setLayoutParams(params);
        xuanfaText.setText(String.valueOf((char) section));

    }

    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<MyUnitListSortModel> filledData(List<MyUnitListSortModel> date) {
        // The first pass writes sortLetters into the input items themselves. The second pass
        // copies them into a new list grouped in strzimu order, keeping input order within each
        // group.
        List<MyUnitListSortModel> mSortList = new ArrayList<MyUnitListSortModel>();
        List<MyUnitListSortModel> mSortListTemp = new ArrayList<MyUnitListSortModel>();
        mSortListTemp = date;
        MyUnitListSortModel sortModel;
        if (date.size() != 0) {
            for (int i = 0; i < date.size(); i++) {
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(date.get(i).getRealName());
                // Only an uppercase A to Z first pinyin character becomes a group letter; digits,
                // symbols and others go to "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    date.get(i).setSortLetters(sortString.toUpperCase());
                } else {
                    date.get(i).setSortLetters("#");
                }
            }

            // Every item falls into exactly one of the 27 buckets, so the output has the same
            // items as the input. For example, pinyin "zhang", "li", "9x" gives the order "li",
            // "zhang", "9x". This costs 27 × n comparisons.
            for (int i1 = 0; i1 < 27; i1++) {
                sortModel = new MyUnitListSortModel();
                for (int j = 0; j < date.size(); j++) {
                    Integer m = (int) mSortListTemp.get(j).getSortLetters().charAt(0);
                    Integer m1 = (int) strzimu[i1].charAt(0);
                    if (m == m1) {
                        mSortList.add(date.get(j));
                    }
                }

            }
        }

        return mSortList;
    }
}
