/*
 * Defines a one-way conversion contract. The Factory picks converters by reflective Type; request
 * conversion is optional and defaults to null, while response conversion must be implemented. The
 * two abstract classes fix one side to OkHttp body types.
 */
package com.landaren.combo.net

import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.IOException
import java.lang.reflect.Type

/**
 * 转换器
 */
interface IConverter<F, T> {

    @Throws(IOException::class)
    fun convert(value: F): T

    /**
     * 转换工厂，负责构造 Converter 。
     */
    interface Factory {

        fun requestBodyConverter(
            type: Type
        ): IConverter<*, RequestBody>? = null

        fun responseBodyConverter(
            type: Type
        ): IConverter<ResponseBody, *>?
    }

    abstract class RequestBodyConverter<F> : IConverter<F, RequestBody>

    abstract class ResponseBodyConverter<T> : IConverter<ResponseBody, T>
}
