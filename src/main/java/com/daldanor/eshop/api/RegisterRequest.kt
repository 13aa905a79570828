/*
 * Registration body with the same credential fields and classic service default as LoginRequest,
 * plus nullable gender as an Int, names and phone. Null defaults let callers set only the fields a
 * sign-up path needs.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

data class RegisterRequest(
    @Expose
    val email: String? = null,

    @Expose
    val password: String? = null,

    @Expose
    val userIdentifier: String? = null,

    @Expose
    val socialToken: String? = null,

    @Expose
    val service: String = "classic",

    @Expose
    val gender: Int? = null,

    @Expose
    val firstname: String? = null,

    @Expose
    val lastname: String? = null,

    @Expose
    val phone: String? = null
) : Serializable
