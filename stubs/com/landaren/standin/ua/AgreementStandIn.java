// Stands in for the user agreement servers: the agreement version check (comboProtocol, at both API hosts), which
// says whether the version a player last saw (major, minimum) is older than the current one, and
// the agreement pages themselves (userAgreementURL, privacyPolicyURL, minorsPolicyURL,
// thirdPrivacyURL), plain pages with the agreement's title; and the marketing agreements of a
// player (getAgreementInfos: this server has none) and the choices made on them (operateAgreement, taken).
package com.landaren.standin.ua;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public final class AgreementStandIn {

    /** The current agreement version. */
    static final long MAJOR = 2;
    static final long MINIMUM = 1;

    private AgreementStandIn() {
    }

    static long number(StandInServer.Request request, String name) {
        try {
            return Long.parseLong(request.params.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** comboProtocol: the current version, and whether it is newer than the one the player saw. */
    public static final class Version implements StandInService {
        @Override
        public String prefix() {
            return "/api-sdk.combo-cn.example/comboProtocol";
        }

        /** At the China API host and the overseas one. */
        @Override
        public List<String> prefixes() {
            return List.of(prefix(), "/api-sdk-os.combo-global.example/comboProtocol");
        }

        @Override
        public Response serve(StandInServer.Request request) {
            long major = number(request, "major");
            long minimum = number(request, "minimum");
            boolean modified = major < MAJOR || (major == MAJOR && minimum < MINIMUM);
            String appId = request.params.get("app_id") == null ? "0" : request.params.get("app_id");
            String language = request.params.get("language") == null ? "" : request.params.get("language");
            return StandInServer.json("{\"retcode\":0,\"message\":\"OK\",\"data\":{\"modified\":" + modified
                    + ",\"protocol\":{\"id\":1,\"app_id\":" + (appId.matches("\\d+") ? appId : "0")
                    + ",\"language\":\"" + language.replace("\"", "") + "\",\"major\":" + MAJOR + ",\"minimum\":" + MINIMUM
                    + ",\"create_time\":0}}}");
        }
    }

    /** getAgreementInfos (no marketing agreements here) and operateAgreement (a choice is taken) at both API hosts. */
    public abstract static class Marketing implements StandInService {
        private final String path;

        Marketing(String path) {
            this.path = path;
        }

        @Override
        public String prefix() {
            return path;
        }

        @Override
        public Response serve(StandInServer.Request request) {
            if (path.endsWith("/operateAgreement")) {
                return StandInServer.json("{\"retcode\":0,\"message\":\"OK\",\"data\":{}}");
            }
            return StandInServer.json("{\"retcode\":0,\"message\":\"OK\",\"data\":{\"marketing_agreements\":[]}}");
        }
    }

    public static final class MarketingInfosCn extends Marketing {
        public MarketingInfosCn() {
            super("/api-sdk.combo-cn.example/getAgreementInfos");
        }
    }

    public static final class MarketingInfosOs extends Marketing {
        public MarketingInfosOs() {
            super("/api-sdk-os.combo-global.example/getAgreementInfos");
        }
    }

    public static final class OperateCn extends Marketing {
        public OperateCn() {
            super("/api-sdk.combo-cn.example/operateAgreement");
        }
    }

    public static final class OperateOs extends Marketing {
        public OperateOs() {
            super("/api-sdk-os.combo-global.example/operateAgreement");
        }
    }

    /** The agreement pages, one mount each. */
    public abstract static class Page implements StandInService {
        private final String name;
        private final String title;

        Page(String name, String title) {
            this.name = name;
            this.title = title;
        }

        @Override
        public String prefix() {
            return "/api-sdk.combo-cn.example/" + name;
        }

        @Override
        public Response serve(StandInServer.Request request) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>Version " + MAJOR + "." + MINIMUM + "</p></body></html>");
        }
    }

    public static final class UserAgreement extends Page {
        public UserAgreement() {
            super("userAgreementURL", "User Agreement");
        }
    }

    public static final class PrivacyPolicy extends Page {
        public PrivacyPolicy() {
            super("privacyPolicyURL", "Privacy Policy");
        }
    }

    public static final class MinorsPolicy extends Page {
        public MinorsPolicy() {
            super("minorsPolicyURL", "Children's Privacy Policy");
        }
    }

    public static final class ThirdPrivacy extends Page {
        public ThirdPrivacy() {
            super("thirdPrivacyURL", "Third-Party Sharing List");
        }
    }
}
