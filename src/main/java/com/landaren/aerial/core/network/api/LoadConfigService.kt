/*
 * Retrofit interface that requests the upload configuration for an app id and returns an
 * unexecuted Call of BaseResponse<UploadConfig>.
 */
package com.landaren.aerial.core.network.api

import com.landaren.aerial.core.network.BaseResponse
import com.landaren.aerial.core.network.UploadConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface LoadConfigService {

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root; clientType
     * defaults to 2.
     */
    @GET("/sdk_global/apphub/api/getAttributionReportConfig")
    @Headers("Content-Type:application/json")
    fun loadConfig(
        @Query("app_id") appId: String,
        @Query("client_type") clientType: Int = 2
    ): Call<BaseResponse<UploadConfig>>

}
