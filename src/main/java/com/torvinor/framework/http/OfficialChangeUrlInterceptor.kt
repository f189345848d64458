/*
 * For each OkHttp request whose encoded path contains a listed keyword, puts SDKInfo.gameBiz() in
 * front of the path and, if SDKInfo.domainPrefix() is set, puts that prefix in place of "api" on
 * four known hosts. A needed_change_url header equal to "false" makes the request go through
 * untouched, as does a path with no keyword. When the static m__m is set and isRedirect(0) holds,
 * invocationDispatch answers instead.
 */
package com.torvinor.framework.http

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class OfficialChangeUrlInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The dispatched result is returned as the Response, so none of the logic below runs.
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, this, *arrayOf(chain)) as Response
        }
        val originRequest = chain.request()
        //如果header中包含needed_change_url字段，且值为false，则不进行替换
        if (TextUtils.equals(originRequest.header("needed_change_url"), "false")) {
            return chain.proceed(originRequest)
        }
        val builder = originRequest.newBuilder()
        val originUrl = originRequest.url
        val encodedPath = originUrl.encodedPath
        ComboLog.d("changeUrlInterceptor:$encodedPath")

        if (!TextUtils.isEmpty(encodedPath)) {
            // A keyword counts if it appears anywhere in the path, even inside a longer word such
            // as "guardian".
            if (encodedPath.contains("guest")
                || encodedPath.contains("shield")
                || encodedPath.contains("launcher")
                || encodedPath.contains("granter")
                || encodedPath.contains("panda")
                || encodedPath.contains("guard")
                || encodedPath.contains("postman")
                || encodedPath.contains("shopwindow")
                || encodedPath.contains("luckycat")
                || encodedPath.contains("tally")
                || encodedPath.contains("cashier")
                || encodedPath.contains("agreement")
                || encodedPath.contains("red_dot")
            ) {
                // Since the encoded path begins with "/", gameBiz "abc" with "/tally/x" yields
                // "/abc/tally/x".
                val newPath = "/${SDKInfo.gameBiz()}$encodedPath"
                var newHost = originUrl.host

                // newHost starts as the original host, so an empty prefix or an unlisted host
                // leaves it as it was; prefix "beta" maps api-sdk-os.combo-global.example to
                // beta-sdk-os.combo-global.example.
                if(TextUtils.isEmpty(SDKInfo.domainPrefix())){
                    // no prefix configured: keep the original host
                }else if (TextUtils.equals(newHost, "api-sdk.combo-cn.example")) {
                    newHost = "${SDKInfo.domainPrefix()}-sdk.combo-cn.example"
                } else if(TextUtils.equals(newHost, "api-sdk-os.combo-cn.example")) {
                    newHost = "${SDKInfo.domainPrefix()}-sdk-os.combo-cn.example"
                }else if(TextUtils.equals(newHost,"api-sdk-os.combo-global.example")){
                    newHost = "${SDKInfo.domainPrefix()}-sdk-os.combo-global.example"
                }else if(TextUtils.equals(newHost,"api-sdk-pts.combo-cn.example")){
                    newHost = "${SDKInfo.domainPrefix()}-sdk-pts.combo-cn.example"
                }
                val newUrl = originUrl.newBuilder()
                    .encodedPath(newPath)
                    .host(newHost)
                    .build()
                // Only the URL is replaced, with the query kept, so the method, headers and body
                // of the original request are sent.
                return chain.proceed(builder.url(newUrl).build())
            }
        }
        return chain.proceed(originRequest)

    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
