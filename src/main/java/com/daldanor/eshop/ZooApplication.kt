/*
 * Application class marked for Hilt that, once per process start, points the API at the preprod
 * URL and sets up Emarsys with a code chosen from the first locale's country.
 */
package com.daldanor.eshop

import android.app.Application
import com.emarsys.Emarsys
import com.emarsys.config.EmarsysConfig
import com.daldanor.eshop.api.API
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ZooApplication : Hilt_ZooApplication() {

    override fun onCreate() {
        super.onCreate()
        API.configure(AppConfig.appPreprodWSUrl)

        val country =  resources.configuration.locales.get(0).country

        // "DE", "AT", "NL" and "IT" share code 2, "ES" gets code 3, and any other country gets
        // code 1.
        val emarsysKey = when (country) {
            "DE" -> "EMARSYS_APP_CODE_2"
            "AT" -> "EMARSYS_APP_CODE_2"
            "NL" -> "EMARSYS_APP_CODE_2"
            "IT" -> "EMARSYS_APP_CODE_2"
            "ES" -> "EMARSYS_APP_CODE_3"
            else -> "EMARSYS_APP_CODE_1"
        }



        Emarsys.setup(
            EmarsysConfig(
                application = this,
                applicationCode = emarsysKey
            )
        )

    }
}
