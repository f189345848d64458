/*
 * Holds one uploaded image's URL, width and height as strings. json2Object reads them from the
 * upload reply, and jsonString writes a list of them back as a JSON array with the same three
 * keys.
 */
package com.bilibili.bplus.followingshare.api.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingUploadImageResponse {
    public String imageUrl;
    public String  imageWidth;
    public String  imageHeight;
    public float imageSize;

    /**
     * Every key must be present: a missing "image_url", "image_width" or "image_height" makes the
     * whole result null rather than partly filled. imageSize is not read here.
     */
    public static FollowingUploadImageResponse json2Object(JSONObject jsonObject) {
        try{FollowingUploadImageResponse imgResponse = new FollowingUploadImageResponse();
            imgResponse.imageUrl = jsonObject.getString("image_url");
            imgResponse.imageWidth =jsonObject.getString("image_width");
            imgResponse.imageHeight =jsonObject.getString("image_height");
            return imgResponse;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list gives the empty string while an empty list gives "[]". A null field removes its
     * key from that element's object, and a null element throws when its fields are read.
     */
    public static String jsonString(List<FollowingUploadImageResponse> picList) throws JSONException {
        if(picList == null){
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for(int i =0;i < picList.size();i++){
            FollowingUploadImageResponse publishPicSimple =  picList.get(i);
            JSONObject object = new JSONObject();
            object.put("image_url",publishPicSimple.imageUrl);
            object.put("image_width",publishPicSimple.imageWidth);
            object.put("image_height",publishPicSimple.imageHeight);
            jsonArray.put(object);
        }
       return jsonArray.toString();
    }
}
