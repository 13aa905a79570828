/*
 * Callback that receives either a result of type D or an APIException.
 */
package com.daldanor.eshop.api

interface APIDelegate<in D> {

    /* Success */
    fun onSuccess(result: D)

    /* Error */
    fun onError(exception: APIException)
}
