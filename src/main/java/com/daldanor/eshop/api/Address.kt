/*
 * Serializable address model that holds only an id, marked with Expose for Gson.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Address: Serializable {
    @Expose var addressId: String? = null
}
