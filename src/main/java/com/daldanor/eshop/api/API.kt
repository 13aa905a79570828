/*
 * Builds one Retrofit instance that every service interface is created from, and adapts its
 * callbacks to the app's APIDelegate. configure must run before apiFor, or the lateinit retrofit
 * throws on first use; it also fixes the base URL, reading the system property only at that
 * moment. An interceptor reads sessionToken each time a request is sent, so a token set later goes
 * out with every later call. The enqueue extension sorts each outcome into onSuccess or onError
 * with an APIError kind, and delegates are called on the main thread.
 */
package com.daldanor.eshop.api

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shop's API client. The system property "eshop.api.url", when set, replaces the base URL the
 * app configures (it points the app at another server, such as the stand-in in stubs/).
 */
object API {

    const val BASE_URL_PROPERTY = "eshop.api.url"

    /**
     * Sent with every call in the sessionToken header, as the web shop receives it.
     */
    var sessionToken = ""

    /**
     * Set only by configure; services already created stay bound to the instance that created
     * them.
     */
    private lateinit var retrofit: Retrofit

    fun configure(baseUrl: String) {
        // The interceptor reads sessionToken per request rather than once here, so whatever token
        // is current at send time is the one sent.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("sessionToken", sessionToken).build())
            }
            .build()
        // Posting callbacks to this main-looper handler lets delegates show Toasts and write
        // Compose state directly.
        val main = Handler(Looper.getMainLooper())
        // Gson skips every field without @Expose, so the response classes mark each mapped field
        // with it.
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: baseUrl)
            .client(client)
            // Callbacks on the main thread, as Retrofit does on a device.
            .callbackExecutor { main.post(it) }
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
            .build()
    }

    fun <S> apiFor(service: Class<S>): S = retrofit.create(service)
}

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
            // A missing error body becomes an empty string, and an empty or non-JSON body makes
            // JSONObject throw, which ends in INVALID_RESPONSE.
            val str = response.errorBody()?.string() ?: ""
            // try to find the error message if Json
            try {
                // Expects {"error":{"errorInfo":{"message":…}}}; a missing message gives an empty
                // string.
                val json = JSONObject(str)
                // getJSONObject throws when error or errorInfo is absent, so a body such as
                // {"error":{}} also gives INVALID_RESPONSE.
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
    Log.d("API", "calling API ${request().url()}")
})
