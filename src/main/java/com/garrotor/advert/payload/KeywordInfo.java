/*
 * Ad-unit record for a keyword. It passes an empty first value to AdUnitInfo and adds keyword,
 * type and size to the parent's JSON body, writing "N/A" for any null or empty one.
 */
package com.garrotor.advert.payload;

import android.text.TextUtils;

import org.json.JSONObject;

class KeywordInfo extends AdUnitInfo {

    private String keyword;
    private String type;

    KeywordInfo(String keyword, String type, String size, String lastActiveTimestamp) {
        super("", size, lastActiveTimestamp);
        this.keyword = keyword;
        this.type = type;
    }

    @Override
    public JSONObject toJsonBody() throws Exception {
        JSONObject json = super.toJsonBody();
        json.put("keyword", !TextUtils.isEmpty(keyword) ? keyword : "N/A");
        json.put("type", !TextUtils.isEmpty(type) ? type : "N/A");
        // If the parent already put "size", this put replaces it.
        json.put("size", !TextUtils.isEmpty(size) ? size : "N/A");
        return json;
    }

}
