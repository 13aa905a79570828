/*
 * Exception tagged with an APIError category; its message may be null.
 */
package com.daldanor.eshop.api

class APIException(
    val type: APIError,
    message: String? = null) : Exception(message)
