// Stand-in for the log server that hoyolink's DataUpload posts its launch reports to
// (log-upload.sdk-host.example, and log-upload-os.sdk-host.example overseas, /sdk/dataUpload). It
// checks a batch as the report server does (CONTENT-MD5, HMAC-SHA1 Authorization under the same
// key) and keeps its events: ReportStandIn's checks, mounted at these hosts; the events are read
// through ReportStandIn.events().
package com.landaren.standin.hoyolink;

import com.landaren.standin.report.ReportStandIn;

public class HoYoLinkLogStandIn extends ReportStandIn {
    @Override
    public String prefix() {
        return "/log-upload.sdk-host.example/sdk/dataUpload";
    }

    public static class Oversea extends ReportStandIn {
        @Override
        public String prefix() {
            return "/log-upload-os.sdk-host.example/sdk/dataUpload";
        }
    }
}
