// Part of the stand-in servers (see StandInServer): one stand-in service, mounted under a path
// prefix of the local server.
package com.landaren.standin;

import fi.iki.elonen.NanoHTTPD.Response;

public interface StandInService {
    /** Where it is mounted: "/" + the host the SDK's URL names, e.g. "/api-sdk.combo-cn.example". */
    String prefix();

    Response serve(StandInServer.Request request);
}
