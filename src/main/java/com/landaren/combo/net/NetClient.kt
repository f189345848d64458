/*
 * Builds one shared OkHttp client with fixed timeouts, a keep-alive connection pool and a DNS
 * resolver that can fall back to a DNS module, then turns URLs into typed calls. Builder collects
 * response converter factories and client tweaks, and build adds a Gson-based default when none
 * were given. url returns an InitiatedRequest, which can derive its own client and request and
 * hands both, with the shared exception handlers, to OkHttpCall. The response type comes from the
 * Class passed in, or for enqueue from the callback's generic type argument.
 */
package com.landaren.combo.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.net.okhttp.OkHttpCall
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class NetClient private constructor(builder: Builder) {

    @JvmField
    internal val client = builder.clientBuilder.build()
    @JvmField
    internal val converterFactories = builder.converterFactories

    @Suppress("UNCHECKED_CAST")
    internal fun <T> findResponseBodyConverter(type: Type): IConverter.ResponseBodyConverter<T> {
        converterFactories.forEach {
            return@findResponseBodyConverter (it.responseBodyConverter(type) ?: return@forEach) as IConverter.ResponseBodyConverter<T>
        }
        throw RuntimeException("cannot find response body converter for type: $type")
    }

    fun url(url: String): InitiatedRequest {
        return InitiatedRequest(this, url)
    }

    interface IExceptionHandler {
        fun onError(exception: Throwable)
    }

    open class InitiatedRequest internal constructor(
            internal val netClient: NetClient,
            internal val url: String
    ) {
        /**
         * While this is null, realNewCall uses the shared client as is instead of building a new
         * one.
         */
        var newClientProvider: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null
        var requestBuilderProvider: (OkHttpRequestBuilder) -> OkHttpRequestBuilder = NetClientInitiatedRequestRequestBuilderProviderClosure

        open fun withClientConfig(newClientProvider: (OkHttpClient.Builder) -> OkHttpClient.Builder): InitiatedRequest {
            this.newClientProvider = newClientProvider
            return this
        }

        open fun withRequestConfig(requestBuilderProvider: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): InitiatedRequest {
            this.requestBuilderProvider = requestBuilderProvider
            return this
        }

        open fun <T> enqueue(callback: ICallback<T>) {
            realNewCall<T>(genericTypeFromCallback(callback)).enqueue(callback)
        }

        open fun <T> execute(type: Class<T>): Response<T> {
            return newCall(type).execute()
        }

        open fun <T> newCall(clazz: Class<T>) = realNewCall<T>(clazz)

        private fun <T> realNewCall(type: Type): ICall<T> {
            // A client tweak starts from the shared client's newBuilder, so the derived client
            // keeps the shared connection pool, DNS and timeouts unless the tweak overrides them.
            val tmpClient = newClientProvider?.invoke(netClient.client.newBuilder())?.build() ?: netClient.client
            val builder = OkHttpRequestBuilder(url)
            var exception: Throwable? = null
            // An exception thrown while building the request is not rethrown here: the call gets
            // the shared lazily built request and receives the exception as its last argument;
            // otherwise it receives whatever error the builder itself recorded.
            var tmpRequest = try {
                requestBuilderProvider.invoke(builder).request()
            } catch (e: Exception) {
                // request exception
                exception = e
                emptyRequestBody
            }

            return OkHttpCall<T>(type,
                    netClient,
                    tmpClient,
                    tmpRequest,
                    exceptionHandlers,
                    exception ?: builder.throwable
            )
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> genericTypeFromCallback(callback: ICallback<T>): Type {
            var genericSuperclass: Type? = callback::class.java.genericSuperclass
            // A callback class that extends a non-generic class such as Object has a plain Class
            // superclass, so the first implemented interface is read instead; for an object whose
            // first interface is ICallback<List<User>>, this yields List<User> with its element
            // type kept.
            if (genericSuperclass is Class<*>) {
                genericSuperclass = callback::class.java.genericInterfaces[0]!!
            }
            return (genericSuperclass as ParameterizedType).actualTypeArguments[0]!!
        }
    }

    class Builder {

        /**
         * keepAliveDuration is read when a Builder is created, so resetKeepAliveConnectTime
         * affects only Builders created after it; the pool keeps at most 5 idle connections.
         */
        internal val clientBuilder = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, keepAliveDuration, TimeUnit.SECONDS))

            .eventListenerFactory(DnsEventListenerFactory())
            .dns(object : Dns {
                // When the DNS module has an instance, the system resolver is tried first and the
                // module is asked only if that throws or returns nothing, with a module failure
                // giving an empty list; without an instance the system lookup runs alone and its
                // errors propagate.
                override fun lookup(hostname: String): List<InetAddress> {
                    val internal = ComboInternal.dnsInternal()
                    val instance = internal?.instance
                    return if (instance != null) {
                        var tmpResult: List<InetAddress>? = null
                        try {
                            tmpResult = Dns.SYSTEM.lookup(hostname)
                        } catch (ex: Exception) {
                            // system lookup failed, fall back to the DNS module below
                        }

                        if (tmpResult.isNullOrEmpty()) {
                            try {
                                instance.lookup(hostname, false)
                            } catch (ex: Exception) {
                                emptyList()
                            }
                        } else {
                            tmpResult
                        }

                    } else {
                        Dns.SYSTEM.lookup(hostname)
                    }
                }
            })

        internal val converterFactories: MutableList<IConverter.Factory> by lazy {
            mutableListOf<IConverter.Factory>()
        }

        fun addResponseConverterFactory(factory: IConverter.Factory): Builder {
            converterFactories.add(factory)
            return this
        }

        fun configClient(builder: (OkHttpClient.Builder) -> OkHttpClient.Builder): Builder {
            builder(clientBuilder)
            return this
        }

        fun build(): NetClient {
            // The default factory is added only when none were registered; it accepts every type,
            // returning the raw body text for String and a Gson adapter-based converter for
            // anything else.
            if (converterFactories.isEmpty()) {
                converterFactories.add(object : IConverter.Factory {
                    private val gson = Gson()

                    @Suppress("UNCHECKED_CAST")
                    override fun responseBodyConverter(type: Type): IConverter<ResponseBody, *> {
                        return if (type == String::class.java) {
                            object : IConverter.ResponseBodyConverter<String>() {
                                @Throws(IOException::class)
                                override fun convert(value: ResponseBody): String {
                                    return value.string()
                                }
                            }
                        } else {
                            val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any?>
                            Converters.GsonResponseConverter<Any?>(adapter, gson)
                        }
                    }
                })
            }
            return NetClient(this)
        }
    }

    companion object {
        @JvmField
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * One instance is shared by every request whose request provider throws, created on the
         * first such failure.
         */
        private val emptyRequestBody by lazy {
            Request.Builder().url("http://127.0.0.1").build()
        }

        internal val typeConverter: ConcurrentHashMap<Class<*>, IConverter.RequestBodyConverter<*>> by lazy(NetClientCompanionTypeConverterClosure2)

        /**
         * Keep-alive for idle pooled connections, in seconds, with a default of 20.
         */
        var keepAliveDuration: Long = 20L
            private set

        fun resetKeepAliveConnectTime(value: Int) {
            keepAliveDuration = value.toLong()
        }

        /**
         * Handlers go into a single companion-level list shared by every NetClient and passed to
         * each call they create.
         */
        fun registerCommonExceptionHandler(exceptionHandler: IExceptionHandler) {
            exceptionHandlers.add(exceptionHandler)
        }

        internal val exceptionHandlers = ArrayList<IExceptionHandler>()
    }
}
