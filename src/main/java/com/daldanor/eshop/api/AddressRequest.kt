/*
 * Address payload for the API; every field defaults to null, so callers pass only what they have,
 * and Gson omits null fields unless configured otherwise.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

data class AddressRequest(
    @Expose val memberId: String? = null,
    @Expose val firstname: String? = null,
    @Expose val lastname: String? = null,
    @Expose val streetAddress: String? = null,
    @Expose val postalcode: String? = null,
    @Expose val city: String? = null,
    @Expose val countryId: String? = null
) : Serializable
