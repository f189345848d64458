/*
 * Shared string constants: the chrome client Bundle key and uniwebview URL values.
 */
package com.torvinor.support.basewebview;

public interface WebViewConst {
    String CHORME_CLIENT = "chromeClient";
    String UNI_WEB_URL = "uniwebview://";
    String UNI_WEB_BASE_PRO_LOAD_FINISH = UNI_WEB_URL + "sw_prepared";
}
