/*
 * Builds a home screen from four server lists: up to four top shortcuts, up to four middle
 * shortcuts, a four-column menu grid that ends with an "all" cell, and a news list, all inside one
 * scroll view whose top bar fades as the page scrolls. init does its work only while the
 * "fragment1_fresh" preference is empty. In that case it reads the user from preferences, wires
 * views and listeners, then fires its requests without waiting for one another. The top, middle,
 * menu and news callbacks each set one flag, and upDateCacheSta saves "fragment1_fresh" once all
 * four are set, so later init calls skip the whole setup. Shortcut and grid taps go through
 * menuGo, and the last tapped grid item is reopened when an Observer message or an activity result
 * of type "menu" arrives.
 */
package com.dordator.android.spsp.app.fragments;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Daos.MenuUnreadTagDao;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivityV2;
import com.dordator.android.spsp.app.activitys.Comm.CommonScanActivity;
import com.dordator.android.spsp.app.activitys.FriendsCircle.AddGroupAndFriendActivity;
import com.dordator.android.spsp.app.activitys.FriendsCircle.FriendsListActivity;
import com.dordator.android.spsp.app.activitys.Gesture.GestureSettingDetailActivity;
import com.dordator.android.spsp.app.activitys.Gesture.LockScreenActivity;
import com.dordator.android.spsp.app.activitys.GetScoreActivity;
import com.dordator.android.spsp.app.activitys.MenuAllActivity_V2;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.activitys.ZiXun.JinRiZhiAnActivity;
import com.dordator.android.spsp.app.activitys.ZiXun.ZiXunDetailActivity;
import com.dordator.android.spsp.app.utils.DateUtils;
import com.dordator.android.spsp.app.utils.JumpUtils;
import com.dordator.android.spsp.app.utils.MenuHelper;
import com.dordator.android.spsp.app.utils.PermissionTool;
import com.dordator.android.spsp.app.utils.PixelUtils;
import com.dordator.android.spsp.app.utils.PopUtils;
import com.dordator.android.spsp.app.utils.ScreenUtils;
import com.dordator.android.spsp.app.widget.views.CircleBarView;
import com.dordator.android.spsp.app.widget.views.MyScrollView;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerGridItemDecoration;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.Observable;
import java.util.Observer;

/**
 * The injector inflates this layout and fills each ViewInject field below from the view id given
 * in its annotation.
 */
@ContentView(R.layout.fragment_1_v2)
public class Fragment1_v2 extends BaseAppFragmentV2 implements Observer {

    /**
     * Outer scroll view: its scroll position drives the top bar fade, and a touch release on it
     * drives the snap animation, both set up in intEvent.
     */
    @ViewInject(R.id.scrollView)
    private MyScrollView scrollView;
    /**
     * Menu grid, laid out in four columns by initMenuList and bound to menuList.
     */
    @ViewInject(R.id.recycle)
    private RecyclerView listview;
    /**
     * News list, laid out in one column by initNewsList and bound to newsList.
     */
    @ViewInject(R.id.recycle2)
    private RecyclerView listview2;
    /**
     * The height of this bar is both the scroll distance over which the large shortcuts fade out
     * and the limit below which a released scroll is snapped.
     */
    @ViewInject(R.id.rl_topBar)
    private RelativeLayout rl_topBar;
    @ViewInject(R.id.main)
    private LinearLayout main;

    /**
     * Large top shortcut images and titles, one pair per slot 1 to 4, filled by setTop and faded
     * toward transparent as the page scrolls.
     */
    @ViewInject(R.id.pic1)
    private ImageView pic1;
    @ViewInject(R.id.title1)
    private TextView title1;
    @ViewInject(R.id.pic2)
    private ImageView pic2;
    @ViewInject(R.id.title2)
    private TextView title2;
    @ViewInject(R.id.pic3)
    private ImageView pic3;
    @ViewInject(R.id.title3)
    private TextView title3;
    @ViewInject(R.id.pic4)
    private ImageView pic4;
    @ViewInject(R.id.title4)
    private TextView title4;
    /**
     * Small top icons 1 to 4 load the same image paths as pic1 to pic4 and fade in as the large
     * ones fade out; icon5 opens search instead.
     */
    @ViewInject(R.id.icon1)
    private ImageView icon1;
    @ViewInject(R.id.icon2)
    private ImageView icon2;
    @ViewInject(R.id.icon3)
    private ImageView icon3;
    @ViewInject(R.id.icon4)
    private ImageView icon4;
    @ViewInject(R.id.icon5)
    private ImageView icon5;
    /**
     * Middle shortcut slots 1 to 4, filled from midList by setMid; the ll_bianmin containers are
     * the click targets for these slots.
     */
    @ViewInject(R.id.bianmin_pic1)
    private ImageView bianmin_pic1;
    @ViewInject(R.id.bianmin_title1)
    private TextView bianmin_title1;
    @ViewInject(R.id.bianmin_pic2)
    private ImageView bianmin_pic2;
    @ViewInject(R.id.bianmin_title2)
    private TextView bianmin_title2;
    @ViewInject(R.id.bianmin_pic3)
    private ImageView bianmin_pic3;
    @ViewInject(R.id.bianmin_title3)
    private TextView bianmin_title3;
    @ViewInject(R.id.bianmin_pic4)
    private ImageView bianmin_pic4;
    @ViewInject(R.id.bianmin_title4)
    private TextView bianmin_title4;
    @ViewInject(R.id.ll_bianmin1)
    private LinearLayout ll_bianmin1;
    @ViewInject(R.id.ll_bianmin2)
    private LinearLayout ll_bianmin2;
    @ViewInject(R.id.ll_bianmin3)
    private LinearLayout ll_bianmin3;
    @ViewInject(R.id.ll_bianmin4)
    private LinearLayout ll_bianmin4;
    @ViewInject(R.id.iv_contract)
    private ImageView iv_contract;
    @ViewInject(R.id.iv_add)
    private ImageView iv_add;

    /**
     * Four fixed entries; the click listeners in intEvent open an activity for the first and show
     * a toast for the other three.
     */
    @ViewInject(R.id.rl_hot1)
    private RelativeLayout rl_hot1;
    @ViewInject(R.id.rl_hot2)
    private RelativeLayout rl_hot2;
    @ViewInject(R.id.rl_hot3)
    private RelativeLayout rl_hot3;
    @ViewInject(R.id.rl_hot4)
    private RelativeLayout rl_hot4;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;

    /**
     * ll_top_ico holds the top shortcuts and is made visible by initTop; ll_top1 to ll_top4 are
     * each made visible by setTop only when their list item exists.
     */
    @ViewInject(R.id.ll_top_ico)
    private LinearLayout ll_top_ico;
    @ViewInject(R.id.ll_top1)
    private LinearLayout ll_top1;
    @ViewInject(R.id.ll_top2)
    private LinearLayout ll_top2;
    @ViewInject(R.id.ll_top3)
    private LinearLayout ll_top3;
    @ViewInject(R.id.ll_top4)
    private LinearLayout ll_top4;


    private int authState;

    /**
     * The grid item tapped last. Only grid clicks assign it, and update and onActivityResult
     * reopen it with mode 2 when a "menu" result comes back.
     */
    private JSONObject plmodel;

    /**
     * The add-friends popup, captured through onGetPopView so each of its rows can dismiss it
     * after starting an activity.
     */
    private PopupWindow popwd;
    private SharedPreferences sharedPreferences;
    /**
     * authState from the PERSON_QUERY response, 0 until that response arrives; menuGo branches on
     * it for category "2" items, and with 0 no branch matches, so such a tap does nothing.
     */
    private int state;

    /**
     * Server lists parsed with fastjson. topList and midList stay null until their requests
     * succeed, menuList starts empty in initMenuList, and newsList is first created by getCmsData.
     */
    private JSONArray menuList;
    private JSONArray newsList;
    private JSONArray topList;
    private JSONArray midList;

    private String authid;
    private String id;
    private static final int msgWhat = 111;
    /**
     * Last scrollY and top bar height seen by the scroll listener, read by the touch listener on
     * release. Both stay 0 until the first scroll event, so an earlier release starts no animation
     * because 0 < 0 is false.
     */
    private int scrollViewMoveY;
    private int topbar_height;
    private String userId;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment; any
     * message it receives scrolls the page back to the top.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollView.smoothScrollTo(0, 0);
        }
    };
    private JSONObject model;
    private boolean isSDMShow = false;//菜单图标右上角是否显示红点
    int oldalpha = 0;

    /**
     * Each flag is set to true by the success callback of its request, and upDateCacheSta saves
     * the freshness preference only when all four are true.
     */
    private boolean top, mid, cms, menu;
    private String activityId;

    private FrameLayout topCustomView;


    /**
     * Called with the fragment's view. When "fragment1_fresh" already holds a value, nothing below
     * runs, so listeners, delegates and requests are all skipped.
     */
    @Override
    protected void init(View view) {
        LogUtil.e("--------------------------init-");
        // Flags are cleared first so this round's upDateCacheSta waits for four new successes.
        top = false;
        mid = false;
        menu = false;
        cms = false;

        String temp = PreferencesUtil.getInstatnce(getActivity()).getString("fragment1_fresh");
        if (TextUtils.isEmpty(temp)) {
            // userId keys the unread-tag lookups in the grid; authState and authid come from the
            // same stored user object.
            userId = PreferencesUtil.getInstatnce(getContext()).getUser(getContext()).getString("id");
            // Asynchronous: state is filled in later by its callback, not by the time the lines
            // below run.
            getAuthState();
            authState = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity()).getInteger("authState");
            authid = PreferencesUtil.getInstatnce(getActivity()).getUser(getActivity()).getString("accountRefId");
            initTop();
            initMenuList();
            initNewsList();
            intEvent();

            // Neither list is made focusable, so focus is not placed on them.
            listview.setFocusable(false);
            listview2.setFocusable(false);
            // The six requests are started back to back and may finish in any order; each success
            // callback calls upDateCacheSta, so the order does not matter for the freshness flag.
            checkType();
            getMiddData();
            getTopData();
            getMenuData();
            getCmsData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("--------------------------onCreate-");
        // A background thread waits 300 ms and then sends an empty message to handler, which
        // scrolls the page to the top; the message is handled on handler's thread, not this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(new Message());
            }
        }).start();

        // Registered here and removed in onDestroy, so update can be called at any point in
        // between, including before init has run.
        RefreshSender.getInstances().addObserver(this);


    }

    private void initTop() {
        // Reveals the top shortcut area; its slots stay in their layout state until setTop shows
        // them.
        ll_top_ico.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void intEvent() {
        // Same guard as init; init only calls this method inside its own guard, so the check
        // passes whenever init reaches it.
        String temp = PreferencesUtil.getInstatnce(getActivity()).getString("fragment1_fresh");
        if (TextUtils.isEmpty(temp)) {
            // Every scroll event recomputes the fade from scrollY and stores scrollY and the bar
            // height for the touch listener below.
            scrollView.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
                @Override
                public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Integer arithmetic, with scrollY * 255 divided before the subtraction. With
                    // a bar height of 200: scrollY 0 gives 255, scrollY 100 gives 255 - 127 = 128,
                    // scrollY 200 gives 0, and scrollY 300 gives -127.
                    int alpha = 255 - scrollY * 255 / rl_topBar.getHeight();
                    topbar_height = rl_topBar.getHeight();
                    scrollViewMoveY = scrollY;

                    // A negative alpha (scrolled past the bar height) skips the whole block, so
                    // the views keep the state from the last in-range scroll event.
                    if (alpha >= 0) {
                        // Scrolls the bar's content by minus half the scroll distance, e.g.
                        // scrollY 100 gives scrollTo(0, -50), so its contents move by half as much
                        // as the page.
                        rl_topBar.scrollTo(0, -scrollY / 2);
                        pic1.setImageAlpha(alpha);
                        pic2.setImageAlpha(alpha);
                        pic3.setImageAlpha(alpha);
                        pic4.setImageAlpha(alpha);
                        title1.setTextColor(Color.argb(alpha, 255, 255, 255));
                        title2.setTextColor(Color.argb(alpha, 255, 255, 255));
                        title3.setTextColor(Color.argb(alpha, 255, 255, 255));
                        title4.setTextColor(Color.argb(alpha, 255, 255, 255));

                        // alpha is 255 only while scrollY * 255 is less than the bar height, which
                        // in practice means the page is at the top. In that state the small icons
                        // are hidden and the search bar is shown, and any scroll away from the top
                        // reverses this.
                        if (alpha == 255) {
                            icon1.setVisibility(View.GONE);
                            icon2.setVisibility(View.GONE);
                            icon3.setVisibility(View.GONE);
                            icon4.setVisibility(View.GONE);
                            icon5.setVisibility(View.GONE);
                            rl_search.setVisibility(View.VISIBLE);
                        } else {
                            icon1.setVisibility(View.VISIBLE);
                            icon2.setVisibility(View.VISIBLE);
                            icon3.setVisibility(View.VISIBLE);
                            icon4.setVisibility(View.VISIBLE);
                            icon5.setVisibility(View.VISIBLE);
                            rl_search.setVisibility(View.GONE);
                        }
                        // Small icons use the complementary alpha, so at alpha 128 they are drawn
                        // at 127 and the large and small sets cross-fade.
                        icon1.setImageAlpha(255 - alpha);
                        icon2.setImageAlpha(255 - alpha);
                        icon3.setImageAlpha(255 - alpha);
                        icon4.setImageAlpha(255 - alpha);
                        icon5.setImageAlpha(255 - alpha);

                    }
                }

            });


            // Snaps a partly scrolled top bar to fully open or fully closed when the finger lifts.
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ValueAnimator va;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtil.e("ACTION_DOWN    ");

                    }

                    // Only ACTION_UP acts; the ACTION_DOWN branch above just logs.
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        LogUtil.e("ACTION_UP    ");
                        // Snapping happens only inside the bar's range. With a height of 200, a
                        // release at 120 animates 120 to 200, a release at 80 animates 80 to 0,
                        // and a release at 250 starts no animation.
                        if (scrollViewMoveY < topbar_height) {
                            if (scrollViewMoveY > topbar_height / 2) {
                                va = ValueAnimator.ofInt(scrollViewMoveY, topbar_height);
                            } else {
                                va = ValueAnimator.ofInt(scrollViewMoveY, 0);
                            }

                            va.setDuration(300);
                            va.setInterpolator(new AccelerateDecelerateInterpolator());
                            // The update listener is added right after start, and animated values
                            // reach it on later frames. Each value is handed to smoothScrollTo, so
                            // the scroll view animates toward every step.
                            va.start();
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    Integer y = (Integer) animation.getAnimatedValue();
                                    scrollView.smoothScrollTo(0, y);
                                }
                            });
                        }
                    }
                    // Returning false leaves the event unconsumed, so the scroll view still
                    // handles the touch itself.
                    return false;
                }
            });

            // icon1 to icon4 and pic1 to pic4 each map to topList index 0 to 3. The size check
            // skips the tap when fewer items arrived, and null is passed because these shortcuts
            // have no progress view.
            icon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 1) {
                            JSONObject model = (JSONObject) topList.get(0);
                            menuGo(model, null);
                        }
                    }
                }
            });
            icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 2) {
                            JSONObject model = (JSONObject) topList.get(1);
                            menuGo(model, null);
                        }
                    }
                }
            });
            icon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 3) {
                            JSONObject model = (JSONObject) topList.get(2);
                            menuGo(model, null);
                        }
                    }
                }
            });
            icon4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 4) {
                            JSONObject model = (JSONObject) topList.get(3);
                            menuGo(model, null);
                        }
                    }
                }
            });
            pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 1) {
                            JSONObject model = (JSONObject) topList.get(0);
                            menuGo(model, null);
                        }
                    }
                }
            });
            pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 2) {
                            JSONObject model = (JSONObject) topList.get(1);
                            menuGo(model, null);
                        }
                    }
                }
            });
            pic3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 3) {
                            JSONObject model = (JSONObject) topList.get(2);
                            menuGo(model, null);
                        }
                    }
                }
            });
            pic4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList != null) {
                        if (topList.size() >= 4) {
                            JSONObject model = (JSONObject) topList.get(3);
                            menuGo(model, null);
                        }
                    }
                }
            });
            // ll_bianmin1 to ll_bianmin4 map to midList index 0 to 3, with the same null and size
            // checks as the top shortcuts.
            ll_bianmin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (midList != null) {
                        if (midList.size() >= 1) {
                            JSONObject model = (JSONObject) midList.get(0);
                            menuGo(model, null);
                        }
                    }
                }
            });
            ll_bianmin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (midList != null) {
                        if (midList.size() >= 2) {
                            JSONObject model = (JSONObject) midList.get(1);
                            menuGo(model, null);
                        }
                    }
                }
            });
            ll_bianmin3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (midList != null) {
                        if (midList.size() >= 3) {
                            JSONObject model = (JSONObject) midList.get(2);
                            menuGo(model, null);
                        }
                    }
                }
            });
            ll_bianmin4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (midList != null) {
                        if (midList.size() >= 4) {
                            JSONObject model = (JSONObject) midList.get(3);
                            menuGo(model, null);
                        }
                    }
                }
            });
            iv_contract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(FriendsListActivity.class, "通讯录");
                }
            });

            // Opens the add menu anchored at the tapped view; see showAddFriendsPop.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showAddFriendsPop(v);
                }
            });

            // The search bar and icon5 start the same search activity, so search is reachable both
            // before and after the bar fades.
            rl_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(CommSearchActivityV2.class, "搜索");


                }
            });
            icon5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(CommSearchActivityV2.class, "搜索");


                }
            });
            rl_hot1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(JinRiZhiAnActivity.class, "今日治安");

                }
            });
            rl_hot2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomToast(getResources().getString(R.string.not_finish_toast));

                }
            });
            rl_hot3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomToast(getResources().getString(R.string.not_finish_toast));

                }
            });
            rl_hot4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showCustomToast(getResources().getString(R.string.not_finish_toast));


                }
            });

        }


    }

    private void showAddFriendsPop(View v) {
        // Places the popup against the right screen edge, 80 dp from the top of main: x = screen
        // width - popup width, e.g. 1080 - 400 = 680 px.
        PopUtils popUtils = new PopUtils(new PopUtils.onSetShowLoacation() {
            @Override
            public void onSet(PopupWindow popWindow, View v) {
                //防止pop超出屏幕
                popWindow.showAtLocation(main, Gravity.NO_GRAVITY,
                        ScreenUtils.getScreenWidth(getActivity()) - popWindow.getWidth(),
                        PixelUtils.dp2px(getActivity(), 80));
            }
        });
        // Inflates pop_shouye_add. PopUtils hands back the window and then its layout; the window
        // is stored first so the row listeners below can dismiss it.
        popUtils.showCustomPop(getActivity(), v, R.layout.pop_shouye_add, new PopUtils.onGets() {
            @Override
            public void onGetPopView(PopupWindow popupWindow) {
                popwd = popupWindow;
            }

            @Override
            public void onGetPopLayoutView(View view) {
                RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
                RelativeLayout rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
                RelativeLayout rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
                // Rows 1 and 3 open the same add screen with different hint text and titles; row 2
                // opens the scanner for a result.
                rl_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("hintStr", "姓名/昵称/手机号/用户名");
                        startActivity(AddGroupAndFriendActivity.class, "添加好友", bundle);
                        if (null != popwd && popwd.isShowing()) {
                            popwd.dismiss();
                        }
                    }
                });
                rl_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scanner is started only when PermissionTool reports the camera
                        // usable; otherwise only a toast is shown.
                        if (PermissionTool.isCameraCanUse()) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("selectId", "");
                            startActivityForResult(CommonScanActivity.class, "扫一扫", bundle2);
                        } else {
                            showCustomToast("无法获取摄像头权限，请检查是否打开摄像头权限");

                        }

                        // Each row dismisses the popup after acting, and the null and isShowing
                        // checks keep a second tap or an already closed window from failing.
                        if (null != popwd && popwd.isShowing()) {
                            popwd.dismiss();
                        }
                    }
                });
                rl_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle3 = new Bundle();
                        bundle3.putString("hintStr", "群名称");
                        startActivity(AddGroupAndFriendActivity.class, "添加群", bundle3);

                        if (null != popwd && popwd.isShowing()) {
                            popwd.dismiss();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void setMid_Temp() {
        ll_bianmin1.setVisibility(View.VISIBLE);
        ll_bianmin2.setVisibility(View.VISIBLE);
        ll_bianmin3.setVisibility(View.VISIBLE);
        ll_bianmin4.setVisibility(View.VISIBLE);

    }

    /**
     * Middle shortcuts come from the same endpoint as the top ones, told apart only by area
     * "middle" against "top" and capped at four by limit.
     */
    private void getMiddData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", "1");
        para.addBodyParameter("limit", "4");
        para.addBodyParameter("area", "middle");
        HttpUtil.postNoProcess(getActivity(), UrlConfig.getAppAreaMenu_V2, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The flag is set before parsing, so a body that parses to null still counts
                // toward the freshness flag; setMid is skipped in that case.
                mid = true;
                midList = JSONArray.parseArray(result);
                if (midList != null) {
                    setMid();
                }
                upDateCacheSta();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Saves "fragment1_fresh" = "1" only when all four flags are true. For example, with top, mid
     * and cms done and menu pending, nothing is saved until the menu callback runs.
     */
    private void upDateCacheSta() {
        if (top && mid && menu && cms) {
            PreferencesUtil.getInstatnce(getActivity()).save("fragment1_fresh", "1");
        }
    }

    /**
     * News request has no parameters; the response body is parsed as a JSON array of news items.
     */
    private void getCmsData() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.ShouYeCmslist, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                cms = true;
                // initNewsList bound a null newsList, so the first success creates the array.
                if (newsList == null)
                    newsList = new JSONArray();
                // Cleared and refilled in place rather than replaced, so a repeated load does not
                // pile up items, and a null parse leaves an empty list.
                newsList.clear();
                JSONArray tempList = JSONArray.parseArray(result);
                if (tempList != null)
                    newsList.addAll(tempList);
                if (newsList != null) {
                    listview2.setDataSource(newsList);
                }
                upDateCacheSta();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Same endpoint and parameters as getMiddData except area "top"; success fills the four top
     * slots through setTop.
     */
    private void getTopData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("flag", "1");
        para.addBodyParameter("limit", "4");
        para.addBodyParameter("area", "top");
        HttpUtil.postNoProcess(getActivity(), UrlConfig.getAppAreaMenu_V2, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                top = true;
                topList = JSONArray.parseArray(result);
                if (topList != null) {
                    setTop();
                }
                upDateCacheSta();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Fills slot n only when topList has more than n - 1 items. Each slot's small icon and large
     * picture load the same "icon" path appended to BASE_IMAGE_URL, and slots with no item keep
     * their layout visibility.
     */
    private void setTop() {
        if (topList.size() > 0) {
            ll_top1.setVisibility(View.VISIBLE);
            JSONObject object1 = topList.getJSONObject(0);
            String name1 = object1.getString("name");
            String image_path1 = object1.getString("icon");
            ImageUtil.ShowIamge(icon1, UrlConfig.BASE_IMAGE_URL + image_path1);
            ImageUtil.ShowIamge(pic1, UrlConfig.BASE_IMAGE_URL + image_path1);
            title1.setText(name1);
        }
        if (topList.size() > 1) {
            ll_top2.setVisibility(View.VISIBLE);
            JSONObject object2 = topList.getJSONObject(1);
            String name2 = object2.getString("name");
            String image_path2 = object2.getString("icon");
            ImageUtil.ShowIamge(icon2, UrlConfig.BASE_IMAGE_URL + image_path2);
            ImageUtil.ShowIamge(pic2, UrlConfig.BASE_IMAGE_URL + image_path2);
            title2.setText(name2);
        }

        if (topList.size() > 2) {
            ll_top3.setVisibility(View.VISIBLE);
            JSONObject object3 = topList.getJSONObject(2);
            String name3 = object3.getString("name");
            String image_path3 = object3.getString("icon");
            ImageUtil.ShowIamge(icon3, UrlConfig.BASE_IMAGE_URL + image_path3);
            ImageUtil.ShowIamge(pic3, UrlConfig.BASE_IMAGE_URL + image_path3);
            title3.setText(name3);
        }

        if (topList.size() > 3) {
            ll_top4.setVisibility(View.VISIBLE);
            JSONObject object4 = topList.getJSONObject(3);
            String name4 = object4.getString("name");
            String image_path4 = object4.getString("icon");
            ImageUtil.ShowIamge(icon4, UrlConfig.BASE_IMAGE_URL + image_path4);
            ImageUtil.ShowIamge(pic4, UrlConfig.BASE_IMAGE_URL + image_path4);
            title4.setText(name4);

        }
    }


    /**
     * Same pattern as setTop for the middle strip: slot n is shown and filled only if midList has
     * an item at index n - 1.
     */
    private void setMid() {
        if (midList.size() > 0) {
            ll_bianmin1.setVisibility(View.VISIBLE);
            JSONObject object1 = midList.getJSONObject(0);
            String name1 = object1.getString("name");
            String image_path1 = object1.getString("icon");
            ImageUtil.ShowIamge(bianmin_pic1, UrlConfig.BASE_IMAGE_URL + image_path1);
            bianmin_title1.setText(name1);
        }
        if (midList.size() > 1) {
            ll_bianmin2.setVisibility(View.VISIBLE);
            JSONObject object2 = midList.getJSONObject(1);
            String name2 = object2.getString("name");
            String image_path2 = object2.getString("icon");
            ImageUtil.ShowIamge(bianmin_pic2, UrlConfig.BASE_IMAGE_URL + image_path2);
            bianmin_title2.setText(name2);
        }
        if (midList.size() > 2) {
            ll_bianmin3.setVisibility(View.VISIBLE);
            JSONObject object3 = midList.getJSONObject(2);
            String name3 = object3.getString("name");
            String image_path3 = object3.getString("icon");
            ImageUtil.ShowIamge(bianmin_pic3, UrlConfig.BASE_IMAGE_URL + image_path3);
            bianmin_title3.setText(name3);
        }
        if (midList.size() > 3) {
            ll_bianmin4.setVisibility(View.VISIBLE);
            JSONObject object4 = midList.getJSONObject(3);
            String name4 = object4.getString("name");
            String image_path4 = object4.getString("icon");
            ImageUtil.ShowIamge(bianmin_pic4, UrlConfig.BASE_IMAGE_URL + image_path4);
            bianmin_title4.setText(name4);

        }

    }


    /**
     * 获取SDM菜单红点数量
     */
    private void getSDMCount() {
        // period "4" is sent as is, and countAll in the response decides whether the dot is shown.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("period", "4");
        HttpUtil.postNoProcess(getActivity(), UrlConfig.SDM_ICO_SHOW, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                // Any countAll above 0 turns the dot on and 0 or less turns it off; the page is
                // then rebound so onBindData re-evaluates the dot.
                int countAll = JSONObject.parseObject(result).getIntValue("countAll");
                if (countAll > 0) {
                    isSDMShow = true;
                } else {
                    isSDMShow = false;
                }

                // Rebinding the whole grid is what applies the new isSDMShow, because the dot is
                // decided per cell inside onBindData.
                listview.setDataSource(menuList);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Loads the user's menu, binds it, and then asks for the dot count, which rebinds the grid a
     * second time.
     */
    private void getMenuData() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.getUserMenu_V2, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                menu = true;
                // A null parse becomes an empty array, so the grid shows just the "all" cell.
                menuList = JSONArray.parseArray(result);
                if (menuList == null)
                    menuList = new JSONArray();
                // Appends an empty object as a sentinel last item that onBindData draws as the
                // "all" cell. With 7 menu items the list holds 8, and index 7 is that cell.
                menuList.add(new JSONObject());
                listview.setDataSource(menuList);
                upDateCacheSta();
                // Called after every menu load, including reloads from update, so the dot always
                // matches the newest grid data.
                getSDMCount();

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Reads data.authState from the response into state and also saves it under "presonState";
     * when the body or its data object is missing, state keeps its old value.
     */
    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.postNoProcess(getActivity(), UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object != null) {
                    JSONObject data = object.getJSONObject("data");
                    if (data != null) {
                        state = data.getIntValue("authState");
                        PreferencesUtil.getInstatnce(getActivity()).save("presonState", state);
                    }
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Four-column grid; menuList starts empty here and is replaced by getMenuData.
     */
    private void initMenuList() {
        menuList = new JSONArray();
        listview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        listview.setDataSource(menuList);
        listview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dating_function_v2, null, false);
                // Cell height is a quarter of the screen width, e.g. 1080 / 4 = 270 px, so cells
                // roughly match the column width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(getActivity()) / 4);
                view.setLayoutParams(lp);
                return new MyViewHolder1(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                final MyViewHolder1 holder = (MyViewHolder1) baseViewHolder;
                // menuId is null for the sentinel cell, since the appended object has no fields.
                final JSONObject model = (JSONObject) menuList.get(i);
                final String menuId = model.getString("id");
                holder.title.setText(model.getString("name"));
                String image_path = model.getString("icon");
                //图标右上角红点判断计算
                holder.iv_sdm.setVisibility(View.GONE);
                // Unread count is read from the local MenuUnreadTagDao store by menu id and user
                // id; 0 hides the badge, and any other value is shown as text.
                int tagCount = new MenuUnreadTagDao(getActivity()).getCountByMenuId(menuId, userId);
                if (tagCount == 0) {
                    holder.tv_tag.setVisibility(View.GONE);
                } else {
                    holder.tv_tag.setVisibility(View.VISIBLE);
                    holder.tv_tag.setText("" + tagCount);
                }
                // Only the item whose url equals this class name can show the dot, and only while
                // isSDMShow is true; recycled holders lose the dot because it is hidden first on
                // every bind.
                if ("com.dordator.android.spsp.app.activitys.shuiDianMei.SDMActivity".equals(model.getString("url"))) {
                    if (isSDMShow) {
                        holder.iv_sdm.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_sdm.setVisibility(View.GONE);
                    }
                }

                // Empty icon paths fall back to a default picture.
                if (!StringUtils.isEmpty(image_path)) {
                    ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_URL + image_path);
                } else {
                    holder.pic.setImageResource(R.drawable.ic_chat_def_pic);
                }
                // The last index is always the appended sentinel, so its picture and title are
                // overwritten with the "all" entry.
                if (i == menuList.size() - 1) {
                    holder.pic.setImageResource(R.drawable.fragment1_menu_all);
                    holder.title.setText("全部");
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before branching, so a later "menu" result reopens this item.
                        plmodel = (JSONObject) menuList.get(i);
                        if (i == menuList.size() - 1) {
                            Bundle bundle = new Bundle();
                            // Copies the list, drops the sentinel, and passes the real items as a
                            // JSON string under "topList"; the remove reads the copy's size, so
                            // the copy is the one trimmed and menuList itself is left unchanged.
                            JSONArray tempList = new JSONArray();
                            if (menuList != null) {
                                tempList.addAll(menuList);
                                tempList.remove(tempList.size() - 1);
                            }
                            bundle.putString("topList", tempList.toJSONString());
                            startActivity(MenuAllActivity_V2.class, "全部功能", bundle);
                        } else {
                            // Clears the badge on screen and in the tag store before opening, then
                            // reports the tap to the server through frequency.
                            holder.tv_tag.setVisibility(View.GONE);
                            new MenuUnreadTagDao(getActivity()).remove_init(menuId, userId);
                            frequency(menuId);
                            menuGo(model, holder.circleBarView);

                        }

                    }
                });

            }
        });
    }


    /**
     * Routes by category: "1" opens with mode 0, "3" opens with mode 1 and the progress view, and
     * "2" goes through the checks below. Any other category does nothing.
     */
    private void menuGo(JSONObject model, CircleBarView circleBarView) {
        String category = model.getString("category");
        if ("1".equals(category)) {
            MenuHelper.open((BaseAppActivity) getActivity(), state, model, 0);
        }
        if ("2".equals(category)) {
            //针对警务，需要处理分开
            if ("com.dordator.mvplite.policesp2.mvp.main.ui.activity.QunFangQunZhi.QfMainActivityV2".equals(model.getString("url"))) {
                // This url skips the state checks entirely and returns, so it opens whatever state
                // holds.
                JumpUtils.jumpPoliceQf((BaseAppActivity) getActivity(), circleBarView);
                return;
            }

            // State 1, 2 and 4 each show a toast and open PersonAuthActivity; only state 3 goes on
            // to the second password step.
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
                // Reads the stored user each time. secondState 2 opens LockScreenActivity with the
                // stored secondPass for checking, and any other value opens gesture setup with
                // type "2"; both are started for a result.
                JSONObject object = PreferencesUtil.getInstatnce((BaseAppActivity) getActivity()).getUser((BaseAppActivity) getActivity());
                if (null != object) {
                    if (2 == object.getIntValue("secondState")) {
                        //验证二级密码
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "menu");
                        bundle.putString("password", object.getString("secondPass"));
                        startActivityForResult(LockScreenActivity.class, "", bundle);
                    } else {
                        //设置二级密码
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "2");
                        startActivityForResult(GestureSettingDetailActivity.class, "二级手势密码设置", bundle1);
                    }
                }
            }

        }
        if ("3".equals(category)) {
            MenuHelper.open((BaseAppActivity) getActivity(), state, model, 1, circleBarView);
        }
    }

    /**
     * One-column grid with dividers, bound to newsList, which is still null until getCmsData runs.
     */
    private void initNewsList() {
        listview2.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(getContext(), false));
        listview2.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 1));
        listview2.setDataSource(newsList);
        listview2.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_fragment1_zixun, null, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                // Each field is read by key from the news item at position i.
                final JSONObject object = newsList.getJSONObject(i);
                String title = "" + object.getString("title");
                String showPic = "" + object.getString("showPic");
                String author = "" + object.getString("author");
                String createTime = object.getString("createTime");
                String pageView = object.getString("commentNum");
                holder.xinwen.setText(title);
                // An empty commentNum is shown as "0".
                holder.tongji.setText(TextUtils.isEmpty(pageView) ? "0" : pageView);
                holder.tv_from.setText(author);
                // createTime must be a numeric millisecond string. If parsing fails, the time text
                // is cleared.
                try {
                    String time = DateUtils.ParseLongDate12(Long.valueOf(createTime));
                    holder.Time.setText("" + time);

                } catch (Exception e) {
                    holder.Time.setText("");
                }
                // The picture URL is BASE_IMAGE_URL plus showPic.
                ImageUtil.ShowIamge(holder.imageZiXun, UrlConfig.BASE_IMAGE_URL + showPic);
                holder.ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes id, title and picture path to the detail screen, with
                        // Helper.value supplying the text given here for a missing picture or id.
                        String PicP = Helper.value(object.getString("showPic"), "未获取到图片路径");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", Helper.value(object.getString("id"), "未获取到id"));
                        bundle.putString("title", object.getString("title"));
                        bundle.putString("icon", PicP);
                        startActivity(ZiXunDetailActivity.class, "详情", bundle);
                    }
                });

            }
        });
    }

    /**
     * Reports a menu tap by posting its id; success and complete are both left empty, so the
     * result is ignored.
     */
    private void frequency(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("menuId", id);
        HttpUtil.postNoProcess(getActivity(), UrlConfig.MENU_NOMAL_FREQUENCY, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    //测试代码
    private void test(int count, JSONArray list) {
        for (int i = 0; i < count; i++) {
            JSONObject object = new JSONObject();
            list.add(object);
        }
    }

    /**
     * 查询网格员类型并缓存
     */
    private void checkType() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("villageType", "2");
        // villageType "2" is sent, and the raw response string is stored as is, with no parsing.
        HttpUtil.postNoProcess(getActivity(), UrlConfig.VILLAGE_STATE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                PreferencesUtil.getInstatnce(getActivity()).save("wangGeYuanType", result);

            }

            @Override
            public void complete(String result) {

            }
        });
    }


    private void getData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with addObserver in onCreate, so the singleton stops calling update once the
        // fragment is destroyed.
        RefreshSender.getInstances().deleteObserver(this);
    }

    /**
     * Messages are JSON in arg.toString(). The try block means a null arg, a non-JSON message or a
     * failure inside either branch ends quietly.
     */
    @Override
    public void update(Observable o, Object arg) {
        try {
            JSONObject object = JSON.parseObject(arg.toString());
            String type = object.getString("type");
            if ("menu".equals(type)) {
                // Reopens the last grid item with mode 2, the same step onActivityResult takes for
                // a "menu" result.
                MenuHelper.open((BaseAppActivity) getActivity(), state, plmodel, 2);
            }
            if (MsgType.MenuSetOK.equals(type)) {
                // A MenuSetOK message reloads the grid; this runs even when init skipped its
                // setup, and it also sets the menu flag again.
                getMenuData();
            }

        } catch (Exception e) {

        }

    }


    /**
     * Holder for a news row; child views are looked up once, and its onClick and onLongClick do
     * nothing because the row click is set in onBindData.
     */
    private static class MyViewHolder2 extends BaseViewHolder {
        TextView tongji, tv_from, Time, xinwen;
        ImageView imageZiXun;
        LinearLayout ll_main;

        public MyViewHolder2(View itemView) {
            super(itemView);
            tongji = (TextView) itemView.findViewById(R.id.tongji);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);
            Time = (TextView) itemView.findViewById(R.id.Time);
            xinwen = (TextView) itemView.findViewById(R.id.xinwen);
            imageZiXun = (ImageView) itemView.findViewById(R.id.imageZiXun);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Holder for a grid cell; circleBarView is passed to menuGo so MenuHelper or JumpUtils can use
     * it for that cell.
     */
    private static class MyViewHolder1 extends BaseViewHolder {
        ImageView pic, iv_sdm;
        TextView title, tv_tag;
        CircleBarView circleBarView;

        public MyViewHolder1(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            title = (TextView) itemView.findViewById(R.id.title);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            iv_sdm = (ImageView) itemView.findViewById(R.id.iv_sdm);
            circleBarView = (CircleBarView) itemView.findViewById(R.id.circleBarView);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * The injector binds this method to clicks on rl_getScore through the Event annotation.
     */
    @Event(R.id.rl_getScore)
    private void onGetScore(View view) {
        startActivity(GetScoreActivity.class, "挣积分");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a "type" extra of "menu" reopens plmodel; other codes, a null
        // intent or missing extras are ignored.
        if (requestCode == 1) {
            if (data != null) {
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
}
