/*
 * Lists the people of one organization, grouped and sorted by the first pinyin letter of each
 * name. A letter side bar jumps to a group, and a floating header shows the current letter. init
 * sets the list up empty, and getData fills it on each resume and rebuilds the adapter every time.
 * The listeners read the current adapter and SourceDateList fields when they fire, so positions
 * match what is shown. A long press offers deletion unless type is 2, but refuses the current user
 * and any person flagged as owner; a successful delete reloads the list.
 */
package com.dordator.android.spsp.app.activitys.tehang.OrgannizationManagement;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.base.BaseFragment;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.EmployeeActivity;
import com.dordator.android.spsp.app.activitys.view.SideBar;
import com.dordator.android.spsp.app.adapters.SortorgAdapter;
import com.dordator.android.spsp.app.models.MyUnitListSortModel;
import com.dordator.android.spsp.app.models.OrgListSortModel;
import com.dordator.android.spsp.app.widget.EasyDialog;
import com.dordator.android.spsp.base.utils.CharacterParser;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 机构人员
 */
@ContentView(R.layout.fragment_company_mail)
public class OriganizationPersonFragment extends BaseFragment {

    @ViewInject(R.id.add)
    private LinearLayout add;
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.dialog)
    private TextView dialog;//右侧滚动时显示的字母
    @ViewInject(R.id.tv)
    private TextView tv;
    //悬浮头部的一个类似于listview的head的布局
    @ViewInject(R.id.top_layout)
    private LinearLayout xuanfuLayout;
    @ViewInject(R.id.top_char)
    private TextView xuanfaText;
    private SortorgAdapter adapter;
    private String id, orgname, enterpriseRefId;
    private String personname, phone;

    /**
     * Bucket order used by filledData: A to Z, then a blank for names whose pinyin does not start
     * with a letter, so those names land last.
     */
    private String[] strzimu = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", " "};
    private CharacterParser characterParser;
    /**
     * The list the adapter shows and the click listeners index by position. getData replaces it as
     * a whole.
     */
    private List<OrgListSortModel> SourceDateList;
    private PinyinComparator pinyinComparator;

    String staus = "";
    private int type;
    private String userid;


    @Override
    protected void init(View view) {
        // Fetches the current user's real name and mobile into personname and phone. The request
        // is asynchronous, and the rest of init does not wait for it.
        getAuthState();
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            orgname = bundle.getString("orgname");
            type = bundle.getInt("type");
            enterpriseRefId = bundle.getString("enterpriseRefId");

            // Only type 0 makes the add entry visible. Other types leave its visibility as it was.
            if (type == 0)
                add.setVisibility(View.VISIBLE);

            // The logged-in user's id, read only when arguments exist. The long-press delete
            // compares each person against it and does nothing while it is empty.
            userid = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity()).getJSONObject("account").getString("userId");
        }
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        // Starts as an empty list, so filledData and the sort yield an empty list here. Real rows
        // arrive from getData on resume.
        SourceDateList = new ArrayList<OrgListSortModel>();
        SourceDateList = filledData(SourceDateList);
        Collections.sort(SourceDateList, pinyinComparator);// 根据a-z进行排序源数据

        adapter = new SortorgAdapter(getActivity(), SourceDateList);

        sortListView.setAdapter(adapter);

        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Event(R.id.add)
    private void setadd(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("hint", "请输入姓名、手机号等");
        bundle.putString("orgname", orgname);
        bundle.putString("enterpriseRefId", enterpriseRefId);
        // Opens the shared search screen in its organization-person mode, passing this
        // organization's id, name and enterprise plus the hint text.
        bundle.putInt("fromType", CommSearchActivity.FROM_TYPE_ORG_PERSON);
        startActivity(CommSearchActivity.class, "", bundle);
    }

    /**
     * 获取当前用户姓名和手机号
     */
    private void getAuthState() {
        EGRequestParams para=new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject obj = JSON.parseObject(result).getJSONObject("data");
                personname=obj.getString("realName");
                phone=obj.getString("mobile");
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void initEvent() {
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The adapter is asked for the first row of the touched letter by its character
                // code. A result of -1 means no person has that letter, and the list then stays
                // where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        //点击查看员工详情
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position maps straight into SourceDateList because the current adapter was built
                // from that same list.
                bundle.putString("id", (SourceDateList.get(position)).getId());
                bundle.putString("type", "org");
                startActivity(EmployeeActivity.class, "员工详情", bundle);
            }
        });


        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                //删除员工
                if (type != 2) {
                    // Taken now, so a reload while the tip is open does not change who is deleted.
                    final OrgListSortModel person = SourceDateList.get(position);
                    // With type 2 no tip is shown, but the long press is still consumed by the
                    // return below.
                    final EasyDialog dlog = new EasyDialog(getActivity());
                    dlog.setLayoutResourceId(R.layout.layout_tip_text)//布局文件
                            .setBackgroundColor(0xFF555555)
                            .setLocationByAttachedView(view)
                            .setGravity(EasyDialog.GRAVITY_TOP)
                            .setAnimationAlphaShow(600, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(24, 24)
                            .setOutsideColor(0x00000000)
                            .show();
                    // The tap target is looked up inside the tip's own content view. Deletion goes
                    // ahead only when the user id is known, the person is not the current user,
                    // and the person is not flagged "1" as owner; each refusal shows a toast
                    // instead.
                    dlog.getContentView().findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlog.dismiss();
                            if (!StringUtils.isEmpty(userid)) {

                                if (person.getUserRefId().equals(userid)) {
                                    ((BaseAppActivity) getActivity()).showCustomToast("不能删除自己！");
                                } else {
                                    if ("1".equals(person.getIsowner())) {
                                        ((BaseAppActivity) getActivity()).showCustomToast("不能删除法人！");
                                    } else
                                        delete(person.getId());
                                }
                            }
                        }
                    });
                }
                // Returning true marks the long press as handled, so the list does not also report
                // a normal item click.
                return true;
            }
        });

        sortListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Sections are character codes of sort letters, so a row in group C gives
                        // 67.
                        int section = adapter.getSectionForPosition(firstVisibleItem);
                        int nextSecPosition = -1;
                        // For a lettered section the next 25 codes are probed in order for the
                        // first letter that has rows. Example: the top row is in C, the first F
                        // row is at 10 and firstVisibleItem is 9. D and E give -1 and F gives 10,
                        // so nextSecPosition is 10. If no later letter has rows, it becomes
                        // firstVisibleItem + 1; the blank section skips the probe and keeps -1.
                        if (!(String.valueOf((char) section)).equals(" ")) {
                            for (int i = 1; i < 26; i++) {
                                if (adapter.getPositionForSection(section + i) != -1) {
                                    nextSecPosition = adapter.getPositionForSection(section + i);
                                    break;
                                }
                                if (i == 25)
                                    nextSecPosition = firstVisibleItem + 1;
                            }
                        }

                        // When a different row reaches the top, the header snaps back to margin 0
                        // and shows that row's letter, provided the list is not empty.
                        if (firstVisibleItem != lastFirstVisibleItem) {
                            if (adapter.getCount() > 0) {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
                                params.topMargin = 0;
                                xuanfuLayout.setLayoutParams(params);
                                xuanfaText.setText(String.valueOf((char) section));
                            }
                        }


                        // The header is pushed only when the next letter starts right below the
                        // top row. With a 40 px header and the top row's bottom at 25, the margin
                        // becomes 25 - 40 = -15, sliding the header up. Once the bottom is at or
                        // below the header height, the margin returns to 0.
                        if (nextSecPosition == firstVisibleItem + 1) {
                            View childView = view.getChildAt(0);
                            if (childView != null) {
                                int titleHeight = xuanfuLayout.getHeight();
                                int bottom = childView.getBottom();
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
                                if (bottom < titleHeight) {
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

                        }
                        // Remembered so the header text is reset only when the top row changes.
                        lastFirstVisibleItem = firstVisibleItem;
                    }
                }
        );
    }

    private void delete(String oid) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", oid);
        // Posts the person's record id. On success the list is reloaded from the server rather
        // than edited locally.
        HttpUtil.post((BaseAppActivity) getActivity(), UrlConfig.DELETE_EMPLOYEER, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                ((BaseAppActivity) getActivity()).showCustomToast("删除成功！");
                getData();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("baglOrgId", id);
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        // Queries people by baglOrgId and enterprise. A null parse result becomes an empty list,
        // and only a non-empty list is grouped and sorted before the view is rebuilt.
        HttpUtil.postNoProcess((BaseAppActivity) getContext(), UrlConfig.ORG_PERSONLIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                SourceDateList = JSON.parseArray(result, OrgListSortModel.class);
                if (SourceDateList == null) {
                    SourceDateList = new ArrayList<OrgListSortModel>();
                }
                if (SourceDateList.size() > 0) {
                    SourceDateList = filledData(SourceDateList);
                    Collections.sort(SourceDateList, pinyinComparator);// 根据a-z进行排序源数据
                }
                updataview();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void updataview() {
        // A new adapter is made on every load, and the listeners follow it because they read the
        // adapter field at call time. The header is then reset to margin 0 and shows the letter of
        // row 0.
        adapter = new SortorgAdapter(getActivity(), SourceDateList);
        sortListView.setAdapter(adapter);
        int section = adapter.getSectionForPosition(0);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
        params.topMargin = 0;
        xuanfuLayout.setLayoutParams(params);
        xuanfaText.setText(String.valueOf((char) section));
    }


    /**
     * 为ListView填充数据
     */
    private List<OrgListSortModel> filledData(List<OrgListSortModel> date) {
        List<OrgListSortModel> mSortList = new ArrayList<OrgListSortModel>();
        List<OrgListSortModel> mSortListTemp = new ArrayList<OrgListSortModel>();
        // mSortListTemp is the very same list as date, so both passes read the same models.
        mSortListTemp = date;
        if (date.size() != 0) {
            // The first pass sets each model's sortLetters to the first pinyin character,
            // upper-cased, if it is A to Z. An empty pinyin or any other first character gives a
            // blank.
            for (int i = 0; i < date.size(); i++) {
                String pinyin = characterParser.getSelling(date.get(i).getRealName());
                String sortString = StringUtils.isEmpty(pinyin) ? " " : pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    date.get(i).setSortLetters(sortString.toUpperCase());
                } else {
                    date.get(i).setSortLetters(" ");
                }
            }

            // The second pass copies models bucket by bucket in strzimu order and keeps input
            // order inside each bucket. Pinyin zhang, li and 123 come out as li, zhang, 123. Each
            // sortLetters value matches exactly one bucket, so no model is lost or repeated.
            for (int i = 0; i < strzimu.length; i++) {
                MyUnitListSortModel sortModel = new MyUnitListSortModel();
                for (int j = 0; j < date.size(); j++) {
                    Integer zimu1 = (int) mSortListTemp.get(j).getSortLetters().charAt(0);
                    Integer zimu2 = (int) strzimu[i].charAt(0);
                    if (zimu1 == zimu2) {
                        mSortList.add(date.get(j));
                    }
                }
            }
            return mSortList;
        } else {
            return mSortList;
        }
    }


    /**
     * Puts blank-lettered people after all lettered ones and otherwise orders by letter.
     * Collections.sort is stable, so the order filledData produced inside each letter is kept.
     */
    public class PinyinComparator implements Comparator<OrgListSortModel> {
        public int compare(OrgListSortModel o1, OrgListSortModel o2) {
            if ((o1.getSortLetters()).equals(" ") && !(o2.getSortLetters()).equals(" ")) {
                return 1;
            } else if (!(o1.getSortLetters()).equals(" ") && (o2.getSortLetters()).equals(" ")) {
                return -1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    /**
     * Starts at -1 so the first onScroll call always counts as a change and sets the header.
     */
    private int lastFirstVisibleItem = -1;

}
