/*
 * Describes one downloaded SDK version and converts it to and from a JSON string with seven fixed
 * keys; versions order by versionCode.
 */
package com.vivo.unionsdk.version;

import org.json.JSONObject;

public class VersionInfo implements Comparable<VersionInfo> {
    public String versionName;
    public int versionCode;
    public int apiVersion;
    public String apkPath;
    public String digest;
    public int from;
    public boolean hasInstalled;


    public static String toJson(VersionInfo info) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("versionName", info.versionName);
            jsonObject.put("versionCode", info.versionCode);
            jsonObject.put("apiVersion", info.apiVersion);
            jsonObject.put("apkPath", info.apkPath);
            jsonObject.put("digest", info.digest);
            jsonObject.put("from", info.from);
            jsonObject.put("hasInstalled", info.hasInstalled);
            return jsonObject.toString();
        } catch (Exception e) {
            // On JSON failure the result is an empty string, which toString wraps as
            // VersionInfo{}.
            return "";
        }
    }


    public static VersionInfo fromJson(String json) {
        try {
            VersionInfo info = new VersionInfo();
            JSONObject jsonObject = new JSONObject(json);
            // Each getter throws when its key is missing or of the wrong type, so any incomplete
            // JSON yields null rather than a partial object.
            info.versionName = jsonObject.getString("versionName");
            info.versionCode = jsonObject.getInt("versionCode");
            info.apiVersion = jsonObject.getInt("apiVersion");
            info.apkPath = jsonObject.getString("apkPath");
            info.digest = jsonObject.getString("digest");
            info.from = jsonObject.getInt("from");
            info.hasInstalled = jsonObject.getBoolean("hasInstalled");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int compareTo(VersionInfo o) {
        if (o == null) {
            // Any version ranks above null, which lets VersionRegistry replace an unset latest
            // with the first version it sees.
            return 1;
        }
        // Positive when this versionCode is higher; for example 4800 against 4772 gives 28.
        return versionCode - o.versionCode;
    }

    @Override
    public String toString() {
        return "VersionInfo{" + toJson(this) + "}";
    }
}
