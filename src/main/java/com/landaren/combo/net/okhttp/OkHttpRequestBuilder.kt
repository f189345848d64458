/*
 * Builds an OkHttp Request from a URL string through chained calls that each return the same
 * builder. Query parameters collect on an HttpUrl.Builder that is parsed once from the URL.
 * Headers and the method go on a Request.Builder. request() joins the two at the end, so every
 * query call must come before it. Bodies for post and put pass through convert, which uses a
 * registered converter or falls back to JSON. A conversion failure is stored in throwable instead
 * of being thrown.
 */
package com.landaren.combo.net.okhttp

import com.landaren.combo.net.AbstractRequestBuilder
import com.landaren.combo.net.IConverter
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.exception.HttpParseException
import com.landaren.combo.net.exception.RequestConvertException
import com.landaren.combo.utils.JSONHelper
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpRequestBuilder(
    private val url: String,
) : AbstractRequestBuilder<Any, RequestBody, Request>(){

    /**
     * Holds the last exception raised while converting a post or put body. The chain keeps going
     * after a failure, so callers have to check this after building.
     */
    internal var throwable: Throwable? = null

    private val requestBuilder: Request.Builder = Request.Builder()
    /**
     * Null when the URL cannot be parsed. In that case every query call does nothing and request()
     * throws HttpParseException.
     */
    private val httpUrlBuilder: HttpUrl.Builder? = url.toHttpUrlOrNull()?.newBuilder()

    override fun query(key: String, value: String?): OkHttpRequestBuilder {
        httpUrlBuilder?.addQueryParameter(key, value)
        return this
    }

    override fun queries(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        for (entry in pairs) {
            httpUrlBuilder?.addQueryParameter(entry.first, entry.second)
        }
        return this
    }

    override fun header(key: String, value: String): OkHttpRequestBuilder {
        requestBuilder.header(key, value)
        return this
    }

    override fun addHeader(key: String, value: String): OkHttpRequestBuilder {
        requestBuilder.addHeader(key, value)
        return this
    }


    fun headers(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        for (entry in pairs) {
            // A null value is sent as an empty header value. header() replaces any earlier value
            // under the same name, unlike addHeader, which appends.
            requestBuilder.header(entry.first, entry.second ?: "")
        }
        return this
    }

    fun removeHeader(key: String): OkHttpRequestBuilder {
        requestBuilder.removeHeader(key)
        return this
    }

    fun get(): OkHttpRequestBuilder {
        requestBuilder.get()
        return this
    }

    override fun post(body: Any): OkHttpRequestBuilder {
        try {
            requestBuilder.post(convert(body))
        } catch (t: Exception) {
            throwable = t
        }
        return this
    }

    fun put(body: Any): OkHttpRequestBuilder {
        try {
            requestBuilder.put(convert(body))
        } catch (t: Exception) {
            throwable = t
        }
        return this
    }

    @Throws(IOException::class)
    override fun convert(value: Any): RequestBody {
        if (value is RequestBody) {
            return value
        }

        // Types without a registered converter are sent as JSON
        val converterT = NetClient.typeConverter[value.javaClass]
            ?: return JSONHelper.toJSONString(value).toRequestBody("application/json; charset=UTF-8".toMediaType())

        // The converter is looked up by the value's runtime class, and the result is cast
        // unchecked. A converter that returns null is treated as an error, not as an empty body.
        return (converterT as IConverter.RequestBodyConverter<Any>).convert(value)
            ?: throw RequestConvertException("convert failed: result is null")
    }

    override fun request(): Request {
        // The URL is built only here, so query parameters added after request() are not in the
        // returned Request.
        val httpUrl = httpUrlBuilder?.build()
            ?: throw HttpParseException("url parse error: $url")
        return requestBuilder.url(httpUrl).build()
    }

    override fun sortQueries(vararg pairs: Pair<String, String>): OkHttpRequestBuilder {
        // Sorts by key in case-sensitive String order. For example, ("b","1"),("a","2") becomes
        // a=2 then b=1, and "Z" sorts before "a".
        pairs.sortWith { o1, o2 -> o1.first.compareTo(o2.first) }
        queries(*pairs)
        return this
    }
}
