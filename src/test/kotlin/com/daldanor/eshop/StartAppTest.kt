/*
 * Launches the whole app under Robolectric with native graphics, at a fixed French screen of
 * 360x640dp at xhdpi. It checks the start-up setup, that is, the Emarsys application code and the
 * two notification channels. It then waits for the splash to give way to the first onboarding
 * page. It gathers every text in the semantics tree, prints it with the server URL and renders the
 * window into a PNG. The exact texts are asserted only at the end.
 */
package com.daldanor.eshop

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsProperties
import com.emarsys.Emarsys
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README: the start command): ZooApplication and MainActivity under Robolectric,
 * the API pointed at the stand-in server; the splash runs, then what the first screen shows is
 * printed and saved as target/screenshots/start.png.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
class StartAppTest {
    /**
     * Kept as a field so that its url can be printed.
     */
    private val server = StandIn.freshStart()

    @get:Rule
    val rule = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @Test
    fun splashHandsOverToOnboarding() {
        val activity = launchApp()
        assertEquals("EMARSYS_APP_CODE_1", Emarsys.config?.applicationCode)
        // Channels are compared as a map from id to name, so their order does not matter.
        val channels = activity.getSystemService(NotificationManager::class.java)!!.notificationChannels
        assertEquals(mapOf("transac" to "Orders and deliveries", "marketing" to "Offers and news"),
            channels.associate { it.id to it.name.toString() })

        // Waiting for the first onboarding title lets the splash finish first.
        rule.awaitText("Track your orders")

        // hasText("", substring = true) matches every node that has text, and the unmerged tree
        // keeps one entry per Text; nodes without Text add an empty list.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { listOf() } }.map { it.text }
        println("API server: ${server.url}")
        println("First screen shows: $texts")
        val root = activity.window.decorView
        // At xhdpi (2x) the 360x640dp screen gives at most 720x1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/screenshots if
        // it is missing.
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 does not change the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        // Asserted last, so the printout and screenshot are produced even when the texts differ.
        assertEquals(listOf("Track your orders", "Follow your orders from the shop to your door."), texts)
    }
}
