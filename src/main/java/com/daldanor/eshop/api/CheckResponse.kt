/*
 * Response wrapper with an optional Check payload and a non-null session token.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class CheckResponse: Serializable {
    @Expose var data: Check? = null
    @Expose var sessionToken: String = ""
}
