/*
 * Turns an OkHttp result into an ICallback report: a JSON body whose code or retcode is 0
 * succeeds, while transport errors, unreadable or non-JSON bodies and other codes fail. Failures
 * retry by executing a clone synchronously on the current thread and sending its result back
 * through onResponse, counting in tryNumber. Once the retries run out, onFail is called.
 */
package com.landaren.astrolabe.network

import com.landaren.astrolabe.log.getLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * 请求的回调
 */
internal class OkHttpCallback(
    private val callback: ICallback?,
    private val maxFailReTryNumber: Int,
    private val needFailRetry: Boolean,
) : Callback {

    /**
     * Retries made so far, shared by the first call and every clone and never reset; with a
     * maximum of 2, the third failed attempt goes to onFail.
     */
    @Volatile
    var tryNumber = 0

    override fun onFailure(call: Call, e: IOException) {
        getLog()
            .i(
                TAG,
                "onFailure from OkHttp: $e.toString()"
            )

        onDealFailure(call, body = "", exception = e)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            response.body?.string()
        } catch (e: IOException) {
            onDealFailure(call, body = "", exception = e)
            return
        }
        var successJson: String? = null
        try {
            getLog()
                .i(TAG, "onResponse body: ${body}")

            // A null body becomes an empty string, which JSONObject rejects, so it ends in the
            // catch as a failure.
            val json = JSONObject(body ?: "")
            val code = json.optInt("code", -1)
            val retCode = json.optInt("retcode", -1)
            val message = json.optString("message")
            val data = json.optString("data")

            // Missing fields default to -1, so either one being 0 is enough: {"retcode":0} with no
            // code still succeeds.
            if (code != SUCCESS_CODE && retCode != SUCCESS_CODE) {
                onDealFailure(call, body ?: "")
            } else {
                successJson = json.toString()
            }
        } catch (e: Exception) {
            getLog()
                .e(TAG, "onResponse catch exception, body: $body")

            onDealFailure(call, body = "onResponse catch exception, body: $body")
        }
        // A throw from onSuccess is only logged: it is no response failure, so it neither retries
        // nor reaches onFail.
        successJson?.let {
            try {
                callback?.onSuccess(it)
            } catch (e: Exception) {
                getLog()
                    .e(TAG, "onSuccess callback exception: $e")
            }
        }
    }

    private fun onDealFailure(
        call: Call,
        body: String,
        exception: Exception? = null
    ) {
        if (tryNumber < maxFailReTryNumber && needFailRetry) {
            tryNumber++

            getLog()
                .i(TAG, "do retry: $tryNumber")

            // An OkHttp Call runs only once, so each retry needs a fresh clone of the same
            // request.
            executeCall(call.clone())
        } else {
            callback?.onFail(body, exception)
        }
    }

    private fun executeCall(call: Call) {
        val response = try {
            call.execute()
        } catch (e: IOException) {
            onDealFailure(call, body = "", exception = e)
            return
        } catch (e: Exception) {
            onDealFailure(call, body = "", exception = IOException(e))
            return
        }
        // The retried response goes through the same parsing and retry rules as the first one.
        onResponse(call, response)
    }

    private companion object {
        private const val TAG = "OkHttpCallback"

        private const val SUCCESS_CODE = 0

        private const val FAILED_CODE = -1
    }
}
