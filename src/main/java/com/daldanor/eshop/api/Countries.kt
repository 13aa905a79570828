/*
 * Response wrapper holding the Country list, or null when data is missing.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Countries: Serializable {
    @Expose var data: List<Country>? = null
}
