// Stands in for the SDK's own API server (api-sdk.combo-cn.example, and its overseas twin
// api-sdk-os.combo-global.example) for the calls the start path makes: the language and
// region-language tables (version, then the table of a language), the client config center and the gray-release switches (comboDrmSwitch), the
// font list and the h5log batch upload of KibanaDataReport. Mounted at those paths only, under
// "/" + host as the URL table names it (see README); the host's other calls are other services'.
package com.landaren.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class ComboApiServer implements StandInService {
    /** The version of the language tables this server holds. */
    static final int LANGUAGE_VERSION = 1;

    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    private static final String[] HOSTS = {"/api-sdk.combo-cn.example", "/api-sdk-os.combo-global.example"};
    private static final String[] PATHS = {"/languageVersionAndroid", "/languageDownloadAndroid", "/ipRegionLangVersion",
            "/ipRegionLangDownload", "/comboConfigCenter", "/comboDrmSwitch", "/getFont", "/h5log"};

    @Override
    public String prefix() {
        return HOSTS[0];
    }

    @Override
    public List<String> prefixes() {
        List<String> prefixes = new ArrayList<>();
        for (String host : HOSTS) {
            for (String path : PATHS) {
                prefixes.add(host + path);
            }
        }
        return prefixes;
    }

    /** Bodies of the h5log batch uploads received, oldest first. */
    public static List<String> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(request.path.indexOf('/', 1));
        try {
            if (path.equals("/languageVersionAndroid") || path.equals("/ipRegionLangVersion")) {
                return StandInServer.json(new JSONObject().put("version", LANGUAGE_VERSION).toString());
            }
            if (path.startsWith("/languageDownloadAndroid/") || path.startsWith("/ipRegionLangDownload/")) {
                String lang = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
                return StandInServer.json(table(lang).toString());
            }
            if (path.equals("/comboConfigCenter")) {
                // the client config of every game: attribution (with AppsFlyer, an empty device blacklist) and
                // OAID switched on, h5log upload on from level Info (a JSON text, as the log module reads it)
                return ok(new JSONObject().put("vals", new JSONObject().put("enable_attribution", true).put("enable_oaid", true)
                        .put("appsflyer_config", new JSONObject().put("enabled", true).put("device_blacklist", "[]"))
                        .put("h5log_config", "{\"enable\":1,\"level\":\"Info\"}")));
            }
            if (path.equals("/comboDrmSwitch")) {
                // no gray switches are set for any game: an empty "vals"
                return ok(new JSONObject().put("vals", new JSONObject()));
            }
            if (path.equals("/getFont")) {
                // no fonts to download: the SDK keeps its bundled ones
                return ok(new JSONObject().put("fonts", new org.json.JSONArray()));
            }
            if (path.equals("/h5log")) {
                uploads.add(request.body == null ? "" : request.body);
                // the reporter reads the answer's data as a string: there is none
                return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").put("data", JSONObject.NULL).toString());
            }
        } catch (JSONException e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such api: " + path);
    }

    private static Response ok(JSONObject data) throws JSONException {
        return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").put("data", data).toString());
    }

    /** The strings of MultiLangKeys in the asked language (Chinese for zh-*, English otherwise). */
    private static JSONObject table(String lang) throws JSONException {
        boolean zh = lang.startsWith("zh");
        return new JSONObject()
                .put("combo_platform_ensure", zh ? "确定" : "OK")
                .put("combo_platform_cancel", zh ? "取消" : "Cancel")
                .put("combo_account_ensure_logout", zh ? "确定要退出登录吗？" : "Log out of this account?")
                .put("combo_platform_ensure_exit", zh ? "确定要退出游戏吗？" : "Exit the game?")
                .put("combo_bluetooth_permission_user_tip", zh ? "请前往设置开启蓝牙权限" : "Please allow Bluetooth in Settings")
                .put("combo_device_not_support_open_camera", zh ? "设备不支持打开相机" : "This device cannot open the camera")
                .put("combo_device_not_support_open_album", zh ? "设备不支持打开相册" : "This device cannot open the album")
                .put("reason_for_open_notification", zh ? "开启通知，以便及时收到游戏消息" : "Allow notifications to get the game's messages in time")
                .put("go_to_setting_notification_tips", zh ? "通知权限已关闭，请前往设置开启" : "Notifications are off. Turn them on in Settings")
                .put("file_upload_setting_cancel", zh ? "取消" : "Cancel")
                .put("file_upload_setting_confirm", zh ? "前往设置" : "Settings");
    }
}
