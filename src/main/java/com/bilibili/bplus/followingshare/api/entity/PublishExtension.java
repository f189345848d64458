/*
 * Builds the JSON extension for a publish request from one ExtraExtension: the business it creates
 * goes under "bottom", then the extension may add its own keys to the same object. Both builders
 * call appendExtraInterface before fromJson; without that call fromJson returns an empty object.
 */
package com.bilibili.bplus.followingshare.api.entity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishExtension implements FromJson {
    /**
     * bottom : {"business":[{"type": ..., "rid": ...}]}
     */
    public PublishBottom publishBottom;

    /**
     * Set only through appendExtraInterface, which is protected so the builders in this package
     * can reach it.
     */
    private ExtraExtension extraExtension;

    protected void appendExtraInterface(ExtraExtension extraExtension) {
     this.extraExtension = extraExtension;
    }

    /**
     * "bottom" is put first, so appendExtra sees it and can extend or replace it. A null business
     * skips "bottom", but appendExtra still runs on the empty object.
     */
    @Override
    public final JSONObject fromJson() {
        try {
            JSONObject object = new JSONObject();
            if (extraExtension != null) {
                Business business = extraExtension.createBusiness();
                if(business != null){
                    publishBottom = new PublishBottom();
                    publishBottom.businesses = new ArrayList<>();
                    publishBottom.businesses.add(business);
                    object.put("bottom", publishBottom.fromJson());
                }

                if(extraExtension != null) {
                    extraExtension.appendExtra(object);
                }
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
