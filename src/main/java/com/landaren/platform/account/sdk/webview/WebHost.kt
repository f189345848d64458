/*
 * Holds the fixed H5 addresses for four account pages: the login web platform, forgotten password,
 * common problems and account appeal. Each page has one constant for each of the environments DEV,
 * PRE, UE, PRODUCT and SANDBOX. Each common-problem address is the forgotten-password address of
 * the same environment plus a fragment route. Each appeal address is sdk-appeal.html in that
 * page's directory.
 */
package com.landaren.platform.account.sdk.webview

internal object WebHost {

    // web_plat H5 地址
    const val WEB_PLAT_URL_DEV = "https://user-test.passport.example/login-platform-test/mobile.html"
    /**
     * PRE and SANDBOX share one host and differ only in the path suffix.
     */
    const val WEB_PLAT_URL_PRE = "https://user-pre.passport.example/login-platform-pre/mobile.html"
    const val WEB_PLAT_URL_UE = "https://user.passport.example/login-platform-ue/mobile.html"
    const val WEB_PLAT_URL_PRODUCT = "https://user.passport.example/login-platform/mobile.html"
    const val WEB_PLAT_URL_SANDBOX = "https://user-pre.passport.example/login-platform-sandbox/mobile.html"

    // 忘记密码 H5 地址
    const val FORGETPWD_URL_DEV =
        "https://webstatic-test.passport.example/platform/common/accountSystemFE/index.html"
    /**
     * The DEV, PRE and SANDBOX forgotten-password pages come from the test static host; UE and
     * PRODUCT do not.
     */
    const val FORGETPWD_URL_PRE =
        "https://webstatic-test.passport.example/platform/common/accountSystemPreFE/index.html"
    const val FORGETPWD_URL_UE = "https://webstatic.passport.example/platform/common/accountSystemUeFE/"
    /**
     * The UE and PRODUCT entries are directory URLs ending in "/", not index.html.
     */
    const val FORGETPWD_URL_PRODUCT = "https://user.passport.example/"
    const val FORGETPWD_URL_SANDBOX =
        "https://webstatic-test.passport.example/platform/common/accountSystemSandboxFE/index.html"

    // 常见问题 H5 地址
    const val COMMON_PROBLEM_URL_DEV =
        "https://webstatic-test.passport.example/platform/common/accountSystemFE/index.html" +
            "#/questions?type=game&game=sdk"
    const val COMMON_PROBLEM_URL_PRE =
        "https://webstatic-test.passport.example/platform/common/accountSystemPreFE/index.html" +
            "#/questions?type=game&game=sdk"
    const val COMMON_PROBLEM_URL_UE =
        "https://webstatic.passport.example/platform/common/accountSystemUeFE/" +
            "#/questions?type=game&game=sdk"
    /**
     * This is FORGETPWD_URL_PRODUCT plus "#/questions?type=game&game=sdk". Because the query sits
     * inside the fragment, only the page router reads type and game; they are not sent with the
     * request.
     */
    const val COMMON_PROBLEM_URL_PRODUCT = "https://user.passport.example/#/questions?type=game&game=sdk"
    const val COMMON_PROBLEM_URL_SANDBOX =
        "https://webstatic-test.passport.example/platform/common/accountSystemSandboxFE/index.html" +
            "#/questions?type=game&game=sdk"

    // 申诉的地址
    const val ACCOUNT_APPEAL_URL_DEV =
        "https://webstatic-test.passport.example/platform/common/accountSystemFE/sdk-appeal.html"
    /**
     * For example, DEV's forgotten-password page is in .../accountSystemFE/, and its appeal page
     * is .../accountSystemFE/sdk-appeal.html.
     */
    const val ACCOUNT_APPEAL_URL_PRE =
        "https://webstatic-test.passport.example/platform/common/accountSystemPreFE/sdk-appeal.html"
    const val ACCOUNT_APPEAL_URL_UE =
        "https://webstatic.passport.example/platform/common/accountSystemUeFE/sdk-appeal.html"
    const val ACCOUNT_APPEAL_URL_PRODUCT = "https://user.passport.example/sdk-appeal.html"
    const val ACCOUNT_APPEAL_URL_SANDBOX =
        "https://webstatic-test.passport.example/platform/common/accountSystemSandboxFE/sdk-appeal.html"
}
