/*
 * Failure categories carried in the type field of APIException.
 */
package com.daldanor.eshop.api

enum class APIError {
    INVALID_RESPONSE,
    NO_INTERNET,
    REQUEST_TIMEOUT,
    STANDARD_ERROR
}
