/*
 * Runs the login screen end to end under Robolectric, with a fresh StandIn server for each test.
 * Each test checks what the server, the app's dataStore, the Emarsys contact and the toasts end up
 * holding. Every test first opens the login screen with rule.openLogin, then acts through labelled
 * fields and buttons. Login results arrive asynchronously, so the tests wait with rule.await or
 * awaitWebView before asserting. The helpers stored, logIn and signInWithGoogle share the rule and
 * server fields. signInWithGoogle must run after openLogin, because it answers the activity that
 * tapping G starts.
 */
package com.daldanor.eshop

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.api.dataStore as preferences
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.screen.service
import com.daldanor.eshop.screen.socialToken
import com.daldanor.eshop.screen.userIdentifier
import com.emarsys.Emarsys
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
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

/** Classic login, continue without an account, Google sign-in, forgotten password, logout. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own freshStart state, and
     * accounts made with server.account before openLogin are the ones the login calls find.
     */
    private val server = StandIn.freshStart()

    /**
     * The empty rule launches no activity itself; tests start one through openLogin, and
     * composition effects run on Dispatchers.Main.
     */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * Blocks the test thread for the first value the stored flow emits; values written
     * asynchronously may not be there yet, which is why some checks wrap this in rule.await.
     */
    private fun stored(key: androidx.datastore.preferences.core.Preferences.Key<String>) =
        runBlocking { dataStore.readStringState(key).first() }

    /**
     * performTextInput adds to what a field already holds, so this expects both fields to be
     * empty.
     */
    private fun logIn(email: String, password: String) {
        rule.field("Email").performTextInput(email)
        rule.field("Password").performTextInput(password)
        rule.tap("Log in")
    }

    @Test
    fun classicLoginOpensTheWebShopAndStoresTheAccount() {
        val account = server.account("ana@shop.test", "secret123")
        val activity = rule.openLogin()
        // The redirect is set after the screen opens but before logging in; the web view must then
        // load the root URL plus "cart/", and the redirect is reset to "", so it is used once.
        dataStore.redirectURL = "cart/"
        logIn("ana@shop.test", "secret123")

        val web = rule.awaitWebView(activity)
        // The server's session map, keyed by the token the app now holds, points at the account,
        // so the app kept the token the server issued.
        assertEquals(account.memberId, server.sessions[API.sessionToken])
        assertEquals(account.memberId, dataStore.currentUser?.memberId)
        assertEquals(AppConfig.appPreprodRootUrl + "cart/", shadowOf(web).lastLoadedUrl)
        assertEquals("", dataStore.redirectURL)
        // The Emarsys contact field id and value are compared as one pair.
        assertEquals(4591 to account.memberId, Emarsys.contactFieldId to Emarsys.contactFieldValue)
        // The password is saved after the web view appears, so the check polls instead of reading
        // once.
        rule.await { stored(DataStore.CURRENT_PWD) == "secret123" }
        // the preferences file keeps the password encrypted only
        assertFalse(runBlocking { activity.preferences.data.first() }.asMap().values.any { "secret123" in it.toString() })
        // "classic" is the service of an email and password login, against "google" for Google
        // sign-in.
        assertEquals(listOf("classic", "ana@shop.test"), listOf(stored(DataStore.CURRENT_SERVICE), stored(DataStore.CURRENT_EMAIL)))
        assertTrue(runBlocking { dataStore.readBoolState(DataStore.IS_LOGGED).first() })
    }

    @Test
    fun classicLoginChecksTheFieldsBeforeCallingTheApi() {
        rule.openLogin()
        rule.tap("Log in")
        // The toast is read with no await right after the tap, so the field checks show their
        // message at once, before any request.
        assertEquals("Please enter your email and password.", latestToast())
        logIn("ana-at-shop", "secret123")
        // "ana-at-shop" has no @ and is refused locally; the empty session map shows that neither
        // refusal reached the server.
        assertEquals("Please enter a valid email address.", latestToast())
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun refusedLoginShowsTheServersMessageAndLogsOut() {
        server.account("ana@shop.test", "secret123")
        rule.openLogin()
        // A contact is set first, so the null awaited below shows that the refused login cleared
        // it.
        Emarsys.setContact(4591, "someone", null)
        logIn("ana@shop.test", "wrong-pass1")
        rule.await { latestToast() == "Wrong email or password." }
        rule.await { Emarsys.contactFieldValue == null }
        // After the refusal the user stays on the login screen.
        rule.onNodeWithText("Welcome back").assertExists()
    }

    @Test
    fun continueWithoutAccountOpensTheHomePage() {
        val activity = rule.openLogin()
        rule.tap("Continue without an account")
        // With no account, the web view loads the bare root URL and the login screen is gone.
        assertEquals(AppConfig.appPreprodRootUrl, shadowOf(rule.awaitWebView(activity)).lastLoadedUrl)
        rule.onNodeWithText("Welcome back").assertDoesNotExist()
    }

    /**
     * Answers the activity started by tapping G with an account built with zaa, so no Google
     * service is contacted; "g-42" and "id-token-42" are the user id and social token the tests
     * expect afterwards.
     */
    private fun signInWithGoogle(activity: MainActivity, email: String) {
        rule.tap("G")
        // The click must finish starting the activity before nextStartedActivityForResult is read.
        rule.waitForIdle()
        val started = shadowOf(activity).nextStartedActivityForResult
        val account = GoogleSignInAccount.zaa("g-42", "id-token-42", email, "Ana", "Ana", "Lima", null, 4_000_000_000L, "g-42", setOf<com.google.android.gms.common.api.Scope>())
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun googleSignInOfAKnownEmailLogsIn() {
        // The account is registered under service "google" with the same user identifier that the
        // sign-in returns.
        val account = server.account("ana@gmail.test", userIdentifier = "g-42", service = "google")
        val activity = rule.openLogin()
        signInWithGoogle(activity, "ana@gmail.test")
        rule.awaitWebView(activity)
        assertEquals(account.memberId, dataStore.currentUser?.memberId)
        rule.await { stored(DataStore.CURRENT_SERVICE) == "google" }
        assertEquals(listOf("g-42", "id-token-42"), listOf(stored(DataStore.CURRENT_USER_ID), stored(DataStore.CURRENT_SOCIAL_TOKEN)))
    }

    @Test
    fun googleSignInOfAnUnknownEmailOpensRegistration() {
        // An unknown Google email leads to registration with the email filled in and no password
        // field. It also sets the screen's userIdentifier, socialToken and service from the
        // sign-in.
        val activity = rule.openLogin()
        signInWithGoogle(activity, "new@gmail.test")
        rule.awaitText("Your details")
        rule.onNodeWithText("new@gmail.test").assertExists()
        rule.field("Password").assertDoesNotExist()
        assertEquals(listOf("g-42", "id-token-42", "google"), listOf(userIdentifier.value, socialToken.value, service.value))
    }

    @Test
    fun forgottenPasswordSendsTheMailThenReturnsToLogin() {
        server.account("ana@shop.test", "secret123")
        rule.openLogin()
        rule.tap("Forgot your password?")
        rule.awaitText("Send")
        rule.tap("Send")
        assertEquals("Please enter your email address.", latestToast())
        rule.field("Email").performTextInput("ana@shop")
        rule.tap("Send")
        assertEquals("Please enter a valid email address.", latestToast())
        rule.field("Email").performTextInput(".test")
        rule.tap("Send")
        rule.awaitText("An email to reset your password has been sent.")
        rule.tap("Log in")
        rule.awaitText("Welcome back")
    }

    @Test
    fun forgottenPasswordOfAnUnknownEmailShowsTheServerError() {
        rule.openLogin()
        rule.tap("Forgot your password?")
        rule.awaitText("Send")
        rule.field("Email").performTextInput("nobody@shop.test")
        rule.tap("Send")
        // An email the server does not know produces the generic unreachable message rather than a
        // specific one.
        rule.await { latestToast() == "The server could not be reached, please try again later." }
        rule.tap("Back")
        rule.awaitText("Welcome back")
        // After Back, openDialogCustom must be false again, so no dialog is left open over the
        // login screen.
        assertFalse(rule.run { com.daldanor.eshop.screen.openDialogCustom.value })
    }
}
