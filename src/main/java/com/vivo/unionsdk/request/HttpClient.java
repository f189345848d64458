/*
 * Sends requests asynchronously by queuing a RequestTask on a worker thread. Both overloads return
 * at once, and the outcome reaches the DataLoadListener.
 */
package com.vivo.unionsdk.request;

import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;

public class HttpClient {
    public static void send(String url, int method, HashMap<String, String> params, DataLoadListener listener, ResponseParser2 mParser) {
        ThreadUtils.runOnWorkerThread(new RequestTask(params, method, url, listener, mParser));
    }
    
    /**
     * Delegates to the full overload with method code 0.
     */
    public static void send(String url, HashMap<String, String> params, DataLoadListener listener, ResponseParser2 mParser) {
        send(url, 0, params, listener, mParser);
    }
}
