/*
 * Stores payloads that the page reports over the JavaScript bridge in a map keyed by method and
 * URL, so native code can later fetch the body for a request by the same pair.
 */
package com.daldanor.eshop.screen

import android.webkit.JavascriptInterface
import java.util.Collections

/**
 * JavaScript interface for a WebView that records request payloads,
 * keyed by request method and URL.
 */

class PayloadRecorder {
    //  Declare the Map property to save the requests.
    //  mutableMapOf creates a LinkedHashMap, which keeps the requests in order; it is synchronized
    //  because the page's bridge thread writes it while the request hook reads it on another.
    private val payloadMap = Collections.synchronizedMap(mutableMapOf<String, String>())

    //  A callback from the webpage to record the payload.
    @JavascriptInterface
    fun recordPayload(method: String, url: String, payload: String) {
        //  Merge method and URL to use as the key.
        payloadMap[method + "-" + url] = payload
    }

    //  Returns the payload recorded for the given method and URL.
    fun getPayload(method: String, url: String): String? {
        return payloadMap[method + "-" + url]
    }
}
