/*
 * Retrofit endpoint that POSTs a prebuilt request body with caller-supplied headers to the
 * relative path dataUpload and returns an untyped Observable.
 */
package com.landaren.platform.account.sdk.report

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface ReportApiService {
    @POST("dataUpload")
    fun postMsg(
        @HeaderMap headers: Map<String, String>, @Body body: RequestBody
    ): Observable<Any>

}
