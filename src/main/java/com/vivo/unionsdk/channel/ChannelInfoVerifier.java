/*
 * Sends the package name and channel info to a fixed HTTPS endpoint and reduces the reply to one
 * integer code for ChannelInfoManager.ResultCallback. The parser reads code, message and a boolean
 * data field into a ChannelInfoResponse, which the success listener casts back and checks. Each
 * listener branch calls the callback once, with 1, 0, -1 or -2.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.LoadError;
import com.vivo.unionsdk.net.ResponseData;
import com.vivo.unionsdk.net.ResponseParser2;
import com.vivo.unionsdk.utils.JsonParser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server whether the channel info is allowed.
 */
public class ChannelInfoVerifier {
    public static void verify(String appPackage, String channelInfo, final ChannelInfoManager.ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channelInfo", channelInfo);
        params.put("appPackage", appPackage);

        HttpClient.request("https://api.channel-service.example/ops/allowChannelInfo",
                params, new DataLoadListener() {
                    @Override
                    public void onDataLoadSucceeded(ResponseData response) {
                        // The cast holds because the parser passed below builds only
                        // ChannelInfoResponse objects.
                        ChannelInfoResponse channelInfoResponse = (ChannelInfoResponse) response;
                        // An unsuccessful reply gives -2 with the server message; a successful one
                        // gives 1 if data is true, else 0.
                        if (channelInfoResponse.isSuccess()) {
                            int code = channelInfoResponse.isAllowed() ? 1 : 0;
                            callback.onResult(code, channelInfoResponse.getMessage());
                        } else {
                            callback.onResult(-2, channelInfoResponse.getMessage());
                        }
                    }

                    @Override
                    public void onDataLoadFailed(LoadError error) {
                        // A missing error or an error code of 0 is reported as -1, and any other
                        // error code as -2, both without a message.
                        if (error == null || error.getCode() == 0) {
                            callback.onResult(-1, null);
                        } else {
                            callback.onResult(-2, null);
                        }
                    }
                }, new ResponseParser2() {
                    @Override
                    protected ResponseData parseData(JSONObject object) {
                        ChannelInfoResponse channelInfoResponse = new ChannelInfoResponse();
                        channelInfoResponse.setCode(JsonParser.getInt(object, "code"));
                        channelInfoResponse.setMessage(JsonParser.getString(object, "message"));
                        // The data field carries the verdict as a boolean.
                        channelInfoResponse.setAllowed(JsonParser.getBoolean(object, "data"));
                        return channelInfoResponse;
                    }
                });
    }
}
