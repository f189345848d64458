// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
