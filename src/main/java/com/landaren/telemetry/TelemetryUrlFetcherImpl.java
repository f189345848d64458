/*
 * Performs an HTTP request on behalf of native code and always reports the outcome back through a
 * JNI callback. A caller gets an instance from create(), stores the native pointer with init(),
 * then calls fetchResponse. The request work runs in the lambda passed to
 * TelemetryJavaThreadExecutor.doTask: it configures the connection, writes a POST body through
 * writeBody, reads the reply through readBody, and hands the text and status to
 * onURLFetchComplete.
 */
package com.landaren.telemetry;

import android.util.Log;

import com.landaren.telemetry.base.annotations.JNINamespace;
import com.landaren.telemetry.base.annotations.NativeClassQualifiedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@JNINamespace("mihoyo::telemetry")
public class TelemetryUrlFetcherImpl {

    private static final String TAG = "TelemetryUrlFetcherImplAndroid";

    /**
     * Set only by init, and passed back unchanged to the native callback, so init must run before
     * fetchResponse or the callback receives 0.
     */
    private long mNativePtr;

    public void init(long nativePtr){
        mNativePtr = nativePtr;
    }

    public void fetchResponse(String requestUrl, byte[] body, String method,
                              HashMap<String, String> headers){
        Log.d(TAG, "fetchResponse from Java side start.");
        TelemetryJavaThreadExecutor.doTask(() -> {
            HttpURLConnection con = null;
            String responseStr = "";
            // Stays -1 when the request fails before a response code is read, for example on an
            // invalid URL or an unreachable host.
            int status= -1;
            try {
                URL url = new URL(requestUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod(method.toUpperCase());
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                // Set before the caller's headers, so a caller entry with the same key replaces
                // this value.
                con.setRequestProperty("Content-Type", "application/json");
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // Only POST sends the body, and the method is upper-cased first, so "post" also
                // qualifies; for any other method the body is ignored.
                if ("POST".equals(method.toUpperCase())) {
                    con.setDoOutput(true);
                    writeBody(body, con.getOutputStream());
                }
                con.connect();

                status = con.getResponseCode();

                Log.d(TAG,"http code: " + status);
                Log.d(TAG,"http message: " + con.getResponseMessage());
                // For error statuses, HttpURLConnection's getInputStream throws, so a 404 reaches
                // the callback as status 404 with an empty response.
                responseStr = readBody(con.getInputStream());
                Log.d(TAG,"http reponse: " + responseStr);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                // Native side is always notified, with -1 if no response code was received
                TelemetryUrlFetcherImplJni.get().onURLFetchComplete(mNativePtr,
                        TelemetryUrlFetcherImpl.this, responseStr, status);
            }
        });

    }

    private String readBody(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine;
        StringBuilder response = new StringBuilder();
        // readLine drops line terminators, so a body "a\nb" comes back as "ab".
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        inputStream.close();
        return response.toString();
    }

    private void writeBody(byte[] body, OutputStream outputStream) throws IOException {
        outputStream.write(body);
        outputStream.flush();
        outputStream.close();
    }

    private TelemetryUrlFetcherImpl() {
    }

    public static TelemetryUrlFetcherImpl create(){
        return new TelemetryUrlFetcherImpl();
    }

    interface Natives {
        @NativeClassQualifiedName("MiHoYoURLFetcherAndroid")
        void onURLFetchComplete(long nativePtr, TelemetryUrlFetcherImpl urlFetcherImpl,
                                String response, int responseCode);
    }

}
