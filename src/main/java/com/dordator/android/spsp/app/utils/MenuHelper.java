/*
 * Routes menu entries to screens. Each entry's url names an activity class, optionally followed by
 * "@"-separated extras, and the class is resolved by reflection, with a toast when it cannot be
 * found. The open overloads gate an entry on isAuth and the passed state, then either launch
 * directly or, when type is 0, call checkNewMsg. checkNewMsg posts to the server, may build a
 * ThPopDialog, and ends in checkCompanys, whose company count picks one of two "#"-separated urls
 * for menuCompanyOpr. Activity-based launches first pass needTeShuChuLi, which sends the
 * GpsCarListActivity url to teShuChuLi for a server check.
 */
package com.dordator.android.spsp.app.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.BaseAppFragment;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.activitys.Role.RoleApplyActivity;
import com.dordator.android.spsp.app.activitys.Role.RoleListActivity;
import com.dordator.android.spsp.app.widget.views.CircleBarView;
import com.dordator.android.spsp.app.widget.views.ThPopDialog;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

public class MenuHelper {

    /**
     * Resolves url with Class.forName and starts it from the fragment with name as title, turning
     * a null bundle into an empty one. Unlike the activity overloads it never consults
     * needTeShuChuLi.
     */
    public static void startActivity(BaseAppFragment fragment, String url, String name, Bundle bundle) {
        try{
            Class activityClass = Class.forName(url);
            if(bundle==null){
                bundle=new Bundle();
            }

            fragment.startActivity(activityClass, name, bundle);
        }
        catch (ClassNotFoundException e){
            fragment.showCustomToast("建设中！请耐心等待……");
        }
    }


    /**
     * Opens an entry described by data (keys isAuth, url, name, enterpriseType). When isAuth is 1,
     * state decides: 1, 2 and 4 each show a toast and open PersonAuthActivity, 3 proceeds to
     * launch, and any other value does nothing. For any other isAuth, state is ignored.
     */
    public static void open(BaseAppActivity activity, int state, JSONObject data, int type) {


        int isAuth = data.getIntValue("isAuth");
        if (isAuth == 1) {
            if (state == 1) {
                activity.showCustomToast("请先实名认证");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 2) {
                activity.showCustomToast("实名认证审核中！");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 4) {
                activity.showCustomToast("实名认证审核失败！");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 3) {

                // The whole url must match exactly. For this url the stored "wangGeYuanType"
                // decides: empty stops with a retry toast, "0" opens RoleApplyActivity, "1" and
                // "3" open RoleListActivity, and any other value falls through to the normal
                // launch below. The type 0 test is skipped for this url, so it never reaches
                // checkNewMsg.
                if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(data.getString("url"))){
                    String ptype = PreferencesUtil.getInstatnce(activity).getString("wangGeYuanType");
                    if (TextUtils.isEmpty(ptype)){
                        activity.showCustomToast("网络出现异常，请重试");
                        return;
                    }
                    if ("0".equals(ptype)){
                        activity.showCustomToast("请先申请网格员角色");
                        activity.startActivity(RoleApplyActivity.class, "我的特权");
                        return;
                    }
                    if ("3".equals(ptype)){
                        activity.showCustomToast("网格员角色审核失败，请重新申请");
                        activity.startActivity(RoleListActivity.class, "我的特权");
                        return;
                    }
                    if ("1".equals(ptype)){
                        activity.showCustomToast("网格员角色审核中，请耐心等待");
                        activity.startActivity(RoleListActivity.class, "我的特权");
                        return;
                    }
                } else if (type == 0) {
                    // With type 0 the bundle below is never built; checkNewMsg's request chain
                    // ends in checkCompanys, which builds its own.
                    checkNewMsg(activity, data, type);
                    return;
                }


                Bundle bundle = new Bundle();

                bundle.putInt("type", type);
                bundle.putString("enterpriseType", data.getString("enterpriseType"));
                bundle.putString("name", data.getString("name"));

                //URL
                String[] split = data.getString("url").split("@");
                // The url is split on "@". "a.b.C@x@y" gives type1 "x" and conditionType "y",
                // "a.b.C@x" gives type1 "x" and an empty conditionType, and a bare class name adds
                // neither. String.split drops trailing empty pieces, so "a.b.C@x@" acts like
                // "a.b.C@x".
                try {
                    if (split.length == 2) {
                        bundle.putString("type1", split[1]);
                        bundle.putString("conditionType", "");
                    }

                    if (split.length > 2) {
                        bundle.putString("type1", split[1]);
                        bundle.putString("conditionType", split[2]);
                    }
                } catch (Exception e) {

                }
                // Goes through the activity overload, so needTeShuChuLi can still divert this
                // launch.
                startActivity(activity, split[0], data.getString("name"), bundle);


            }

            // Returns for every state once isAuth is 1, so the ungated path below runs only for
            // other isAuth values.
            return;
        }


        // Ungated path: type 0 goes through checkNewMsg, and any other type launches directly with
        // the same bundle layout as the state 3 branch.
        if (type == 0) {

            //需要判断有没有新信息
            checkNewMsg(activity, data, type);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);

            bundle.putString("enterpriseType", data.getString("enterpriseType"));
            bundle.putString("name", data.getString("name"));

            //URL
            String[] split = data.getString("url").split("@");
            try {
                if (split.length == 2) {
                    bundle.putString("type1", split[1]);
                    bundle.putString("conditionType", "");
                }

                if (split.length > 2) {
                    bundle.putString("type1", split[1]);
                    bundle.putString("conditionType", split[2]);
                }
            } catch (Exception e) {

            }
            startActivity(activity, split[0], data.getString("name"), bundle);

        }


    }

    /**
     * Same flow as the four-argument open, plus routing of the two QfMainActivityV2 urls to
     * JumpUtils, which receives mBarView.
     */
    public static void open(BaseAppActivity activity, int state, JSONObject data, int type, CircleBarView mBarView) {


        int isAuth = data.getIntValue("isAuth");
        if (isAuth == 1) {
            if (state == 1) {
                activity.showCustomToast("请先实名认证");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 2) {
                activity.showCustomToast("实名认证审核中！");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 4) {
                activity.showCustomToast("实名认证审核失败！");
                activity.startActivity(PersonAuthActivity.class, "实名认证");
            } else if (state == 3) {

                if ("com.dordator.android.spsp.app.activitys.WangGeYuan.WangGeYuanMainActivity".equals(data.getString("url"))){
                    String ptype = PreferencesUtil.getInstatnce(activity).getString("wangGeYuanType");
                    if (TextUtils.isEmpty(ptype)){
                        activity.showCustomToast("网络出现异常，请重试");
                        return;
                    }
                    if ("0".equals(ptype)){
                        activity.showCustomToast("请先申请网格员角色");
                        activity.startActivity(RoleApplyActivity.class, "我的特权");
                        return;
                    }
                    if ("3".equals(ptype)){
                        activity.showCustomToast("网格员角色审核失败，请重新申请");
                        activity.startActivity(RoleListActivity.class, "我的特权");
                        return;
                    }
                    if ("1".equals(ptype)){
                        activity.showCustomToast("网格员角色审核中，请耐心等待");
                        activity.startActivity(RoleListActivity.class, "我的特权");
                        return;
                    }
                }else if ("com.dordator.mvplite.sp2.mvp.main.ui.activity.QunFangQunZhi.QfMainActivityV2".equals(data.getString("url"))){
                    JumpUtils.jumpNormalQf(activity,mBarView);
                    return;
                }else if ("com.dordator.mvplite.policesp2.mvp.main.ui.activity.QunFangQunZhi.QfMainActivityV2".equals(data.getString("url"))){
                    JumpUtils.jumpPoliceQf(activity,mBarView);
                    return;
                } else if (type == 0) {
                    checkNewMsg(activity, data, type);
                    return;
                }


                Bundle bundle = new Bundle();

                bundle.putInt("type", type);
                bundle.putString("enterpriseType", data.getString("enterpriseType"));
                bundle.putString("name", data.getString("name"));

                //URL
                String[] split = data.getString("url").split("@");
                try {
                    if (split.length == 2) {
                        bundle.putString("type1", split[1]);
                        bundle.putString("conditionType", "");
                    }

                    if (split.length > 2) {
                        bundle.putString("type1", split[1]);
                        bundle.putString("conditionType", split[2]);
                    }
                } catch (Exception e) {

                }
                startActivity(activity, split[0], data.getString("name"), bundle);


            }

            return;
        }


        // Here type 0 is tested first, and only the police QfMainActivityV2 url goes to JumpUtils;
        // the other QfMainActivityV2 url launches by reflection like any entry.
        if (type == 0) {

            //需要判断有没有新信息
            checkNewMsg(activity, data, type);
        } else if ("com.dordator.mvplite.policesp2.mvp.main.ui.activity.QunFangQunZhi.QfMainActivityV2".equals(data.getString("url"))){
            JumpUtils.jumpPoliceQf(activity,mBarView);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);

            bundle.putString("enterpriseType", data.getString("enterpriseType"));
            bundle.putString("name", data.getString("name"));

            //URL
            String[] split = data.getString("url").split("@");
            try {
                if (split.length == 2) {
                    bundle.putString("type1", split[1]);
                    bundle.putString("conditionType", "");
                }

                if (split.length > 2) {
                    bundle.putString("type1", split[1]);
                    bundle.putString("conditionType", split[2]);
                }
            } catch (Exception e) {

            }
            startActivity(activity, split[0], data.getString("name"), bundle);

        }


    }

    /**
     * Passes bundle unchanged, null included. Urls flagged by needTeShuChuLi go to teShuChuLi with
     * the fragment's host cast to BaseAppActivity, so that host must be a BaseAppActivity.
     */
    public static void startActivity(BaseAppFragment fragment, Bundle bundle, String menuurl, String menuname) {

        if (needTeShuChuLi(menuurl)) {
            teShuChuLi((BaseAppActivity) fragment.getActivity(), bundle, menuurl, menuname);
            return;
        }

        try {
            Class activityClass = Class.forName(menuurl);

            fragment.startActivity(activityClass, menuname, bundle);
        } catch (ClassNotFoundException e) {
            fragment.showCustomToast("建设中！请耐心等待……");
        }
    }

    /**
     * 判断是否需要特殊处理此URL
     */
    private static boolean needTeShuChuLi(String targeturl) {

        // The test is contains, a substring check against this string, not equality, so the full
        // GpsCarListActivity class name returns true. Null or empty urls return false.
        String mustTeShu = "com.dordator.android.spsp.app.activitys.CarGps.GpsCarListActivity我是分隔符";
        boolean bret = false;
        if (!TextUtils.isEmpty(targeturl)) {
            if (mustTeShu.contains(targeturl)) {
                bret = true;
            }
        }
        return bret;

    }


    /**
     * Used by open and menuCompanyOpr. A null bundle is replaced only after the needTeShuChuLi
     * check, so teShuChuLi can receive null.
     */
    public static void startActivity(BaseAppActivity activity, String url, String name, Bundle bundle) {

        if (needTeShuChuLi(url)) {
            teShuChuLi(activity, bundle, url, name);
            return;
        }


        try {
            Class activityClass = Class.forName(url);
            if(bundle==null){
                bundle=new Bundle();
            }
            activity.startActivity(activityClass, name, bundle);
        } catch (ClassNotFoundException e) {
            activity.showCustomToast("建设中！请耐心等待……");
        }
    }

    /**
     * Acts only when menu equals the GpsCarListActivity name exactly. It posts empty params to
     * UrlConfig.judgeHavCar and decides the target in success.
     */
    private static void teShuChuLi(BaseAppActivity appActivity, Bundle bbundle, String menu, String title) {


        String carGps = "com.dordator.android.spsp.app.activitys.CarGps.GpsCarListActivity";
        if (carGps.equals(menu)) {

            EGRequestParams eg = new EGRequestParams();
            HttpUtil.postNoProcess(appActivity, UrlConfig.judgeHavCar, eg, new HttpUtil.Ok() {
                @Override
                public void success(String s) {

                    // Only a response of exactly "1" opens menu with title; any other text, null
                    // included, opens GpsCarIndexActivity. That call passes through
                    // needTeShuChuLi, which returns false because GpsCarIndexActivity is not a
                    // substring of the flagged string, so it launches directly without looping
                    // back here.
                    if ("1".equals(s)) {
                        try {
                            Class activityClass = Class.forName(menu);
                            appActivity.startActivity(activityClass, title);
                        } catch (ClassNotFoundException e) {
                            appActivity.showCustomToast("建设中！请耐心等待……");
                        }

                    } else {
                        //跳转到电瓶车定位说明页面
                        String clz = "com.dordator.android.spsp.app.activitys.CarGps.GpsCarIndexActivity";
                        startActivity(appActivity, clz, "电瓶车定位说明页");
                    }

                }

                @Override
                public void complete(String s) {

                }
            });

        }


    }

    /**
     * Title-only launch; flagged urls reach teShuChuLi with a null bundle.
     */
    public static void startActivity(BaseAppActivity appActivity, String menu, String title) {

        if (needTeShuChuLi(menu)) {
            teShuChuLi(appActivity, null, menu, title);
            return;
        }


        try {
            Class activityClass = Class.forName(menu);
            appActivity.startActivity(activityClass, title);
        } catch (ClassNotFoundException e) {
            appActivity.showCustomToast("建设中！请耐心等待……");
        }
    }


    /**
     * Chooses the target by how many companies the server lists for the entry's enterpriseType.
     * The url is split on "#": piece 0 is used for exactly one company, piece 1 for more than one,
     * and zero companies or a null parse launch nothing. The bundle is built before the request
     * and captured by the callback.
     */
    private static void checkCompanys(final BaseAppActivity activity, JSONObject data, final int type) {
        final Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        bundle.putString("enterpriseType", data.getString("enterpriseType"));
        bundle.putString("name", data.getString("name"));

        final String[] urls = data.getString("url").split("#");

        EGRequestParams eg = new EGRequestParams();
        eg.addBodyParameter("enterpriseType", data.getString("enterpriseType"));
        HttpUtil.postNoProcess(activity, UrlConfig.getCompany, eg, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONArray levelList = JSON.parseArray(s);
                if (levelList != null) {
                    int ec = levelList.size();
                    if (ec == 1) {
                        JSONObject jsonObject = (JSONObject) levelList.get(0);
                        String id = jsonObject.getString("id");

                        // Only the single-company case adds enterpriseRefId and enterprisetypeName
                        // to the bundle.
                        bundle.putString("enterpriseRefId", id);
                        bundle.putString("enterprisetypeName", jsonObject.getString("name"));

                        menuCompanyOpr(activity, bundle, urls[0], data.getString("name"));
                    }

                    if (ec > 1) {
                        menuCompanyOpr(activity, bundle, urls[1], data.getString("name"));
                    }
                }


            }

            @Override
            public void complete(String s) {

            }
        });


    }


    /**
     * Applies the same "@" split as open to one "#" piece; for example "a.b.C@x@y" adds type1 "x"
     * and conditionType "y" to the shared bundle and launches a.b.C titled menuName. A null url
     * only shows a toast.
     */
    private static void menuCompanyOpr(BaseAppActivity activity, Bundle bundle, String url, String menuName) {

        if (url != null) {

            String[] split = url.split("@");
            if (split.length == 2) {
                bundle.putString("type1", split[1]);
                bundle.putString("conditionType", "");
            }

            if (split.length > 2) {
                bundle.putString("type1", split[1]);
                bundle.putString("conditionType", split[2]);
            }
            startActivity(activity, split[0], menuName, bundle);
        } else {
            activity.showCustomToast("菜单解析异常！");
        }


    }


    /**
     * Posts the entry's enterpriseType as "code" to UrlConfig.thcmsdialog before the company
     * lookup. A non-empty "progormid" builds a ThPopDialog whose dismiss listener continues to
     * checkCompanys; an empty or missing one continues at once.
     */
    private static void checkNewMsg(final BaseAppActivity activity, final JSONObject data, final int type) {


        EGRequestParams eg = new EGRequestParams();
        eg.addBodyParameter("code", data.getString("enterpriseType"));
        HttpUtil.postNoProcess2(activity, UrlConfig.thcmsdialog, eg, new HttpUtil.Ok() {
            @Override
            public void success(String s) {


                JSONObject jsonObject = JSON.parseObject(s);

                String id = jsonObject.getString("progormid");
                if (!TextUtils.isEmpty(id)) {
                    ThPopDialog dialog = new ThPopDialog(activity, id, new ThPopDialog.onDisMissListener() {

                        @Override
                        public void onDismis() {
                            checkCompanys(activity, data, type);
                        }
                    });
                } else {
                    checkCompanys(activity, data, type);
                }


            }

            // complete calls checkCompanys as well, so the flow also continues from this callback.
            @Override
            public void complete(String s) {
                checkCompanys(activity, data, type);
            }
        });


    }

}
