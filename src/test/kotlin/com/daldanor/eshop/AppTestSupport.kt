/*
 * Shared setup and helpers for Robolectric UI tests that drive the real app against a local
 * ApiServer. StandIn.freshStart resets app storage, the session token, dialog flags and server
 * data. It also installs the in-memory key store and sets the base-URL property, which API reads
 * only in configure, so it has to run before the app starts. stored then seeds preferences,
 * launchApp opens MainActivity, and the await helpers pump Compose and the main looper so that
 * posted API callbacks run. The remaining helpers find, tap and follow nodes and links in the web
 * shop's WebView.
 */
package com.daldanor.eshop

import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The API stand-in, started once, and the setting that points the app at it. */
object StandIn {
    /**
     * lazy: the server starts on first use and is then reused for the rest of this sandbox.
     */
    val server: ApiServer by lazy { ApiServer.start() }

    /** Starts the server and empties what the app stored, so that each test starts as a first run. */
    fun freshStart(): ApiServer {
        // Clearing every preference removes onboarding, login and saved credentials, so no flag
        // from an earlier test survives.
        runBlocking { ApplicationProvider.getApplicationContext<ZooApplication>().preferences.edit { it.clear() } }
        API.sessionToken = ""
        scenario = null // Robolectric ended the last test's activities
        // Top-level flags that would otherwise keep their last value across tests.
        listOf(openPushDialog, openDialogCustom, openLoginDialog, openLogoutDialog, openPickerDialog).forEach { it.value = false }
        listOf(server.accounts, server.sessions, server.addresses).forEach { it.clear() }
        // set at each test, as the server: the JVM's security providers outlive the sandbox
        Security.removeProvider("AndroidKeyStore")
        // Removing by name first matters: addProvider returns -1 and installs nothing when a
        // provider of that name is already present, so a new TestKeyStore would never take effect.
        Security.addProvider(TestKeyStore())
        // set at each test: each Robolectric sandbox has its own server, the property is the JVM's
        System.setProperty(API.BASE_URL_PROPERTY, server.url)
        return server
    }

    /** Stores what a user who went through onboarding, and logged in or not, leaves behind. */
    fun stored(onboarded: Boolean, vararg strings: Preferences.Pair<*>, logged: Boolean = false) = runBlocking {
        // The vararg comes before logged, so logged must be passed by name.
        val app = ApplicationProvider.getApplicationContext<ZooApplication>()
        app.preferences.edit { prefs ->
            prefs[DataStore.IS_ONBOARDED] = onboarded
            prefs[DataStore.IS_LOGGED] = logged
            // Pairs are written as given; nothing is cleared here, so keys not set again keep
            // their earlier values.
            prefs.putAll(*strings)
        }
        // the app keeps the password as it saves it
        app.preferences.data.first()[DataStore.CURRENT_PWD]?.let { DataStore(app).saveStringState(DataStore.CURRENT_PWD, it) }
    }
}

/** Stand-in for the device's Android Keystore, which Robolectric lacks: AES keys kept in memory. */
class TestKeyStore : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in for tests") {
    /**
     * The security framework creates the Spi classes from these names by reflection, which needs
     * their public no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * One map shared by Store and Generator: a key generated under an alias is what Store returns
     * for that alias. It lasts as long as the class does, across tests.
     */
    companion object { val keys = mutableMapOf<String, Key>() }

    /**
     * Holds secret keys only, no certificates; engineLoad does nothing, so the entries survive
     * every KeyStore.load.
     */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Passwords are ignored; setting an alias twice keeps the last key.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<Certificate>?) { TODO() }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) { TODO() }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) { TODO() }
    }

    /**
     * Takes the alias from the KeyGenParameterSpec given at init; any other spec type throws
     * ClassCastException.
     */
    class Generator : KeyGeneratorSpi() {
        private lateinit var alias: String
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) { TODO() }
        override fun engineInit(keysize: Int, random: SecureRandom?) { TODO() }
        /**
         * 32 random bytes make a 256-bit AES key, kept under the alias from init and replacing any
         * earlier key of that alias; calling this before init throws because alias is lateinit.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }
}

/** Runs the main looper (API callbacks, Compose) until the condition holds. */
fun ComposeTestRule.await(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    // Each round settles Compose, runs every queued main-looper task (where API posts its
    // callbacks), then tests the condition. The condition is tested before the deadline, so one
    // that holds on the last round still passes; past 15000 ms by default, check throws
    // IllegalStateException "timed out".
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // The pause lets work on other threads, such as HTTP calls, advance between rounds.
        Thread.sleep(20)
    }
}

/**
 * Matches nodes showing exactly this text in the merged semantics tree.
 */
fun ComposeTestRule.awaitText(text: String) =
    await { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Null until a Toast has been shown.
 */
fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Set by launchApp; freshStart drops it without closing it.
 */
internal var scenario: ActivityScenario<MainActivity>? = null

/** Starts MainActivity as the launcher does (closing the one started before) and hands back the activity. */
fun launchApp(): MainActivity {
    lateinit var activity: MainActivity
    // Closing the earlier scenario first leaves a single MainActivity running.
    scenario?.close()
    // onActivity runs its block before returning, so activity is assigned when launch returns.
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

/**
 * Waits until the view tree holds a WebView, then returns the first one found depth-first.
 */
fun ComposeTestRule.awaitWebView(activity: MainActivity): android.webkit.WebView {
    await { findWebView(activity.window.decorView) != null }
    return findWebView(activity.window.decorView)!!
}

/** Opens the app at the login screen, as a user who went through onboarding. */
fun ComposeTestRule.openLogin(): MainActivity {
    // Onboarded with logged left false, which leads to the login screen.
    StandIn.stored(onboarded = true)
    return launchApp().also { awaitText("Welcome back") }
}

/**
 * Text fields expose their label and content as text, so this finds the editable node carrying
 * that label or value.
 */
fun ComposeTestRule.field(label: String) =
    onNode(androidx.compose.ui.test.hasSetTextAction() and androidx.compose.ui.test.hasText(label))

/** Scrolls to the node with this text and clicks it, as a user does. */
fun ComposeTestRule.tap(text: String) {
    // Both matchers narrow the search to the clickable node; the actions fail when none or more
    // than one node matches.
    val node = onNode(androidx.compose.ui.test.hasText(text) and androidx.compose.ui.test.hasClickAction())
    // A failed scroll is ignored, so the click still happens.
    runCatching { node.performScrollTo() } // dialogs don't scroll
    node.performClick()
    waitForIdle()
}

/** Has the web shop's WebView follow a link, as the page does when the user taps it. */
fun android.webkit.WebView.follow(url: String): Boolean {
    // A main-frame GET with a user gesture and no redirect, as a tapped link produces.
    val request = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }
    // Returns the client's decision: true when it handles the URL itself instead of letting the
    // WebView load it.
    return shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request)
}
