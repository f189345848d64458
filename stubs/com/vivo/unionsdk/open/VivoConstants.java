// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it.
package com.vivo.unionsdk.open;

public final class VivoConstants {
    /** Pages of the vivo app a game can jump to. */
    public enum JumpType {
        FORUM
    }

    private VivoConstants() {
    }
}
