/*
 * Picks one entry from the junkSpecies dictionary. request names the dictionary and the endpoint,
 * ListSelectActivity does the loading and display, and putResult fills the bundle handed back for
 * the tapped item.
 */
package com.dordator.android.spsp.app.activitys.tehang.junk;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.Comm.ListSelectActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 废旧物品种类选择：字典 junkSpecies，返回 type=Species_type、name、SpeciesValue
 */
public class SpeciesActivity extends ListSelectActivity {

    @Override
    protected String request(EGRequestParams params) {
        params.addBodyParameter("type", "junkSpecies");
        return UrlConfig.DIC;
    }

    @Override
    protected String emptyMessage() {
        return "暂无物品种类";
    }

    @Override
    protected void putResult(Bundle bundle, JSONObject item) {
        // The result's type key labels which selector answered; it is unrelated to the type body
        // parameter sent in request.
        bundle.putString("type", "Species_type");
        bundle.putString("name", item.getString("name"));
        bundle.putString("SpeciesValue", item.getString("value"));
    }
}
