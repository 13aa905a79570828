/*
 * Result of login and register: an optional User plus session token.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class UserResponse : Serializable {

    @Expose
    var data: User? = null
    @Expose
    var sessionToken: String = ""
}
