/*
 * Gson target for a city lookup; only the exposed data list is filled.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Cities: Serializable {
    /**
     * The city names, null when the response carries no data.
     */
    @Expose var data: List<String>? = null
}
