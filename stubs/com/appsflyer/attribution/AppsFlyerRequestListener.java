// Stands in for the AppsFlyer SDK (see AppsFlyerLib): the answer to a start or an event.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
