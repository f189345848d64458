// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it.
package com.vivo.unionsdk.open;

/** resultCode: 0 paid, -1 cancelled, other codes failed (the stand-in's unpaid answer is -2). */
public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
