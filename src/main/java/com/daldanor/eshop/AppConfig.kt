/*
 * Compile-time constants for the log tag and for the web-service and root URLs, with preprod
 * values identical to prod.
 */
package com.daldanor.eshop

object AppConfig {

    const val appLogTag = "DALDANOR-LOG"

    const val appProdWSUrl: String = "https://www.daldanor.com/app/v2/"
    const val appProdRootUrl: String = "https://www.daldanor.com/app/v2/home/"

    const val appPreprodWSUrl: String = "https://www.daldanor.com/app/v2/"
    const val appPreprodRootUrl: String = "https://www.daldanor.com/app/v2/home/"
}
