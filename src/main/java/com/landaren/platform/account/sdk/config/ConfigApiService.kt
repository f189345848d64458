/*
 * Retrofit definition that fetches login configuration as an RxJava Observable of CommonResponse
 * with an untyped payload.
 */
package com.landaren.platform.account.sdk.config

import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.RequestUtils

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Headers default to RequestUtils.getHeader() at call time; appId and clientType default to empty
 * strings, which are still sent as query parameters.
 */
interface ConfigApiService {

    /**
     * 拉取kibana某些登录配置
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("combo/box/api/config/porte-cn/porte")
    fun getKibanaConfig(
        @HeaderMap headers:Map<String, String> = RequestUtils.getHeader(),
        @Query("app_id") appId: String = "",
        @Query("client_type") clientType: String = "",
    ): Observable<CommonResponse<Any>>

}
