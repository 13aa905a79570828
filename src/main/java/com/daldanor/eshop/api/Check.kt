/*
 * Gson target for a yes-or-no check; result stays null when omitted.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Check: Serializable {
    @Expose var result: Boolean? = null
}
