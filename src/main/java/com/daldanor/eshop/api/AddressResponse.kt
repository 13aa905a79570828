/*
 * Response wrapper whose data holds the returned Address, or null if absent.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class AddressResponse: Serializable {
    @Expose var data: Address? = null
}
