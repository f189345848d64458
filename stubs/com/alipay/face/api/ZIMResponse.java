// Stands in for the face verification SDK (com.alipay.face.api, not to be had): the result of a verification.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
