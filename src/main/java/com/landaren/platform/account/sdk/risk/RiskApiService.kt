package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.entity.AigisEntity
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit endpoints of the passport server's risk checks: the captcha a risky login must pass and
 * the check that a risk ticket has been verified. The DS header carries the caller's signature over
 * the body map.
 */
internal interface RiskApiService {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/app/createBySmartCaptchaTicket")
    fun createBySmartCaptchaTicket(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String = "",
        @Body body: RequestBody
    ): Observable<CommonResponse<AigisEntity>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/app/checkSmartCaptcha")
    fun checkSmartCaptcha(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String = "",
        @Body body: RequestBody
    ): Observable<CommonResponse<Any>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("account/ma-cn-verifier/app/checkRiskVerified")
    fun checkRiskVerified(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String = "",
        @Body body: RequestBody
    ): Observable<CommonResponse<LoginEntity>>
}
