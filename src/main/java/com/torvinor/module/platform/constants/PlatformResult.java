/*
 * Integer result codes for init, login, logout, pay, exit and promotional-message failures, all
 * negative and counting down from a base.
 */
package com.torvinor.module.platform.constants;

@Deprecated
public interface PlatformResult {

    /**
     * Each code is BASE minus an offset from 1 to 19 with no repeats, so every code is distinct:
     * LOGIN_FAILED is -101 and SHOW_PROMOTIONAL_MESSAGE_FAILED is -119.
     */
    int BASE = -100;

    int LOGIN_FAILED = BASE - 1;
    int LOGIN_CANCEL = BASE - 2;
    int LOGIN_ERROR = BASE - 3;

    int LOGOUT_FAILED = BASE - 4;
    int LOGOUT_CANCEL = BASE - 5;
    int LOGOUT_ERROR = BASE - 6;

    int PAY_FAILED = BASE - 7;
    int PAY_CANCEL = BASE - 8;
    int PAY_ERROR = BASE - 9;

    int EXIT_FAILED = BASE - 10;
    int EXIT_NO_DIALOG = BASE - 11;
    int EXIT_CANCEL = BASE - 12;
    int EXIT_ERROR = BASE - 13;

    int INIT_FAILED = BASE - 14;
    int INIT_ERROR = BASE - 15;
    int PAY_UNKONWEN = BASE - 16;

    int PAY_PRICE_TIER_FAILED = BASE - 17;
    int PAY_GET_PRODUCT_LIST_FAILED = BASE - 18;
    int SHOW_PROMOTIONAL_MESSAGE_FAILED=BASE-19;
}
