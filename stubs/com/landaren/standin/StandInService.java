// Part of the stand-in servers (see StandInServer): one stand-in service, mounted under a path
// prefix of the local server.
package com.landaren.standin;

import java.util.List;

import fi.iki.elonen.NanoHTTPD.Response;

public interface StandInService {
    /** Where it is mounted: "/" + the host the SDK's URL names, e.g. "/api-sdk.combo-cn.example". */
    String prefix();

    /** Where it is mounted when at more than one place (e.g. some paths of a host another service serves). */
    default List<String> prefixes() {
        return List.of(prefix());
    }

    Response serve(StandInServer.Request request);
}
