package com.daldanor.eshop.api

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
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

    private lateinit var retrofit: Retrofit

    fun configure(baseUrl: String) {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("sessionToken", sessionToken).build())
            }
            .build()
        val main = Handler(Looper.getMainLooper())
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
