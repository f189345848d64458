/*
 * Lets a model turn itself into a JSONObject; the implementations here return null when building
 * fails.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONObject;

public interface FromJson {
    JSONObject fromJson ();
}
