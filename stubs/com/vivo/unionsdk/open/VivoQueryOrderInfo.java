// Stands in for the vivo union SDK (sign-in and billing of the vivo channel, not to be had): its open API as the vivo channel plugin (com.torvinor.forVivo.PluginImpl) calls it.
package com.vivo.unionsdk.open;

/** An order query, signed by the game. */
public class VivoQueryOrderInfo {
    public static class Builder {
        private final String signature;
        private String appId;
        private String cpId;
        private String cpOrderNumber;
        private String orderNumber;
        private String orderAmount;

        public Builder(String signature) {
            this.signature = signature;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder cpId(String cpId) {
            this.cpId = cpId;
            return this;
        }

        public Builder cpOrderNumber(String cpOrderNumber) {
            this.cpOrderNumber = cpOrderNumber;
            return this;
        }

        public Builder orderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
            return this;
        }

        public Builder orderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
            return this;
        }
    }
}
