/*
 * Holds a two-entry sex dictionary as a fastjson array of {name, value} objects, built in the
 * constructor. Entries are looked up in either direction by a linear scan. The constructor is
 * package-private, and WordBookFactory hands out one shared instance.
 */
package com.dordator.android.spsp.app.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 性别字典：男 = 1，女 = 2
 */
public class SexBook {

    public static final String nan = "男";
    private static final String nv = "女";

    /**
     * Filled only by the constructor. No public method changes it afterwards.
     */
    private final JSONArray book = new JSONArray();

    SexBook() {
        add(nan, "1");
        add(nv, "2");
    }

    private void add(String name, String value) {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("value", value);
        book.add(item);
    }

    /**
     * 全部条目 [{name, value}]，供选择列表使用（返回副本，改动不影响字典）
     */
    public JSONArray getBookArray() {
        return (JSONArray) book.clone();
    }

    /**
     * 值 → 名称；未知值得 ""
     */
    public String getBookValue(int value) {
        // For example, 2 becomes "2" and then "女".
        return getBookValue(String.valueOf(value));
    }

    /**
     * 值 → 名称；未知值得 ""
     */
    public String getBookValue(String value) {
        for (int i = 0; i < book.size(); i++) {
            JSONObject item = book.getJSONObject(i);
            // Exact string match on the stored value. A null argument or a padded " 1" finds
            // nothing and returns "".
            if (item.getString("value").equals(value)) {
                return item.getString("name");
            }
        }
        return "";
    }

    /**
     * 名称 → 值；未知名称得 ""
     */
    public String getSexBookValueByName(String name) {
        for (int i = 0; i < book.size(); i++) {
            JSONObject item = book.getJSONObject(i);
            // Exact match: "男" gives "1", while "男 " or null gives "".
            if (item.getString("name").equals(name)) {
                return item.getString("value");
            }
        }
        return "";
    }
}
