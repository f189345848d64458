package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit endpoints of QR login: the logged-in account (its stoken and mid in the cookie header)
 * scans, confirms or cancels a QR code shown on another device. Confirming may need a risk check, so
 * it returns the whole Response.
 */
internal interface QRLoginApiService {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/scanQRLogin")
    fun scanQRLogin(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Header("Cookie") token: String,
        @Body requestBody: RequestBody
    ): Observable<CommonResponse<ScanQRLoginEntity>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/confirmQRLogin")
    fun confirmQRLogin(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Header("Cookie") token: String,
        @Body requestBody: RequestBody
    ): Observable<Response<CommonResponse<LoginEntity>>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/cancelQRLogin")
    fun cancelQRLogin(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Header("Cookie") token: String,
        @Body requestBody: RequestBody
    ): Observable<CommonResponse<Any>>

    /**
     * A QR code of the older panda form: its own host (the base URL) turns it into a passport QR url.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("scan")
    fun pandaQRScan(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Body requestBody: RequestBody
    ): Observable<CommonResponse<PandaScanEntity>>
}
