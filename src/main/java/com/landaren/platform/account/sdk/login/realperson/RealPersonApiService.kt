/*
 * Retrofit declaration of the GET call that fetches the user's real-name info, returned as an
 * RxJava Observable of a CommonResponse.
 */
package com.landaren.platform.account.sdk.login.realperson

import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers

interface RealPersonApiService {
    @GET("account/ma-cn-passport/passport/getUserRealnameInfo")
    @Headers("Content-Type: application/json",
            "Accept: application/json")
    /**
     * Callers must pass the Cookie. The headers default to RequestUtils.getHeader(), and DS
     * defaults to an empty string, which RealPersonManager replaces with a computed signature.
     */
    fun getUserRealnameInfo(
            @HeaderMap header: Map<String, String> = RequestUtils.getHeader(),
            @Header("DS") ds: String = "",
            @Header("Cookie") cookie: String
    ): Observable<CommonResponse<RealnameInfoEntity>>
}
