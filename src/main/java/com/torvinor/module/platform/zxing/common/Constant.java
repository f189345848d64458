package com.torvinor.module.platform.zxing.common;

/**
 * Keys shared by the scanner and its callers (QRManager reads INTENT_ZXING_CONFIG by reflection).
 */
public final class Constant {
    /**
     * Intent extra that carries the scanner's ZxingConfig.
     */
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
}
