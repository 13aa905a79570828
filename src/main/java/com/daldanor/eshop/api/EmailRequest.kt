/*
 * JSON body holding only an email, sent by checkEmail and forgotPassword.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

data class EmailRequest(
    @Expose
    val email: String? = null
) : Serializable
