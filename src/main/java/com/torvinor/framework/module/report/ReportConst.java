/*
 * The report module's name, its dispatch path, the keys for base info and per-event report fields,
 * and its two operation names.
 */
package com.torvinor.framework.module.report;

public interface ReportConst {
    String ModuleName = "ReportModule";
    String DispatchPath = "report";
    /**
     * Field keys for base info. Not all of them match their constant names: APP_ID is
     * "applicationId" and CLIENT_IP is just "ip".
     */
    interface BaseInfo {
        String CURRENT_CPS = "current_cps";
        String REGISTER_CPS = "register_cps";

        String CLIENT_VERSION = "client_version";
        String REGION = "region";
        String APP_ID = "applicationId";
        String APP_NAME = "applicationName";

        String PLATFORM_TYPE = "platform_type";
        String TAG = "tag";
        String UID = "uid";
        String CLIENT_IP = "ip";
    }

    /**
     * Keys for one reported event: its level, id, name and body.
     */
    interface ReportInfo {
        String LEVEL = "level";
        String EVENT_ID = "event_id";
        String EVENT_NAME = "event_name";
        String C_BODY = "c_body";
    }

    interface FuncName {
        String SET_INFO = "set_info";
        String REPORT_EVENT = "report_event";
    }
}
