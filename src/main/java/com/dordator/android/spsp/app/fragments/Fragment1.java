/*
 * Builds a home screen of service menus: a banner pager, a two-column grid of featured entries,
 * and three four-column grids for the personal, company and police sections, each filled from a
 * server request. init wires every grid to an empty JSONArray field and starts the banner,
 * featured-menu and auth-state requests. onResume then reloads the three section grids through
 * getData and refreshes the stored wangGeYuanType value through checkType. Tapping an entry
 * reports it via frequency and hands it to MenuHelper.open, but police entries first pass an
 * identity and gesture-password gate. The gate's result returns through onActivityResult or the
 * RefreshSender observer, and both paths reopen the entry saved in plmodel.
 */
package com.dordator.android.spsp.app.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.BaseAppFragment;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Daos.MenuUnreadTagDao;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingDetailActivity;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.activitys.MenuAllActivity;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.activitys.ZiXun.ZiXunDetailActivity;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerGridItemDecoration;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so RefreshSender can push a gesture-check result back to this fragment.
 * Registration is tied to onCreate and onDestroy below.
 */
@ContentView(R.layout.fragment_1)
public class Fragment1 extends BaseAppFragment implements Observer {
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.indicator)
    private CirclePageIndicator indicator;
    @ViewInject(R.id.recycle)
    private RecyclerView mRecy;
    @ViewInject(R.id.recycle2)
    private RecyclerView mRecy2;
    @ViewInject(R.id.recycle3)
    private RecyclerView mRecy3;
    @ViewInject(R.id.recycle4)
    private RecyclerView mRecy4;
    @ViewInject(R.id.layout_police)
    private LinearLayout layout_police;
    @ViewInject(R.id.layout_company)
    private LinearLayout layout_company;
    @ViewInject(R.id.menu_company)
    private TextView menu_company;
    @ViewInject(R.id.menu_person)
    private TextView menu_person;
    @ViewInject(R.id.menu_police)
    private TextView menu_police;
    /**
     * Banner image views, one per topList entry. The pager adapter reads pages by position from
     * this list, so it must stay in step with topList while the adapter is attached.
     */
    private List<View> picList;
    /**
     * Menu data for the banner, featured, personal, company and police grids. The grids get these
     * arrays through setDataSource, so getData clears and refills dtList, ctList and ptList in
     * place and passes them again rather than swapping in new arrays.
     */
    private JSONArray topList, tsList, dtList, ctList,ptList;
    /**
     * model is overwritten by every police-grid bind. plmodel holds the police entry last tapped
     * and is what update and onActivityResult reopen after the gesture check; it is null until a
     * police entry has been tapped.
     */
    private JSONObject model,plmodel;
    private PagerAdapter adapter;
    /**
     * state is the authState from the PERSON_QUERY response and stays 0 until that request
     * succeeds. It gates police entries and is passed to every MenuHelper.open call. authState is
     * read separately from the stored user in init.
     */
    private int state,authState;
    private SharedPreferences sharedPreferences;
    private String id,userId,authid,activityId;
    private static final int msgWhat = 0x6F;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = PreferencesUtil.getInstatnce(getContext()).getUser(getContext()).getString("id");
        checkType();
        getData();
    }

    @Override
    protected void init(View view) {
        getAuthState();
        authState = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity()).getInteger("authState");
        authid = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity()).getString("accountRefId");

        getBanner();
        initTS();
        initDT();
        initPoliceDT();
        initCompanyDT();

    }

    /**
     * Builds one full-size ImageView per banner entry and attaches a new adapter. With a null or
     * empty topList nothing changes, so the indicator keeps whatever visibility the layout gave
     * it.
     */
    private void initBanner() {
        if (topList != null && topList.size() > 0) {
            picList = new ArrayList<>();
            for (int i = 0; i < topList.size(); i++) {
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each showPic value is a path appended to BASE_IMAGE_URL, not a full address.
                ImageUtil.ShowIamge(image, UrlConfig.BASE_IMAGE_URL + ((JSONObject) topList.get(i)).getString("showPic"));
                picList.add(image);

                // Read into a final local on each iteration so that every click listener opens its
                // own entry's id in the news detail screen.
                final String id = ((JSONObject) topList.get(i)).getString("id");
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        startActivity(ZiXunDetailActivity.class, "资讯详情", bundle);
                    }
                });
            }
            // The adapter reuses the prebuilt views in picList instead of inflating pages, so page
            // count and content come straight from that list.
            adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return picList.size();
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView(picList.get(position));
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(picList.get(position), 0);
                    return picList.get(position);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            };

            pager.setAdapter(adapter);
            // The indicator is bound after the adapter is set, so it reads the page count of the
            // new adapter.
            indicator.setViewPager(pager);
            indicator.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Configures the two-column featured grid, then requests MENU_SPECIAL. The delegate reads the
     * tsList field at bind time, so replacing that field in the callback changes what later binds
     * show.
     */
    private void initTS() {
        mRecy.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(getContext(), false));
        mRecy.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 2));
        mRecy.setDataSource(tsList);
        mRecy.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_tese_function, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new MyViewHolder1(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                // Skips binding while tsList has no rows.
                if (tsList.size() >= 1) {
                    final JSONObject model = tsList.getJSONObject(i);
                    MyViewHolder1 holdel = (MyViewHolder1) baseViewHolder;
                    holdel.title.setText(model.getString("name"));
                    holdel.descripe.setText(model.getString("descr"));
                    ImageUtil.ShowIamge(holdel.pic, UrlConfig.BASE_IMAGE_URL + model.getString("specialIcon"));
                    holdel.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Entries that point at this activity need the wangGeYuanType value
                            // that checkType stores. If it is still empty, a new check is started
                            // and the tap is dropped with a toast, so the user must tap again
                            // after the check has saved a value.
                            if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(model.getString("url"))) {
                                String type = PreferencesUtil.getInstatnce(getActivity()).getString("wangGeYuanType");
                                if (TextUtils.isEmpty(type)) {
                                    checkType();
                                    showCustomToast("网络出现异常，请重试");
                                    return;
                                }
                            }
                            // Featured entries open with mode 1, the same as the personal grid.
                            MenuHelper.open((BaseAppActivity) getActivity(), state, model, 1);
                        }
                    });
                }
            }
        });

        // Starts empty so that any bind before the response finds no rows.
        tsList = new JSONArray();

        EGRequestParams params = new EGRequestParams();

        HttpUtil.postNoProcess(getActivity(), UrlConfig.MENU_SPECIAL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The string is parsed twice so that temp and tsList are separate arrays, and
                // removing from tsList while walking temp keeps the loop index valid. The removal
                // matches by JSONObject equality, because each object in temp is a different
                // instance from its twin in tsList. For example, with isShow values 1, 2 and 3,
                // the loop visits all three entries and tsList keeps the first and third.
                JSONArray temp = JSON.parseArray(str);

                tsList = JSON.parseArray(str);

                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size(); i++) {
                        JSONObject object = temp.getJSONObject(i);

                        String isShow = object.getString("isShow");

                        // entries with isShow 2, 4 or 7 are not shown
                        if ("2".equals(isShow) || "4".equals(isShow) || "7".equals(isShow)) {
                            tsList.remove(object);
                        }
                    }

                }

                // Hands the filtered array to the grid. It is a new object, so it must be set
                // again.
                mRecy.setDataSource(tsList);

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Fetches the user's verification state into state and also stores it under the key
     * presonState. An empty response leaves state unchanged.
     */
    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                if (!StringUtils.isEmpty(str)) {
                    // Expects a data object that carries authState. getIntValue gives 0 when the
                    // key is absent.
                    JSONObject data = JSON.parseObject(str).getJSONObject("data");
                    state = data.getIntValue("authState");
                    PreferencesUtil.getInstatnce(getActivity()).save("presonState",state);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Configures the four-column personal grid over dtList, which getData fills. Each bind also
     * asks MenuUnreadTagDao for the unread count of that menu and the current user.
     */
    private void initDT() {
        dtList = new JSONArray();
        mRecy2.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(getContext(), false));
        mRecy2.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        mRecy2.setDataSource(dtList);
        mRecy2.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dating_function, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                final JSONObject model = (JSONObject) dtList.get(i);
                final String menuId = model.getString("id");
                holder.title.setText(model.getString("name"));
                String image_path = model.getString("icon");

                MenuUnreadTagDao dao = new MenuUnreadTagDao(getActivity());
                // Depends on the userId set in onResume. A count of 0 hides the badge, and any
                // other count is shown as text; for example, 3 shows "3".
                int tagCount = dao.getCountByMenuId(menuId, userId);
                if (tagCount == 0) {
                    holder.tv_tag.setVisibility(View.GONE);
                } else {
                    holder.tv_tag.setVisibility(View.VISIBLE);
                    holder.tv_tag.setText("" + tagCount);
                }

                // Entries with no icon path fall back to a bundled placeholder instead of loading
                // BASE_IMAGE_URL alone.
                if (!StringUtils.isEmpty(image_path))
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + image_path);
                else
                    holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is reported before the wangGeYuanType check, so it is counted
                        // even when that check stops the open.
                        frequency(menuId);
                        if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(model.getString("url"))) {
                            String type = PreferencesUtil.getInstatnce(getActivity()).getString("wangGeYuanType");
                            if (TextUtils.isEmpty(type)) {
                                checkType();
                                showCustomToast("网络出现异常，请重试");
                                return;
                            }
                        }

                        MenuHelper.open((BaseAppActivity) getActivity(), state, model, 1);
                    }
                });
            }
        });
    }

    /**
     * Opens the full menu list for the personal section. Type "3" selects it here, while company
     * uses "1" and police uses "2".
     */
    @Event(R.id.person)
    private void person(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "3");
        bundle.putString("title", "便民服务");
        Intent intent = new Intent(getActivity(), MenuAllActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Posts villageType 2 to VILLAGE_STATE and stores the raw response string under
     * wangGeYuanType. The click handlers only test that value for emptiness, so any non-empty
     * response lets those entries open.
     */
    private void checkType() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        HttpUtil.post(this, UrlConfig.VILLAGE_STATE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                PreferencesUtil.getInstatnce(getActivity()).save("wangGeYuanType", str);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Same setup as the personal grid, but over ctList. Its entries open with mode 0, and its
     * section only becomes visible when getData finds a company group.
     */
    private void initCompanyDT() {
        ctList = new JSONArray();
        mRecy3.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(getContext(), false));
        mRecy3.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        mRecy3.setDataSource(ctList);
        mRecy3.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dating_function, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                final JSONObject model = (JSONObject) ctList.get(i);
                final String menuId = model.getString("id");
                holder.title.setText(model.getString("name"));
                String image_path = model.getString("icon");

                MenuUnreadTagDao dao = new MenuUnreadTagDao(getActivity());
                int tagCount = dao.getCountByMenuId(menuId, userId);
                if (tagCount == 0) {
                    holder.tv_tag.setVisibility(View.GONE);
                } else {
                    holder.tv_tag.setVisibility(View.VISIBLE);
                    holder.tv_tag.setText("" + tagCount);
                }

                if (!StringUtils.isEmpty(image_path))
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + image_path);
                else
                    holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frequency(menuId);
                        if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(model.getString("url"))) {
                            String type = PreferencesUtil.getInstatnce(getActivity()).getString("wangGeYuanType");
                            if (TextUtils.isEmpty(type)) {
                                checkType();
                                showCustomToast("网络出现异常，请重试");
                                return;
                            }
                        }

                        MenuHelper.open((BaseAppActivity) getActivity(), state, model, 0);
                    }
                });
            }
        });
    }

    @Event(R.id.company)
    private void company(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putString("title", "企业服务");
        Intent intent = new Intent(getActivity(), MenuAllActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Police grid over ptList. Unlike the other grids, a tap goes through the identity and gesture
     * gate instead of opening directly, and it clears that entry's unread badge.
     */
    private void initPoliceDT() {
        ptList = new JSONArray();
        mRecy4.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(getContext(), false));
        mRecy4.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        mRecy4.setDataSource(ptList);
        mRecy4.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dating_function, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                 // Writes the shared model field, so that field ends up holding whichever police
                 // entry was bound last. The click handler rereads its own entry by position.
                 model = (JSONObject) ptList.get(i);
                final String menuId = model.getString("id");
                holder.title.setText(model.getString("name"));
                String image_path = model.getString("icon");

                MenuUnreadTagDao dao = new MenuUnreadTagDao(getActivity());
                int tagCount = dao.getCountByMenuId(menuId, userId);
                if (tagCount == 0) {
                    holder.tv_tag.setVisibility(View.GONE);
                } else {
                    holder.tv_tag.setVisibility(View.VISIBLE);
                    holder.tv_tag.setText("" + tagCount);
                }

                if (!StringUtils.isEmpty(image_path))
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + image_path);
                else
                    holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recorded at tap time because the open happens later, after
                        // LockScreenActivity or GestureSettingDetailActivity reports back through
                        // onActivityResult or update.
                        plmodel = (JSONObject) ptList.get(i);
                        frequency(menuId);
                        if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(plmodel.getString("url"))) {
                            String type = PreferencesUtil.getInstatnce(getActivity()).getString("wangGeYuanType");
                            if (TextUtils.isEmpty(type)) {
                                checkType();
                                showCustomToast("网络出现异常，请重试");
                                return;
                            }
                        }

                        // police services need a verified identity and the second-level gesture password
                        if (state == 1) {
                            showCustomToast("请先实名认证");
                            startActivity(PersonAuthActivity.class, "实名认证");
                        } else if (state == 2) {
                            showCustomToast("实名认证审核中！");
                            startActivity(PersonAuthActivity.class, "实名认证");
                        } else if (state == 4) {
                            showCustomToast("实名认证审核失败！");
                            startActivity(PersonAuthActivity.class, "实名认证");
                        } else if (state == 3) {
                            JSONObject user = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity());
                            if (user != null) {
                                // With secondState 2, the stored secondPass is passed to the lock
                                // screen. Any other secondState sends the user to the gesture
                                // setup screen with type "2".
                                if (2 == user.getIntValue("secondState")) {
                                    // 验证手势密码
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "menu");
                                    bundle.putString("password", user.getString("secondPass"));
                                    startActivityForResult(LockScreenActivity.class, "", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "2");
                                    startActivityForResult(GestureSettingDetailActivity.class, "二级手势密码设置", bundle);
                                }
                            }
                        }

                        // The badge and the stored unread record are cleared on every tap that
                        // gets past the wangGeYuanType check, whatever the verification state.
                        holder.tv_tag.setVisibility(View.GONE);

                        MenuUnreadTagDao dao = new MenuUnreadTagDao(getActivity());
                        dao.remove_init(menuId, userId);
                    }

                });
            }
        });
    }

    @Event(R.id.police)
    private void police(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("type", "2");
        bundle.putString("title", "公安服务");
        Intent intent = new Intent(getActivity(), MenuAllActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Requests the normal menus with flag 1 and maps the response groups by position. Index 0
     * always fills the personal grid, and indexes 1 and 2 go to the company or police grid by
     * their title. Other titles and later indexes are ignored. For example, groups titled A and
     * 公安服务 set the personal header to A and show only the police section.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("flag", "1");

        HttpUtil.postNoProcess(this, UrlConfig.MENU_NOMAL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

                JSONArray temp = JSON.parseArray(str);


                // Sections are only ever made visible here. A later response that lacks a company
                // or police group leaves an earlier one showing with its previous data.
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size(); i++) {
                        if (i == 0) {
                            dtList.clear();
                            JSONObject object = temp.getJSONObject(i);
                            String title = object.getString("title");
                            // An empty title keeps the header text the layout already has.
                            if (!StringUtils.isEmpty(title))
                                menu_person.setText(title);
                            JSONArray array = object.getJSONArray("menu");

                            // A missing or empty menu array leaves dtList cleared, so the grid
                            // shows no entries.
                            if (array != null && array.size() > 0)
                                dtList.addAll(array);
                            mRecy2.setDataSource(dtList);
                        } else if (i == 1) {
                            JSONObject object = temp.getJSONObject(i);
                            String title = object.getString("title");
                            if (title.equals("企业服务")) {
                                ctList.clear();
                                layout_company.setVisibility(View.VISIBLE);
                                menu_company.setText(title);
                                JSONArray array = object.getJSONArray("menu");

                                if (array != null && array.size() > 0)
                                    ctList.addAll(array);
                                mRecy3.setDataSource(ctList);
                            } else if (title.equals("公安服务")) {
                                ptList.clear();
                                layout_police.setVisibility(View.VISIBLE);
                                menu_police.setText(title);
                                JSONArray array = object.getJSONArray("menu");

                                if (array != null && array.size() > 0)
                                    ptList.addAll(array);
                                mRecy4.setDataSource(ptList);
                            }
                        } else if (i == 2) {
                            JSONObject object = temp.getJSONObject(i);
                            String title = object.getString("title");
                            if (title.equals("企业服务")) {
                                ctList.clear();
                                layout_company.setVisibility(View.VISIBLE);
                                menu_company.setText(title);
                                JSONArray array = object.getJSONArray("menu");

                                if (array != null && array.size() > 0)
                                    ctList.addAll(array);
                                mRecy3.setDataSource(ctList);
                            } else if (title.equals("公安服务")) {
                                ptList.clear();
                                layout_police.setVisibility(View.VISIBLE);
                                menu_police.setText(title);
                                JSONArray array = object.getJSONArray("menu");

                                if (array != null && array.size() > 0)
                                    ptList.addAll(array);
                                mRecy4.setDataSource(ptList);
                            }
                        }
                    }
                }

            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Holder for the three section grids, with a title, an icon and the unread-count badge. Its
     * own click hooks do nothing because each delegate sets a listener on itemView during bind.
     */
    private static class MyViewHolder2 extends BaseViewHolder {
        TextView tv_tag;
        TextView title;
        ImageView pic;

        public MyViewHolder2(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            title = (TextView) itemView.findViewById(R.id.title);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Holder for the featured grid, with a title, a description and an icon.
     */
    private static class MyViewHolder1 extends BaseViewHolder {
        TextView title, descripe;
        ImageView pic;

        public MyViewHolder1(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            descripe = (TextView) itemView.findViewById(R.id.tv_descripe);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


    @Override
    public void update(Observable observable, final Object data) {
        try {
            String type = JSON.parseObject(data.toString()).getString("type");
            if ("menu".equals(type)) {
                MenuHelper.open((BaseAppActivity) getActivity(), state, plmodel, 2);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefreshSender.getInstances().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the view exists, so a gesture result pushed while the fragment is alive
        // can reach update.
        RefreshSender.getInstances().addObserver(this);
    }

    /**
     * Loads the banner list and builds the pager only once the response arrives. An empty list
     * sets no adapter.
     */
    private void getBanner() {
        EGRequestParams para = new EGRequestParams();

        HttpUtil.post(this, UrlConfig.TOP_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                topList = JSON.parseArray(str);

                initBanner();
            }

            @Override
            public void complete(String str) {

            }
        });
    }


    /**
     * Reports a menu tap by its id to MENU_NOMAL_FREQUENCY. The response is ignored, so the open
     * does not wait on it.
     */
    private void frequency(String id) {

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("menuId", id);

        HttpUtil.post(this, UrlConfig.MENU_NOMAL_FREQUENCY, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("menu".equals(type)) {
                    MenuHelper.open((BaseAppActivity) getActivity(), state, plmodel, 2);
                }
            }
        }
    }

}
