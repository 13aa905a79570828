/*
 * Holds an integer success flag and nullable error text for Gson mapping.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

data class Datas(
    @Expose
    val success: Int,

    @Expose
    val error: String?
) : Serializable
