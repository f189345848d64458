/*
 * Builds the lookup table that pairs a value's class with the RequestBodyConverter that turns it
 * into a request body. Unless runtimeDirector redirects index 0, each invoke builds a new
 * ConcurrentHashMap with new converter instances.
 */
package com.landaren.combo.net

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object NetClientCompanionTypeConverterClosure2 :
    () -> ConcurrentHashMap<Class<*>, IConverter.RequestBodyConverter<*>> {

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun invoke(): ConcurrentHashMap<Class<*>, IConverter.RequestBodyConverter<*>> {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as java.util.concurrent.ConcurrentHashMap<Class<*>, IConverter.RequestBodyConverter<*>>
        } else {
            // Keys are exact Class objects, and Map is keyed by the interface itself, so a get
            // with HashMap::class.java or a JSONObject subclass returns null. The entries are
            // copied into a ConcurrentHashMap, which rejects null keys and values.
            mutableMapOf<Class<*>, IConverter.RequestBodyConverter<*>>().apply {
                put(String::class.java, NetClientCompanionTypeConverterClosure2x1x1())
                put(JSONObject::class.java, JsonObjectRequestBodyConverter())
                put(Map::class.java, MapRequestBodyConverter())
            }.toMap(ConcurrentHashMap())
        }
    }
}
