/*
 * Runs registration from the login screen's Create an account link, through the details step and
 * then the address step. It checks what the StandIn server receives and what the app stores.
 * fillDetails fills the details form in order and taps Next. Validation toasts are read right
 * after the tap, while server results are awaited. Later corrections append text to fields that
 * already hold input, so each correction builds on what was typed before.
 */
package com.daldanor.eshop

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore
import com.emarsys.Emarsys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registration, from the login screen's register link. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Created once per test instance, so accounts and addresses from one test never reach another.
     */
    private val server = StandIn.freshStart()

    @get:Rule
    val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * Title is a dropdown, so it is tapped open before Mrs is chosen. The confirmation defaults to
     * the password and the phone to a ten-digit number, so a caller can change one input to trip
     * one check.
     */
    private fun fillDetails(email: String, password: String, confirmation: String = password, phone: String = "0612345678") {
        rule.tap("Title")
        rule.tap("Mrs")
        rule.field("First name").performTextInput("Ana")
        rule.field("Last name").performTextInput("Lima")
        rule.field("Phone").performTextInput(phone)
        rule.field("Email").performTextInput(email)
        rule.field("Password").performTextInput(password)
        rule.field("Confirm password").performTextInput(confirmation)
        rule.tap("Next")
    }

    /**
     * Returns the activity only after the details step is showing.
     */
    private fun openRegister(): MainActivity =
        rule.openLogin().also { rule.tap("Create an account"); rule.awaitText("Your details") }

    @Test
    fun newUserRegistersLandsOnTheShopThenLogsInAgain() {
        val activity = openRegister()
        fillDetails("new@shop.test", "secret123")
        // "France" showing marks the address step, with France as the preselected country.
        rule.awaitText("France")
        rule.field("Street").performTextInput("1 rue Neuve")
        rule.field("Postal code").performTextInput("69001")
        // Entering the postal code fills dataStore.cities from the server; the test waits for the
        // single city before choosing it.
        rule.await { dataStore.cities == listOf("Lyon") }
        rule.tap("City")
        rule.tap("Lyon")
        rule.tap("Create an account")
        val web = rule.awaitWebView(activity)

        val account = server.accounts["new@shop.test"]!!
        // Choosing Mrs is sent as gender 2, and a form registration carries the service "classic".
        assertEquals(listOf(2, "Ana", "Lima", "0612345678", "classic"),
            account.request.run { listOf(gender, firstname, lastname, phone, service) })
        assertEquals(listOf("1 rue Neuve", "69001", "Lyon", "67"),
            server.addresses[account.memberId]!!.run { listOf(streetAddress, postalcode, city, countryId) })
        // Registering also logs in: there is a server session, the Emarsys contact is set,
        // IS_LOGGED turns true and the password is stored.
        assertEquals(account.memberId, server.sessions[API.sessionToken])
        assertEquals(account.memberId, Emarsys.contactFieldValue)
        rule.await { runBlocking { dataStore.readBoolState(DataStore.IS_LOGGED).first() } }
        assertEquals("secret123", runBlocking { dataStore.readStringState(DataStore.CURRENT_PWD).first() })

        // The logout link is followed on the UI thread, and the confirmation is accepted. The same
        // credentials then log in from the login screen, which proves the new account works for a
        // classic login.
        rule.runOnUiThread { web.follow("https://www.daldanor.com/app/v2/logout/") }
        rule.tap("Log out")
        rule.awaitText("Welcome back")
        rule.field("Email").performTextInput("new@shop.test")
        rule.field("Password").performTextInput("secret123")
        rule.tap("Log in")
        rule.awaitWebView(activity)
        assertEquals(account.memberId, dataStore.currentUser?.memberId)
    }

    @Test
    fun detailsAreCheckedBeforeGoingOn() {
        server.account("taken@shop.test", "secret123")
        openRegister()
        // Each later step fixes one fault and causes the next. ".test" completes the email. "4"
        // makes the password "secret1234" against the confirmation "secret123". The matching "4"
        // fixes that, and "!" turns the phone into "0612345678!".
        rule.tap("Next")
        assertEquals("Please fill in every field.", latestToast())
        fillDetails("ana@shop", "secret123")
        assertEquals("Please enter a valid email address.", latestToast())
        rule.field("Email").performTextInput(".test")
        rule.field("Password").performTextInput("4")
        rule.tap("Next")
        assertEquals("The two passwords do not match.", latestToast())
        rule.field("Confirm password").performTextInput("4")
        rule.field("Phone").performTextInput("!")
        rule.tap("Next")
        assertEquals("Please enter a valid phone number.", latestToast())
    }

    @Test
    fun passwordFormatAndTakenEmailAreRefused() {
        server.account("taken@shop.test", "secret123")
        openRegister()
        fillDetails("taken@shop.test", "short")
        // "short" breaks the local format rule before any request is sent.
        assertEquals("The password must have at least 8 characters, with a letter and a digit.", latestToast())
        // Both fields become "short1234", which passes the rule, so the request goes out and the
        // server refuses the taken email, leaving the user on the details step.
        rule.field("Password").performTextInput("1234")
        rule.field("Confirm password").performTextInput("1234")
        rule.tap("Next")
        rule.await { latestToast() == "An account already exists with this email." }
        rule.onNodeWithText("Your details").assertExists()
    }

    @Test
    fun citiesFollowTheCountryOutsideThePostalCodeRule() {
        openRegister()
        fillDetails("new@shop.test", "secret123")
        rule.awaitText("France")
        // With the address left empty, Create an account is refused locally, and no cities load
        // because no postal code was entered.
        rule.tap("Create an account")
        assertEquals("Please fill in every field.", latestToast())
        assertTrue(dataStore.cities.isEmpty())

        rule.tap("Country")
        rule.tap("Belgique")
        // Choosing Belgique loads its cities with no postal code, unlike France.
        rule.await { dataStore.cities == listOf("Bruxelles", "Liège", "Gent") }
        rule.tap("Back")
        rule.awaitText("Welcome back")
    }
}
