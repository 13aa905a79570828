/*
 * Tests the web shop screen. It is reached by launching the app with stored classic credentials
 * marked as logged in, so the start-up login opens the web view. The tests act on the web view
 * through its Robolectric shadow: its clients, its JavaScript interface, the URL it loaded and its
 * headers. They also feed activity results and permission answers back into the activity. openShop
 * sets activity, which answerPermission and the tests read afterwards, so openShop must run first
 * in every test.
 */
package com.daldanor.eshop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.screen.PayloadRecorder
import com.emarsys.Emarsys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web shop screen, and logging out from it. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class WebShopTest {
    private val server = StandIn.freshStart()

    @get:Rule
    val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)

    private lateinit var activity: MainActivity
    /**
     * Field initialisers run in order, so server exists before this account is added, and the
     * account exists before openShop launches the app.
     */
    private val account = server.account("ana@shop.test", "secret123")

    /** A user whose stored credentials log in at the start, so the app opens on the web shop. */
    private fun openShop(notificationsAllowed: Boolean = true): WebView {
        // The permission is granted before launch so no notification prompt appears;
        // asksForNotificationsWhenNotAllowed leaves it out on purpose.
        if (notificationsAllowed) shadowOf(ApplicationProvider.getApplicationContext<ZooApplication>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        StandIn.stored(true, DataStore.CURRENT_SERVICE to "classic", DataStore.CURRENT_EMAIL to "ana@shop.test",
            DataStore.CURRENT_PWD to "secret123", logged = true)
        activity = launchApp()
        return rule.awaitWebView(activity)
    }

    /**
     * Checks that the last request asked for exactly this one permission, then grants it and
     * delivers the granted result to the activity as the system would.
     */
    private fun answerPermission(permission: String) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(permission)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        rule.waitForIdle()
    }

    @Test
    fun loadsTheShopWithTheSessionHeadersAndTheRecorder() {
        val web = openShop()
        assertEquals(AppConfig.appPreprodRootUrl, shadowOf(web).lastLoadedUrl)
        // Every shop load carries the current session token, app-type "android" and app-version
        // "2.0.3" as extra headers.
        assertEquals(mapOf("sessionToken" to API.sessionToken, "app-type" to "android", "app-version" to "2.0.3"),
            shadowOf(web).lastAdditionalHttpHeaders)
        assertEquals(account.memberId, server.sessions[API.sessionToken])

        // The page's "recorder" interface stores a payload under its method and URL and returns it
        // on lookup.
        val recorder = shadowOf(web).getJavascriptInterface("recorder") as PayloadRecorder
        recorder.recordPayload("POST", "https://www.daldanor.com/cart/", "{\"sku\":1}")
        assertEquals("{\"sku\":1}", recorder.getPayload("POST", "https://www.daldanor.com/cart/"))

        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        // The indeterminate progress bar stays until the client reports onPageFinished.
        rule.onNode(loading).assertExists()
        rule.runOnUiThread { shadowOf(web).webViewClient.onPageFinished(web, AppConfig.appPreprodRootUrl) }
        rule.onNode(loading).assertDoesNotExist()
    }

    @Test
    fun fileChooserAnswersThePageFromEachButton() {
        val web = openShop()
        // Every answer the page gets is appended, null when it gets nothing, so answers.size
        // counts the answers.
        val answers = mutableListOf<List<Uri>?>()
        // onShowFileChooser runs on the UI thread, with no chooser parameters.
        val chooser = { rule.runOnUiThread {
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { answers.add(it?.toList()) }, null)
        } }

        chooser()
        rule.tap("Photo library")
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        val photo = Uri.parse("content://media/picker/0/1")
        // The picker's data Uri comes back to the page as a one-item list.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        rule.waitForIdle()
        assertEquals(listOf(photo), answers.last())

        chooser()
        rule.tap("Cancel")
        assertNull(answers.last())

        chooser()
        rule.tap("Take a photo")
        // Take a photo first asks for CAMERA. Once it is granted, the capture intent carries an
        // output Uri under the app's provider authority. A RESULT_OK with no data answers the page
        // with that Uri.
        answerPermission(Manifest.permission.CAMERA)
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.daldanor.eshop.provider", output.authority)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        rule.waitForIdle()
        assertEquals(listOf(output), answers.last())

        // no photo taken, or the camera refused: the page gets nothing
        chooser()
        rule.tap("Take a photo")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        // Four answers so far: the photo, null for Cancel, the camera output and null for the
        // cancelled capture.
        assertEquals(4 to null, answers.size to answers.last())
        // The permission is denied before the tap, so the request that follows ends in a denial,
        // and the page gets a fifth answer, null.
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        chooser()
        rule.tap("Take a photo")
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        rule.waitForIdle()
        assertEquals(5 to null, answers.size to answers.last())
    }

    @Test
    fun shareAndLoginLinks() {
        val web = openShop()
        // The share link is handled by the app, which returns true, and starts a chooser around
        // ACTION_SEND; %20 decodes to a space, and the title and body are joined by a blank line.
        assertTrue(web.follow("share://advantage-code/?title=Code%20promo&body=ZOO10"))
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "Code promo\n\nZOO10", share.action to share.getStringExtra(Intent.EXTRA_TEXT))

        // An ordinary shop link returns false, so the web view loads it itself.
        assertFalse(web.follow("https://www.daldanor.com/app/v2/product/12/"))
        // The loginform link shows a prompt, and its Log in button leads to the login screen.
        rule.runOnUiThread { web.follow("https://www.daldanor.com/app/v2/loginform/") }
        rule.awaitText("Log in to your account to continue.")
        rule.tap("Log in")
        rule.awaitText("Welcome back")
    }

    @Test
    fun logoutLinkLogsOut() {
        val web = openShop()
        // Waiting until the start-up login has stored IS_LOGGED lets the test see the flag turn
        // false afterwards.
        rule.await { runBlocking { dataStore.readBoolState(DataStore.IS_LOGGED).first() } }
        rule.runOnUiThread { web.follow("https://www.daldanor.com/app/v2/logout/") }
        rule.awaitText("Do you really want to log out?")
        rule.tap("Log out")
        rule.awaitText("Welcome back")
        // Logging out ends the server session and empties API.sessionToken. It also clears
        // IS_LOGGED, the stored email, password and service, and the Emarsys contact.
        rule.await { server.sessions.isEmpty() && API.sessionToken == "" }
        rule.await { !runBlocking { dataStore.readBoolState(DataStore.IS_LOGGED).first() } }
        assertEquals(listOf("", "", ""), listOf(DataStore.CURRENT_EMAIL, DataStore.CURRENT_PWD, DataStore.CURRENT_SERVICE)
            .map { runBlocking { dataStore.readStringState(it).first() } })
        assertNull(Emarsys.contactFieldValue)
    }

    @Test
    fun backGoesBackInThePageThenAsksToPressAgain() {
        val web = openShop()
        shadowOf(web).setCanGoBack(true)
        // Each change to canGoBack is followed by onPageStarted before back is pressed, and with
        // page history the back press goes back once inside the page.
        rule.runOnUiThread { shadowOf(web).webViewClient.onPageStarted(web, AppConfig.appPreprodRootUrl, null) }
        rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, shadowOf(web).goBackInvocations)

        // With no history, the first back shows a toast and keeps the activity, and only a second
        // back finishes it.
        shadowOf(web).setCanGoBack(false)
        rule.runOnUiThread { shadowOf(web).webViewClient.onPageStarted(web, AppConfig.appPreprodRootUrl, null) }
        rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals("Press back again to leave", latestToast())
        assertFalse(activity.isFinishing)
        rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asksForNotificationsWhenNotAllowed() {
        openShop(notificationsAllowed = false)
        // Without the permission, a Notifications dialog appears; OK asks for POST_NOTIFICATIONS,
        // and once that is granted the dialog is gone.
        rule.awaitText("Notifications")
        rule.tap("OK")
        answerPermission(Manifest.permission.POST_NOTIFICATIONS)
        rule.await { rule.onAllNodes(androidx.compose.ui.test.hasText("Notifications")).fetchSemanticsNodes().isEmpty() }
    }
}
