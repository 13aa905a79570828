/*
 * Shows the shop site in a full-screen WebView inside a Compose screen and links its web actions
 * to native Android features. The page opens at the cached URL, or at the preprod root when
 * nothing is cached, and sends session and app headers with it. WebView client callbacks set
 * shared state flags, and those flags make the composable show dialogs for login, logout,
 * notifications and image picking. An image pick goes from onShowFileChooser through the picker
 * dialog to the camera, permission or gallery launchers, and whichever one ends the pick answers
 * the stored file chooser callback and then clears it. A back press first moves back through
 * WebView history; when there is no history, a second press within two seconds is needed.
 */
package com.daldanor.eshop.screen

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import com.daldanor.eshop.AppConfig
import com.daldanor.eshop.BuildConfig
import com.daldanor.eshop.R
import com.daldanor.eshop.api.API
import com.daldanor.eshop.navigation.Screen
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.Background
import com.daldanor.eshop.utils.CustomDialog
import com.daldanor.eshop.utils.PickerDialog
import kotlinx.coroutines.delay
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * These flags live at file level, outside any composable. WebView client callbacks, which run
 * outside composition, can set them, and the dialogs in RootScreen recompose when they change.
 */
var openLoginDialog = mutableStateOf(false)
var openLogoutDialog = mutableStateOf(false)
var openPickerDialog = mutableStateOf(false)

/**
 * The temp file is named JPEG_ plus the timestamp plus an underscore, with a .jpg suffix, and
 * createTempFile adds a unique part so two captures in the same second never clash. If
 * externalCacheDir is null, Java puts the file in the default temp directory.
 */
fun Context.createImageFile(): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
    val imageFileName = "JPEG_" + timeStamp + "_"
    val storageDir = externalCacheDir
    return File.createTempFile(imageFileName, ".jpg", storageDir)
}

@Composable
fun RootScreen(navController: NavHostController) {
    // scope is created here but nothing below uses it.
    val scope = rememberCoroutineScope()
    val showToast = remember { mutableStateOf(false) }
    // BackPress.InitialTouch marks that a first back press has happened and the two-second window
    // is open; BackPress.Idle means the next press is handled as a first press again.
    val backPressState = remember { mutableStateOf<BackPress>(BackPress.Idle) }
    // This is refreshed only in onPageStarted, so it shows whether history existed when the latest
    // page started loading.
    val canGoBack = remember { mutableStateOf(false) }
    // This is a plain local variable, not remembered state, so only the AndroidView factory and
    // update lambdas set it.
    var webView: WebView? = null
    val urlFromCache = dataStore.currentURL
    val url = if(urlFromCache.isEmpty()) AppConfig.appPreprodRootUrl else urlFromCache
    val isLoading = remember { mutableStateOf(true) }
    // These headers are passed only to the single loadUrl call below, so later navigations inside
    // the page do not carry them.
    val headers = hashMapOf("sessionToken" to API.sessionToken, "app-type" to "android", "app-version" to BuildConfig.VERSION_NAME)

    // This holds the WebView's pending file chooser callback. Every path that ends a pick answers
    // it and then sets it to null, so the page is never left waiting and the callback is never
    // answered twice.
    val fileChooserCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }

    val context = LocalContext.current
    val capturedImageUri = remember { mutableStateOf<Uri>(Uri.EMPTY) }

    // The permission result is ignored; the request only shows the system notification prompt.
    val permissionPushLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }

    val cameraLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { success ->
            // Without a photo taken, the page gets null, as on cancel.
            val uris = if (success) arrayOf(capturedImageUri.value) else null
            // The file at the captured URI's path is deleted only after the result has been
            // delivered to the page.
            if (fileChooserCallback.value != null) {
                fileChooserCallback.value?.onReceiveValue(uris)
                fileChooserCallback.value = null
                val file = File(capturedImageUri.value.path!!)
                if (file.exists()) file.delete()
            }
        }

    // On denial, the toast explains why and the page gets null, so its file input stops waiting.
    val permissionLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted)
                // The permission was asked for from the photo choice, and capturedImageUri was
                // already set there, so the camera writes to that same file.
                cameraLauncher.launch(capturedImageUri.value)
            else {
                Toast.makeText(context, context.getString(R.string.error_photo_denied), Toast.LENGTH_SHORT).show()
                fileChooserCallback.value?.onReceiveValue(null)
                fileChooserCallback.value = null
            }
        }

    // The request is limited to ImageOnly media in onGalleryClick.
    val galleryLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            uri?.let {
                fileChooserCallback.value?.onReceiveValue(arrayOf(uri))
                fileChooserCallback.value = null
            }
            // Runs after a picked image was already delivered too, but fileChooserCallback is null by
            // then, so the callback is never answered twice; on cancel (uri null) it receives null.
            fileChooserCallback.value?.onReceiveValue(null)
            fileChooserCallback.value = null
        }

    val payload = PayloadRecorder()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ) {

        AndroidView(
            factory = {
                webView = WebView(it)
                webView!!.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                webView!!.addJavascriptInterface(payload, "recorder")

                webView!!.settings.javaScriptEnabled = true
                webView!!.settings.domStorageEnabled = true
                webView!!.settings.allowContentAccess = true
                webView!!.settings.allowFileAccess = false
                webView!!.webChromeClient = object : WebChromeClient() {
                    // Returning true tells the WebView that the app will answer filePathCallback
                    // itself. The picker dialog then decides whether the camera, the gallery or
                    // cancel does that.
                    override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        // A chooser still pending from an earlier request is answered with null
                        // before the new callback replaces it, so the earlier one is not left
                        // unanswered.
                        fileChooserCallback.value?.onReceiveValue(null)
                        fileChooserCallback.value = null
                        fileChooserCallback.value = filePathCallback
                        openPickerDialog.value = true

                        return true
                    }
                }
                webView!!.webViewClient = object : WebViewClient() {
                    // The loading overlay is shown for every navigation, and back navigation
                    // availability is re-checked each time.
                    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                        isLoading.value = true
                        canGoBack.value = view.canGoBack()
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        isLoading.value = false
                        super.onPageFinished(view, url)
                    }

                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): WebResourceResponse? {
                        // Every resource request made by the page (not only top-level pages)
                        // passes its method and URL to the PayloadRecorder. The request then goes
                        // on to the default handling without change.
                        if(request != null)
                            payload.getPayload(request.method, request.url.toString())

                        return super.shouldInterceptRequest(view, request)
                    }

                    // Returning true cancels the WebView navigation and hands it to native code.
                    // The checks run in order share, logout, login, so a URL that contains both
                    // /logout/ and /login/ opens the logout dialog.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        if(request?.url.toString().contains("share://advantage-code")) {
                            val shareUrl = request?.url.toString()
                            val decodedUrl = URLDecoder.decode(shareUrl, "UTF-8")
                            val titleAndBody = decodedUrl.replace("share://advantage-code/?title=", "")
                            val title = titleAndBody.substring(0, titleAndBody.indexOf("&body="))
                            val body = titleAndBody.replace(title, "").replace("&body=", "")

                            val sendIntent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, "$title\n\n$body")
                                type = "text/plain"
                            }

                            // The chooser lets the user pick the target app. The shared text is
                            // the title and the body separated by a blank line.
                            val shareIntent = Intent.createChooser(sendIntent, null)
                            ContextCompat.startActivity(context, shareIntent, null)
                            return true
                        }

                        if(request?.url.toString().contains("/logout/")) {
                            openLogoutDialog.value = true
                            return true
                        }

                        if(request?.url.toString().contains("/login/") || request?.url.toString().contains("/loginform/")) {
                            openLoginDialog.value = true
                            return true
                        }

                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }
                webView!!.loadUrl(url, headers)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    when (PackageManager.PERMISSION_GRANTED) {
                        // The when compares PERMISSION_GRANTED with the check result. If they
                        // match, nothing happens; otherwise the explanation dialog is shown before
                        // the system prompt.
                        ContextCompat.checkSelfPermission(
                            context,
                            android.Manifest.permission.POST_NOTIFICATIONS,
                        ) -> {}
                        else -> {
                            openPushDialog.value = true
                        }
                    }

                webView!!
            },
            update = { view ->
                webView = view
            }
        )

        // The dialog has no cancel label. Confirming closes it and, on Android 13 or later, asks
        // for the notification permission.
        if (openPushDialog.value) {
            CustomDialog(
                title = stringResource(R.string.gnl_push_title), message = stringResource(
                    R.string.gnl_push_message
                ),
                confirmButton = stringResource(R.string.btn_ok),
                cancelButton = "",
                openDialogCustom = openPushDialog,
                onConfirmClick = {
                    openPushDialog.value = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        permissionPushLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            )
        }

        // The photo choice creates a new temp file for each capture and wraps it in a content URI.
        // The provider authority string must match a FileProvider that the app declares.
        if (openPickerDialog.value) {
            PickerDialog(
                openDialogPicker = openPickerDialog,
                onPhotoClick = {
                    openPickerDialog.value = false
                    capturedImageUri.value = FileProvider.getUriForFile(
                        context,
                        "com.daldanor.eshop.provider",
                        context.createImageFile()
                    )

                    // Ask for the camera permission first when it has not been granted yet
                    if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        cameraLauncher.launch(capturedImageUri.value)
                    else
                        permissionLauncher.launch(android.Manifest.permission.CAMERA)
                },
                onGalleryClick = {
                    openPickerDialog.value = false
                    galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                onCancelClick = {
                    openPickerDialog.value = false
                    fileChooserCallback.value?.onReceiveValue(null)
                    fileChooserCallback.value = null
                }
            )
        }

        // Confirming clears the whole back stack, including the graph root, before opening login,
        // so pressing back from login does not return to the WebView.
        if (openLoginDialog.value) {
            CustomDialog(
                title = stringResource(R.string.btn_login),
                message = stringResource(
                    R.string.gnl_login
                ),
                confirmButton = stringResource(R.string.btn_login),
                cancelButton = stringResource(R.string.btn_cancel),
                openDialogCustom = openLoginDialog,
                onConfirmClick = {
                    openLoginDialog.value = false
                    navController.navigate(Screen.Login.route) {
                        popUpTo(navController.graph.id) {
                            inclusive = true
                        }
                    }
                }
            )
        }

        // Unlike the login dialog, confirming here first clears the stored session through
        // dataStore.logout and then does the same back stack reset.
        if (openLogoutDialog.value) {
            CustomDialog(
                title = stringResource(R.string.gnl_logout_title), message = stringResource(
                    R.string.gnl_logout_msg
                ),
                confirmButton = stringResource(R.string.btn_logout),
                cancelButton = stringResource(R.string.btn_cancel),
                openDialogCustom = openLogoutDialog,
                onConfirmClick = {
                    dataStore.logout()
                    openLogoutDialog.value = false
                    navController.navigate(Screen.Login.route) {
                        popUpTo(navController.graph.id) {
                            inclusive = true
                        }
                    }
                }
            )
        }

        // The overlay covers the WebView with a blurred image and a spinner from onPageStarted
        // until onPageFinished.
        if (isLoading.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .paint(
                        painterResource(id = R.mipmap.blur),
                        contentScale = ContentScale.FillBounds
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
            }
        }
    }

    // The toast is shown during composition, and the flag is reset right away so it appears only
    // once for each first back press.
    if (showToast.value) {
        Toast.makeText(context, stringResource(id = R.string.gnl_press_again), Toast.LENGTH_SHORT).show()
        showToast.value = false
    }

    // The effect restarts whenever the state changes. After InitialTouch it waits two seconds and
    // goes back to Idle, which ends the window for a second press that would exit.
    LaunchedEffect(backPressState.value) {
        if (backPressState.value == BackPress.InitialTouch) {
            delay(timeMillis = 2000)
            backPressState.value = BackPress.Idle
        }
    }

    // The handler is enabled only when the state is Idle. During the two-second InitialTouch
    // window it is disabled, so a second press reaches the system's default back handling.
    BackHandler(backPressState.value == BackPress.Idle) {
        if (canGoBack.value) {
            webView?.goBack()
        } else {
            backPressState.value = BackPress.InitialTouch
            showToast.value = true
        }
    }
}
