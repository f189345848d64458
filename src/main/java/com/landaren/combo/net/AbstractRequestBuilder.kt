/*
 * Declares an abstract fluent builder for a request. Every configuration method returns the
 * builder, so calls chain, and request() produces the final Request. Through IConverter, a
 * subclass must also convert a BodyType value into a RequestBody.
 */
package com.landaren.combo.net

abstract class AbstractRequestBuilder<BodyType, RequestBody, Request> : IConverter<BodyType, RequestBody> {
    abstract fun queries(vararg pairs: Pair<String, String?>): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun addHeader(key: String, value: String): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun header(key: String, value: String): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun query(key: String, value: String?): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun sortQueries(vararg pairs: Pair<String, String>): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun post(body: BodyType): AbstractRequestBuilder<BodyType, RequestBody, Request>
    abstract fun request(): Request
}
