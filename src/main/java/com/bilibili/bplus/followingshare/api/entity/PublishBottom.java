/*
 * Wraps the list of Business entries as {"business":[...]}, the object that PublishExtension
 * places under "bottom".
 */
package com.bilibili.bplus.followingshare.api.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishBottom  implements  FromJson{
    /**
     * business : [{"type": ..., "rid": ...}]
     */
    public List<Business> businesses;

    /**
     * A null list gives null rather than an empty object; otherwise each entry is serialized in
     * list order into the array.
     */
    @Override
    public JSONObject fromJson() {
        try {
            JSONObject publishBottom = new JSONObject();
            if (businesses != null) {
                JSONArray jsonArray = new JSONArray();
                for (Business business : businesses) {
                    jsonArray.put(business.fromJson());
                }
                return publishBottom.put("business", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
