/*
 * Carries one business entry, a type and an rid, and serializes it as {"type":...,"rid":...} for
 * the "business" array that PublishBottom builds; a JSONException gives null instead.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Business implements FromJson {
    public int type;
    public long rid;

    @Override
    public JSONObject fromJson() {
        try {
            JSONObject businessJO = new JSONObject();
            businessJO.put("type", type);
            businessJO.put("rid", rid);
            return businessJO;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
