/*
 * Gson target for a user; only memberId is read from replies.
 */
package com.daldanor.eshop.api

import com.google.gson.annotations.Expose
import java.io.Serializable

class User: Serializable {
    @Expose var memberId: String? = null
}
