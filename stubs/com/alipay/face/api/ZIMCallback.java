// Stands in for the face verification SDK (com.alipay.face.api, not to be had): told the result; answers whether it was handled.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
