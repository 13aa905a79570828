/*
 * Entry activity that, on creation, points the API at the preprod web-service URL and sets up
 * Emarsys with an application code picked from the device locale's country. It then creates the
 * shared DataStore, registers two notification channels, and finally hosts the Compose navigation
 * graph inside the app theme. Everything before setContent runs before any screen can reach API or
 * dataStore.
 */
package com.daldanor.eshop

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.emarsys.Emarsys
import com.emarsys.config.EmarsysConfig
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.DaldanorNavGraph
import com.daldanor.eshop.ui.theme.DaldanorTheme

/**
 * Top-level global assigned in MainActivity.onCreate; reading it before that throws
 * UninitializedPropertyAccessException.
 */
lateinit var dataStore: DataStore

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        API.configure(AppConfig.appPreprodWSUrl)

        val country =  resources.configuration.locales.get(0).country

        // Only the first locale counts, e.g. "AT" gives code 2, "ES" gives code 3, and an empty or
        // unlisted country falls through to code 1.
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
                application = application,
                applicationCode = emarsysKey
            )
        )

        dataStore = DataStore(applicationContext)

        // Notification channels exist only on API 26 and up; creating a channel whose id already
        // exists keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val transacId = "transac"
            val transacName = getString(R.string.channel_transaction_name)
            val transacChannel = NotificationChannel(transacId, transacName, NotificationManager.IMPORTANCE_DEFAULT)

            val marketingId = "marketing"
            val marketingName = getString(R.string.channel_marketing_name)
            val marketingChannel = NotificationChannel(marketingId, marketingName, NotificationManager.IMPORTANCE_DEFAULT)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(transacChannel)
            notificationManager.createNotificationChannel(marketingChannel)
        }

        setContent {

            DaldanorTheme {
                DaldanorNavGraph(navController = rememberNavController())
            }


        }
    }
}
