/*
 * Login body with nullable email, password, social identifier and token fields; service defaults
 * to the string classic.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

data class LoginRequest(
    @Expose
    val email: String? = null,

    @Expose
    val password: String? = null,

    @Expose
    val userIdentifier: String? = null,

    @Expose
    val socialToken: String? = null,

    @Expose
    val service: String = "classic"
) : Serializable
