package com.daldanor.eshop

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.api.dataStore as preferences
import com.daldanor.eshop.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The API stand-in, started once, and the setting that points the app at it. */
object StandIn {
    val server: ApiServer by lazy {
        ApiServer.start().also { System.setProperty(API.BASE_URL_PROPERTY, it.url) }
    }

    /** Starts the server and empties what the app stored, so that each test starts as a first run. */
    fun freshStart(): ApiServer {
        runBlocking { ApplicationProvider.getApplicationContext<ZooApplication>().preferences.edit { it.clear() } }
        API.sessionToken = ""
        return server
    }

    /** Stores what a user who went through onboarding, and logged in or not, leaves behind. */
    fun stored(onboarded: Boolean, strings: Map<androidx.datastore.preferences.core.Preferences.Key<String>, String> = mapOf(), logged: Boolean = false) = runBlocking {
        ApplicationProvider.getApplicationContext<ZooApplication>().preferences.edit { prefs ->
            prefs[DataStore.IS_ONBOARDED] = onboarded
            prefs[DataStore.IS_LOGGED] = logged
            strings.forEach { (key, value) -> prefs[key] = value }
        }
    }
}

/** Runs the main looper (API callbacks, Compose) until the condition holds. */
fun AndroidComposeTestRule<*, *>.await(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

fun AndroidComposeTestRule<*, *>.awaitText(text: String) =
    await { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
