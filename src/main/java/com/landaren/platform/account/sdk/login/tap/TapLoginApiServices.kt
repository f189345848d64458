package com.landaren.platform.account.sdk.login.tap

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
 * Retrofit endpoints of TapTap login on the passport server: login with a TapTap token, and, for a
 * TapTap account not yet bound to a phone, the action ticket of the binding page and the login with
 * that ticket. Logins return the whole Response, so a risk check can read its headers.
 */
internal interface TapLoginApiServices {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByThirdparty")
    fun loginByThirdparty(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Body body: RequestBody
    ): Observable<Response<CommonResponse<LoginEntity>>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/app/createThirdpartyBindMobileActionTicket")
    fun createThirdpartyBindMobileActionTicket(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Body body: RequestBody
    ): Observable<CommonResponse<TapActionTicketEntity>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-passport/app/loginByThirdpartyBindMobileTicket")
    fun loginByThirdpartyBindMobileTicket(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String,
        @Body body: RequestBody
    ): Observable<Response<CommonResponse<LoginEntity>>>
}
