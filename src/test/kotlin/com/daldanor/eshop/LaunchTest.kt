/*
 * Robolectric tests of what happens from launch: the messaging code chosen by locale, the
 * onboarding pages and notification request, and how stored credentials decide between logging in
 * and the login screen. Each test instance calls freshStart while it is being constructed, before
 * any rule runs, so every test begins with empty storage and an empty server. Tests start
 * MainActivity themselves through launchApp, which is why the Compose rule is created without
 * content.
 */
package com.daldanor.eshop

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore
import com.emarsys.Emarsys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Launch, splash routing and onboarding, from the app's start. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * JUnit builds one instance per test, so this runs before each test.
     */
    private val server = StandIn.freshStart()

    /**
     * Composition effects run with Dispatchers.Main added to their coroutine context.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * Reads the stored flag through the app's own store, blocking for its first value.
     */
    private fun stored(key: androidx.datastore.preferences.core.Preferences.Key<Boolean>) =
        runBlocking { dataStore.readBoolState(key).first() }

    @Test
    @Config(qualifiers = "de-rDE")
    fun messagingCodeFollowsGermanLocale() {
        // The locale comes from the qualifiers; launching must configure messaging with the
        // application code for that locale.
        launchApp()
        assertEquals("EMARSYS_APP_CODE_2", Emarsys.config?.applicationCode)
    }

    @Test
    @Config(qualifiers = "es-rES")
    fun messagingCodeFollowsSpanishLocale() {
        launchApp()
        assertEquals("EMARSYS_APP_CODE_3", Emarsys.config?.applicationCode)
    }

    @Test
    fun onboardingPagesThenPushPermissionThenLogin() {
        val activity = launchApp()
        rule.awaitText("Track your orders")
        rule.onNodeWithText("Follow your orders from the shop to your door.").assertExists()
        // onNode needs exactly one clickable node, so each onboarding page must show a single
        // button.
        rule.onNode(hasClickAction()).performClick()
        rule.awaitText("Your favourite brands")
        rule.onNodeWithText("Find the brands your pet loves in one place.").assertExists()
        rule.onNode(hasClickAction()).performClick()
        rule.awaitText("Exclusive offers")
        // Not yet set: onboarding only ends after the permission answer.
        assertFalse(stored(DataStore.IS_ONBOARDED))

        // Last page on SDK 35: the explanation first, then the system request
        rule.onNode(hasClickAction()).performClick()
        rule.awaitText("Allow notifications to follow your orders and get our offers.")
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        // A denial still finishes onboarding and leads to login.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        rule.awaitText("Welcome back")
        assertTrue(stored(DataStore.IS_ONBOARDED))
    }

    @Test
    fun onboardedAndLoggedOutOpensLogin() {
        StandIn.stored(onboarded = true)
        launchApp()
        rule.awaitText("Welcome back")
    }

    @Test
    fun storedClassicCredentialsLogInByThemselves() {
        // Registered on the server, so the stored email and password match an account.
        val account = server.account("ana@shop.test", "secret123")
        StandIn.stored(true, DataStore.CURRENT_SERVICE to "classic", DataStore.CURRENT_EMAIL to account.request.email!!,
            DataStore.CURRENT_PWD to "secret123", logged = true)
        launchApp()
        rule.await { dataStore.currentUser != null }
        assertEquals(account.memberId, dataStore.currentUser?.memberId)
        // The session token the app holds must be one the server issued for this member.
        assertEquals(account.memberId, server.sessions[API.sessionToken])
        assertEquals(AppConfig.appPreprodRootUrl, dataStore.currentURL)
    }

    @Test
    fun refusedStoredCredentialsShowTheMessageAndLogOut() {
        StandIn.stored(true, DataStore.CURRENT_SERVICE to "classic", DataStore.CURRENT_EMAIL to "nobody@shop.test",
            DataStore.CURRENT_PWD to "secret123", logged = true)
        launchApp()
        rule.awaitText("Welcome back")
        // The server refuses an email it has no account for; its message shows as a Toast, and the
        // stored email is then cleared.
        assertEquals("Wrong email or password.", latestToast())
        rule.await { !stored(DataStore.IS_LOGGED) }
        assertEquals("", runBlocking { dataStore.readStringState(DataStore.CURRENT_EMAIL).first() })
    }

    @Test
    fun incompleteCredentialsOrUnknownServiceOpenLogin() {
        // Nothing clears storage between rounds, so earlier pairs stay and each round adds its
        // own; logged is set true again every time.
        for (stored in listOf(arrayOf(), // logged in with no service stored
            arrayOf(DataStore.CURRENT_SERVICE to "classic", DataStore.CURRENT_EMAIL to "ana@shop.test"),
            arrayOf(DataStore.CURRENT_SERVICE to "google", DataStore.CURRENT_EMAIL to "ana@shop.test", DataStore.CURRENT_USER_ID to "g-1"),
            arrayOf(DataStore.CURRENT_SERVICE to "facebook"))) {
            StandIn.stored(true, *stored, logged = true)
            launchApp()
            rule.awaitText("Welcome back")
            assertFalse(stored(DataStore.IS_LOGGED))
        }
    }
}
