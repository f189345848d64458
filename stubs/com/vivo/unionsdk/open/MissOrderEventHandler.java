// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it.
package com.vivo.unionsdk.open;

import java.util.List;

/** Told the orders that were paid and not yet reported complete (a list of OrderResultInfo). */
public interface MissOrderEventHandler {
    void process(List orderResultInfos);
}
