/*
 * Static helpers for the platform module. They build request headers tagged with a platform flag,
 * fetch localized strings with an empty-key guard, add user and channel fields to log reports,
 * mask or shorten display names, and name client type codes. The report path fills the caller's
 * map in getKibanaData and then hands it to the shared reporter.
 */
package com.torvinor.module.platform.utils;

import android.text.TextUtils;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.SdkEnvironment;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.trace.KibanaDataReport;

import java.util.HashMap;
import java.util.Map;

public class PlatformTools {
    public static final String pattern = "[0-9|a-f|A-F][0-9|a-f|A-F][0-9|a-f|A-F][0-9|a-f|A-F]";
    public static final String singlePattern = "[0-9|a-f|A-F]";
    public static final String PLATFORM_HEADER_KEY = "platform";
    public static final String PLATFORM_HEADER_VALUE = "true";

    /**
     * 获取用于请求Platform接口的header。
     */
    public static Map<String, String> getPlatformHeader() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put(PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
        // The platform=true pair is passed to the SDK environment, and the map it returns is what
        // callers receive.
        return SdkEnvironment.INSTANCE.getHeader(headerMap);
    }

    public static String getString(String key) {
        // A null or empty key returns an empty string without a lookup.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return MultiLangManager.INSTANCE.getString(key);
    }

    /**
     * platform组件日志打点报告
     */
    public static Map<String, Object> getKibanaData(Map<String, Object> map) {
        // Mutates and returns the caller's map. module is always set, the user and channel fields
        // only when user data exists, and open_id only when it is non-empty.
        UserData userData = SDKData.Companion.getInstance().getUserData();
        map.put("module", "combo_login");
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getOpenId())) {
                map.put("open_id", userData.getOpenId());
            }
            map.put("heart_beat", userData.getHeartBeat());
            map.put("channel_id", SDKInfo.INSTANCE.getChannelId());
            map.put("channel_version", SDKInfo.INSTANCE.getChannelVersion());
            map.put("game_biz", SDKInfo.INSTANCE.gameBiz());
        }
        return map;
    }

    /**
     * 组件运行时日志打点上报
     */
    @SuppressWarnings("unchecked")
    public static void kibanaReport(Map<String, ?> map) {
        // The unchecked cast lets a map of any value type be filled with Object values, so the
        // caller's map must accept puts.
        KibanaDataReport.Companion.getInstance().report(getKibanaData((Map<String, Object>) map));
    }

    /**
     * asteriskNameLimit
     * 为了解决对外提供 nickname 等显示字段的缩略操作
     *
     * @param asteriskNameLimit if asteriskNameLimit is true, value=ABCDEFG will return ABCDEF..., if false,
     *                          value=TEST will return T**T
     * @return EXAMPLE: input:TEST, output:T**T, if input length less or equals 2, then return input value.
     */
    public static String getAsteriskName(String value, boolean asteriskNameLimit) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        //name最多显示6个字符
        if (asteriskNameLimit) {
            // Limit mode keeps the first six characters, so ABCDEFG becomes ABCDEF..., and a value
            // of six or fewer characters is returned unchanged.
            if (value.length() <= 6) {
                return value;
            }
            return value.substring(0, 6) + "...";
        }
        //name长度不超过2个
        if (value.length() <= 2) {
            return value;
        }

        // Mask mode keeps the first and last characters and stars the middle, capped at four
        // stars. TEST gives T**T, and ABCDEFGH, with six middle characters, gives A****H.
        String fconstant = value.substring(0, 1);

        String lconstant = value.substring(value.length() - 1);

        String replaceSourceString = value.substring(1, value.length() - 1);

        StringBuilder replaceStringBuilder = new StringBuilder();

        if (replaceSourceString.length() > 4) {
            replaceStringBuilder.append("****");
        } else {
            for (int i = 0; i < replaceSourceString.length(); i++) {
                replaceStringBuilder.append("*");
            }
        }
        return fconstant + replaceStringBuilder.toString() + lconstant;
    }

    public static String clientTypeStr(int clientType) {
        String client = "Unknown";
        // Only codes 2, 8, 14 and 20 have names; any other value, including zero or negatives,
        // yields Unknown.
        if (clientType == 2) {
            client = "Android";
        } else if (clientType == 8) {
            client = "CloudAndroid";
        } else if (clientType == 14) {
            client = "WebAndroid";
        } else if (clientType == 20) {
            client = "CloudWebAndroid";
        }
        return client;
    }
}
