/*
 * A country as Gson reads it: identifier and display name, both nullable.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Country: Serializable {
    @Expose var id: String? = null
    @Expose var name: String? = null
}
