/*
 * Points ListSelectActivity at the auction-goods dictionary. request adds the dictionary key to
 * the supplied parameters and returns the dictionary URL, emptyMessage supplies the empty-list
 * text, and putResult copies the selected item's name and value into the result bundle under this
 * picker's own keys.
 */
package com.dordator.android.spsp.app.activitys.tehang.Paimai;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 拍卖典当物品类型选择：字典 paimaiGoods，返回 type=wuptype、wupname、id
 */
public class PaimaiWupType extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "paimaiGoods");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无物品类型";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        bundle.putString("type", "wuptype");
        bundle.putString("wupname", item.getString("name"));
        bundle.putString("id", item.getString("value"));
    }
}
