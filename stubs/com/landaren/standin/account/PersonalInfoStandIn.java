// Stands in for the combo SDK's personal-information list page (the URL table's personalInfoListURL,
// on the SDK's API hosts): what the game collected about the player, for the region, platform and
// channel the page is asked for. The page itself has nothing to do here beyond being there.
package com.landaren.standin.account;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class PersonalInfoStandIn implements StandInService {

    @Override
    public String prefix() {
        return "/api-sdk.combo-cn.example/personal-info";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String game = request.params.getOrDefault("game", "");
        String channel = request.params.getOrDefault("channel_id", "");
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                "<!doctype html><html><head><meta charset=\"utf-8\"><title>个人信息收集清单</title></head><body>"
                        + "<h1>个人信息收集清单</h1><p>" + game + " · " + channel + "</p></body></html>");
    }

    /** The same page on the overseas API host. */
    public static final class Overseas extends PersonalInfoStandIn {
        @Override
        public String prefix() {
            return "/api-sdk-os.combo-global.example/personal-info";
        }
    }
}
