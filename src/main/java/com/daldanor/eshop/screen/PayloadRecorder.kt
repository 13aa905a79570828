package com.daldanor.eshop.screen

import android.webkit.JavascriptInterface

/**
 * JavaScript interface for a WebView that records request payloads,
 * keyed by request method and URL.
 */

class PayloadRecorder {
    //  Declare the Map property to save the requests.
    //  mutableMapOf creates a LinkedHashMap, which keeps the requests in order.
    private val payloadMap = mutableMapOf<String, String>()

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
