package com.daldanor.eshop

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.api.dataStore as preferences
import com.daldanor.eshop.screen.openDialogCustom
import com.daldanor.eshop.screen.openLoginDialog
import com.daldanor.eshop.screen.openLogoutDialog
import com.daldanor.eshop.screen.openPickerDialog
import com.daldanor.eshop.screen.openPushDialog
import com.daldanor.eshop.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The API stand-in, started once, and the setting that points the app at it. */
object StandIn {
    val server: ApiServer by lazy { ApiServer.start() }

    /** Starts the server and empties what the app stored, so that each test starts as a first run. */
    fun freshStart(): ApiServer {
        runBlocking { ApplicationProvider.getApplicationContext<ZooApplication>().preferences.edit { it.clear() } }
        API.sessionToken = ""
        scenario = null // Robolectric ended the last test's activities
        listOf(openPushDialog, openDialogCustom, openLoginDialog, openLogoutDialog, openPickerDialog).forEach { it.value = false }
        listOf(server.accounts, server.sessions, server.addresses).forEach { it.clear() }
        // set at each test: each Robolectric sandbox has its own server, the property is the JVM's
        System.setProperty(API.BASE_URL_PROPERTY, server.url)
        return server
    }

    /** Stores what a user who went through onboarding, and logged in or not, leaves behind. */
    fun stored(onboarded: Boolean, vararg strings: Preferences.Pair<*>, logged: Boolean = false) = runBlocking {
        ApplicationProvider.getApplicationContext<ZooApplication>().preferences.edit { prefs ->
            prefs[DataStore.IS_ONBOARDED] = onboarded
            prefs[DataStore.IS_LOGGED] = logged
            prefs.putAll(*strings)
        }
    }
}

/** Runs the main looper (API callbacks, Compose) until the condition holds. */
fun ComposeTestRule.await(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

fun ComposeTestRule.awaitText(text: String) =
    await { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

internal var scenario: ActivityScenario<MainActivity>? = null

/** Starts MainActivity as the launcher does (closing the one started before) and hands back the activity. */
fun launchApp(): MainActivity {
    lateinit var activity: MainActivity
    scenario?.close()
    scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    return activity
}

/** Adds an account to the stand-in server, as a registration would. */
fun ApiServer.account(email: String, password: String? = null, userIdentifier: String? = null, service: String = "classic") =
    ApiServer.Account(java.util.UUID.randomUUID().toString(),
        com.daldanor.eshop.api.RegisterRequest(email, password, userIdentifier, service = service)).also { accounts[email] = it }

/** The WebView of the web shop, if the activity shows one. */
fun findWebView(view: android.view.View): android.webkit.WebView? = when (view) {
    is android.webkit.WebView -> view
    is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

fun ComposeTestRule.awaitWebView(activity: MainActivity): android.webkit.WebView {
    await { findWebView(activity.window.decorView) != null }
    return findWebView(activity.window.decorView)!!
}

/** Opens the app at the login screen, as a user who went through onboarding. */
fun ComposeTestRule.openLogin(): MainActivity {
    StandIn.stored(onboarded = true)
    return launchApp().also { awaitText("Welcome back") }
}

fun ComposeTestRule.field(label: String) =
    onNode(androidx.compose.ui.test.hasSetTextAction() and androidx.compose.ui.test.hasText(label))

/** Scrolls to the node with this text and clicks it, as a user does. */
fun ComposeTestRule.tap(text: String) {
    val node = onNode(androidx.compose.ui.test.hasText(text) and androidx.compose.ui.test.hasClickAction())
    runCatching { node.performScrollTo() } // dialogs don't scroll
    node.performClick()
    waitForIdle()
}

/** Has the web shop's WebView follow a link, as the page does when the user taps it. */
fun android.webkit.WebView.follow(url: String): Boolean {
    val request = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }
    return shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request)
}
