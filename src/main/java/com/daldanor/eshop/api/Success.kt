/*
 * Mutable holder for an integer success value, zero until Gson fills it.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class Success : Serializable {

    @Expose
    var success: Int = 0
}
