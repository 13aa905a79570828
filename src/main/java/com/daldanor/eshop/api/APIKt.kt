@file:JvmName("APIKt")

package com.daldanor.eshop.api

import android.util.Log
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A null delegate still sends the request but drops the result.
 */
fun <D> Call<D>.enqueue(delegate: APIDelegate<D>?)
        = enqueue(object : Callback<D> {
    override fun onFailure(call: Call<D>, error: Throwable) {
        Log.e("API", error.message, error)
        // Timeouts and connection or DNS failures are matched first; any other failure counts as
        // an invalid response.
        when {
            error is SocketTimeoutException -> delegate?.onError(APIException(APIError.REQUEST_TIMEOUT, error.localizedMessage))
            error is ConnectException || error is UnknownHostException -> delegate?.onError(
                APIException(
                    APIError.NO_INTERNET, error.localizedMessage))
            else -> delegate?.onError(APIException(APIError.INVALID_RESPONSE, error.localizedMessage))
        }
    }

    override fun onResponse(call: Call<D>, response: Response<D>) {
        val body = response.body()
        // Null for HTTP errors and also for successful responses without a body.
        if (body == null) {
            val str = response.errorBody()?.string() ?: ""
            // try to find the error message if Json
            try {
                // Expects {"error":{"errorInfo":{"message":…}}}; a missing message gives an empty
                // string.
                val json = JSONObject(str)
                val msg = json.getJSONObject("error").getJSONObject("errorInfo").optString("message")
                delegate?.onError(APIException(APIError.STANDARD_ERROR, msg))
            } catch (e: Exception) {
                delegate?.onError(APIException(APIError.INVALID_RESPONSE))
            }
        } else {
            delegate?.onSuccess(body)
        }
    }
}.also {
    // Logged right after enqueue returns, before any response arrives.
    Log.d("API", "calling API ${request().url().toString()}")
})
