// Stands in for the face verification SDK (com.alipay.face.api, not to be had): a face check needs the camera and the
// vendor's service, which this host does not have, so every verification fails with a reason.
package com.alipay.face.api;

public class ZIMFacade {
    private static final int CODE_UNAVAILABLE = 2006;

    public void verify(String token, boolean useMsgBox, String extParams, ZIMCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.response(new ZIMResponse(2002, "no verification token"));
            return;
        }
        callback.response(new ZIMResponse(CODE_UNAVAILABLE, "face verification is not available on this device"));
    }
}
