/*
 * Hook that adds custom keys to a JSON object already filled by Sketch or PublishExtension,
 * changing that object in place.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONObject;

public interface SketchExtension {
    void appendExtra(JSONObject sketchObject);
}
