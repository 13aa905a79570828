/*
 * Pairs an optional Success payload with a session token, empty until set.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class SuccessResponse : Serializable {

    @Expose
    var data: Success? = null
    @Expose
    var sessionToken: String = ""
}
