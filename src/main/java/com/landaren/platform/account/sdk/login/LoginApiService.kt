/*
 * Declares the passport, session and verifier endpoints as RxJava Observables that Retrofit runs
 * only when subscribed, with each path resolved against the base URL given to HttpUtils.create.
 * LoginManager builds one parameter map per call and passes createSign(map) as DS and
 * createBody(map) as the body, so both come from the same map. Every method sends fixed JSON
 * Content-Type and Accept headers, GETs included. Each also takes a trailing header map that
 * defaults to RequestUtils.getHeader(), which is evaluated on each call. Endpoints without a body
 * carry their values in a Cookie header or in query parameters.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.entity.AuthLoginEntity
import com.landaren.platform.account.sdk.entity.AuthTicketEntity
import com.landaren.platform.account.sdk.entity.CrossLoginTokenEntity
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.entity.LoginVerifyEntity
import com.landaren.platform.account.sdk.entity.SendCaptchaEntity
import com.landaren.platform.account.sdk.entity.SwitchStatusEntity
import com.landaren.platform.account.sdk.entity.TokenExchangeEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints of the passport login server. The DS header carries the signature that the
 * caller computes over the same map that becomes the body; login calls that may need a captcha
 * check return the whole Response, so the caller can read the x-rpc-aigis and x-rpc-verify headers.
 */
internal interface LoginApiService {

    /**
     * The body carries the RSA-encrypted account and password. A null aigis leaves the x-rpc-aigis
     * header out, and the payload may be null.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByPassword")
    fun loginByPassword(
        @Header("x-rpc-aigis") aigis: String?,
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<LoginEntity?>>>

    /**
     * Takes the same optional x-rpc-aigis header as password login. The body holds only the
     * encrypted area code and mobile.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/verifier/createLoginCaptcha")
    fun sendLoginCaptcha(
        @Header("x-rpc-aigis") aigis: String?,
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<SendCaptchaEntity>>>

    /**
     * No x-rpc-aigis header here. The body mixes the encrypted area code and mobile with the plain
     * captcha and an action_type that may be null.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByMobileCaptcha")
    fun loginByMobileCaptcha(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<LoginEntity?>>>

    /**
     * The body holds only the flash_token from the one-key flow. Unlike password and captcha
     * login, the LoginEntity payload is declared non-null.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByFlash")
    fun loginByFlash(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<LoginEntity>>>

    /**
     * Returns the whole Response, like the other login calls, so the caller can read its headers.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByAuthTicket")
    fun loginByAuthTicket(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<LoginEntity>>>

    /**
     * Also returns the full Response with a LoginEntity, the same shape as a fresh login.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/reactivateAccount")
    fun reactivateAccount(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<Response<CommonResponse<LoginEntity>>>

    /**
     * Returns the bare CommonResponse, so the response headers are not available. LoginManager
     * sends mid and token here for stored-account login, loginCheck, refreshAccount and
     * checkRealName.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/verify")
    fun loginVerify(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<LoginVerifyEntity>>

    /**
     * Sends mid and token in the signed body, and the payload is typed Any.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/logout")
    fun logout(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<Any>>

    /**
     * The body carries a numeric account_id and the game_token. The payload is nullable, and
     * afterGameTokenLogin fails with -20003 when no account comes out of it.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/getTokenByGameToken")
    fun getTokenByGameToken(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<GetTokenByOldTokenEntity?>>

    /**
     * Has no body: stuid and stoken travel in the Cookie header, and DS is signed over an empty
     * map.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/getTokenBySToken")
    fun getTokenBySToken(
        @Header("Cookie") cookie: String,
        @Header("DS") sign: String,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<GetTokenByOldTokenEntity>>

    /**
     * The body holds dst_token_type, a TokenEntity src_token and mid. The same endpoint yields
     * cookie tokens or ltokens, depending on dst_token_type.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/exchangeToken")
    fun exchangeToken(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<TokenExchangeEntity>>

    /**
     * The body has mid, token and action_type, plus scene_type only when the caller gives one.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/app/createActionTicketByToken")
    fun createActionTicketByToken(
        @Header("DS") sign: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<Any>>

    /**
     * Here DS comes before Cookie. The body holds only dest, while stoken and mid go in the
     * cookie, and the caller adds a three-second timeout.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-session/app/createCrossLoginToken")
    fun createCrossLoginToken(
        @Header("DS") sign: String,
        @Header("Cookie") cookie: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<CrossLoginTokenEntity>>

    /**
     * A GET whose credentials are the account_mid_v2, account_id_v2 and cookie_token_v2 cookie
     * values; DS is signed over an empty map.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("account/ma-cn-passport/web/getUserAccountInfoByCookieToken")
    fun getUserAccountInfoByCookieToken(
        @Header("DS") sign: String,
        @Header("Cookie") cookie: String,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<Any>>

    /**
     * Same shape as the cookie-token lookup, but fed the ltmid_v2, ltuid_v2 and ltoken_v2 cookie
     * values.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("account/ma-cn-passport/web/getUserAccountInfoByLToken")
    fun getUserAccountInfoByLToken(
        @Header("DS") sign: String,
        @Header("Cookie") cookie: String,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<Any>>

    /**
     * LoginManager calls this on the CDN base URL. A null platform, which comes from a non-numeric
     * client type, drops that query parameter.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("account/ma-cn-passport/app/getSwitchStatus")
    fun getSwitchStatus(
        @Header("DS") sign: String,
        @Query("app_id") appId: String,
        @Query("platform") platform: Int?,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<SwitchStatusEntity>>

    /**
     * Sends authorize_key as the only query parameter and returns the config in an
     * AuthLoginEntity.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("account/ma-cn-passport/app/getAuthLoginConfig")
    fun getAuthLoginConfig(
        @Header("DS") sign: String,
        @Query("authorize_key") key: String,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<AuthLoginEntity>>

    /**
     * Needs both a Cookie header and a signed body, like createCrossLoginToken.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/createAuthTicket")
    fun createAuthTicket(
        @Header("DS") sign: String,
        @Header("Cookie") cookie: String,
        @Body body: RequestBody,
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader()
    ): Observable<CommonResponse<AuthTicketEntity>>
}
