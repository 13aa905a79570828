/*
 * Stand-in for the Emarsys SDK's configuration (see com.emarsys.Emarsys in stubs/).
 */
package com.emarsys.config

import android.app.Application

data class EmarsysConfig(
    val application: Application,
    val applicationCode: String
)
