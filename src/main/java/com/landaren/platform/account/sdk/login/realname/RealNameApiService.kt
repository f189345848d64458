/*
 * Retrofit endpoint that posts real-name data as JSON and emits the result as an RxJava Observable
 * of CommonResponse.
 */
package com.landaren.platform.account.sdk.login.realname

import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface RealNameApiService {

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("account/ma-cn-passport/passport/addRealname")
    fun addRealName(
        @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
        @Header("DS") sign: String = "",
        @Body body: RequestBody
    ): Observable<CommonResponse<RealNameEntity>>
}
