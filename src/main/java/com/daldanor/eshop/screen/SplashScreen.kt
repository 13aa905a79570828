/*
 * Shows a full-screen logo animation, then picks the next screen from stored flags. When the
 * animation ends, the composable reads onboarding and login state from dataStore and goes to
 * onboarding, to login, or tries autoLogin with the stored credentials for the "classic" or
 * "google" service. Any missing or unknown stored value clears the logged-in flag and falls back
 * to login. autoLogin sends a login request. On success it fills the session, saves the
 * credentials, builds the web URL and opens the root screen; on failure it logs out and returns to
 * login. Every navigation pops the whole graph inclusively, so the back stack holds only the
 * destination.
 */
package com.daldanor.eshop.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.daldanor.eshop.AppConfig
import com.daldanor.eshop.R
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.APIDelegate
import com.daldanor.eshop.api.APIException
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.api.LoginRequest
import com.daldanor.eshop.api.UserResponse
import com.daldanor.eshop.api.enqueue
import com.daldanor.eshop.navigation.Screen
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.ZooBlue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(navController: NavHostController) {

    // This scope is tied to the composable's lifetime, so the suspend reads of stored flags below
    // are cancelled if the splash leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Captured during composition because autoLogin needs a Context for its error Toast and
    // contact call, and LocalContext cannot be read inside the coroutine.
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ZooBlue),
        contentAlignment = Alignment.TopStart
    ) {

        // composition stays null until the raw resource has loaded.
        val composition by rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.daldanor))
        // The returned state drives both the frame drawing below and the end check that starts
        // navigation.
        val progress = animateLottieCompositionAsState(composition)

        // A flat, square-cornered card 400 dp tall in the same color as the background, so the
        // animation shows with no visible frame.
        Card(
            modifier = Modifier
                .height(400.dp)
                .align(Alignment.Center),
            shape = RoundedCornerShape(0.dp),
            backgroundColor = ZooBlue,
            elevation = 0.dp
        ) {

            // Progress is passed as a lambda, so reading it on each frame only redraws the
            // animation instead of recomposing the card.
            LottieAnimation(
                composition = composition,
                progress = { progress.progress },
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.Crop
            )
        }

        // Once the logo animation has finished, pick the next screen
        if (progress.isAtEnd && progress.isPlaying) {
            // Each preference is read with first(), which takes the current stored value once
            // instead of collecting the flow.
            coroutineScope.launch {

                val isOnboarded = dataStore.readBoolState(DataStore.IS_ONBOARDED).first()

                // Onboarding comes before login: a user who is not onboarded goes to onboarding
                // whatever the stored login state is.
                if (!isOnboarded) {
                    navController.navigate(Screen.OnBoarding.route) {
                        // Popping up to the graph id with inclusive removes every entry, the
                        // splash included, so Back from onboarding cannot reopen the splash.
                        popUpTo(navController.graph.id) {
                            inclusive = true
                        }
                    }
                } else {
                    val isLogged = dataStore.readBoolState(DataStore.IS_LOGGED).first()
                    val currentService = dataStore.readStringState(DataStore.CURRENT_SERVICE).first()

                    if (!isLogged) {
                        navigateToLogin(navController)
                    } else {
                        // A logged flag with no service is inconsistent, so the flag is cleared
                        // and the next start also goes straight to login; return@launch ends only
                        // this coroutine.
                        if (currentService.isEmpty()) {
                            dataStore.saveBoolState(DataStore.IS_LOGGED, false)
                            navigateToLogin(navController)
                            return@launch
                        }

                        // Each service needs its own set of credentials: "classic" needs email and
                        // password, and "google" needs email, user id and social token. Any other
                        // string is treated like a missing service.
                        when (currentService) {
                            "classic" -> {
                                val email =
                                    dataStore.readStringState(DataStore.CURRENT_EMAIL).first()
                                val password =
                                    dataStore.readStringState(DataStore.CURRENT_PWD).first()

                                // An empty field means the saved credentials are incomplete, so no
                                // request is sent.
                                if (email.isEmpty() || password.isEmpty()) {
                                    dataStore.saveBoolState(DataStore.IS_LOGGED, false)
                                    navigateToLogin(navController)
                                    return@launch
                                }

                                // The google-only fields are null here, so autoLogin will not
                                // overwrite their stored keys on success.
                                autoLogin(
                                    navController,
                                    context,
                                    email,
                                    password,
                                    null,
                                    null,
                                    "classic"
                                )
                            }
                            "google" -> {
                                val email =
                                    dataStore.readStringState(DataStore.CURRENT_EMAIL).first()
                                val userId =
                                    dataStore.readStringState(DataStore.CURRENT_USER_ID).first()
                                val socialToken =
                                    dataStore.readStringState(DataStore.CURRENT_SOCIAL_TOKEN).first()

                                if (email.isEmpty() || userId.isEmpty() || socialToken.isEmpty()) {
                                    dataStore.saveBoolState(DataStore.IS_LOGGED, false)
                                    navigateToLogin(navController)
                                    return@launch
                                }

                                autoLogin(
                                    navController,
                                    context,
                                    email,
                                    null,
                                    userId,
                                    socialToken,
                                    "google"
                                )
                            }
                            else -> {
                                // An unknown service value gets the same reset as an empty one.
                                dataStore.saveBoolState(DataStore.IS_LOGGED, false)
                                navigateToLogin(navController)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared by the splash and autoLogin's error path, it clears the whole back stack, so Back from
 * login cannot return to the splash.
 */
fun navigateToLogin(navController: NavHostController) {
    navController.navigate(Screen.Login.route) {
        popUpTo(navController.graph.id) {
            inclusive = true
        }
    }
}

/**
 * enqueue returns at once and navigation happens in the callback, so the splash stays until the
 * server answers. A null credential marks a field that does not apply to the service and is
 * neither sent as a value nor saved.
 */
fun autoLogin(
    navController: NavHostController,
    context: Context,
    email: String?,
    password: String?,
    userIdentifier: String?,
    socialToken: String?,
    service: String
) {
    dataStore.api.login("login/", LoginRequest(email, password, userIdentifier, socialToken, service)).enqueue(object : APIDelegate<UserResponse> {
        override fun onSuccess(result: UserResponse) {
            // The session token is set on API before navigating, so requests from the root screen
            // carry it.
            API.sessionToken = result.sessionToken
            dataStore.currentUser = result.data

            // Persist the credentials that succeeded so the next start can log in again
            GlobalScope.launch(Dispatchers.Default) {
                dataStore.saveStringState(DataStore.CURRENT_SERVICE, service)
                // Null fields are skipped, so values saved earlier for another service stay
                // untouched.
                if (email != null)
                    dataStore.saveStringState(DataStore.CURRENT_EMAIL, email)
                if (password != null)
                    dataStore.saveStringState(DataStore.CURRENT_PWD, password)
                if (userIdentifier != null)
                    dataStore.saveStringState(DataStore.CURRENT_USER_ID, userIdentifier)
                if (socialToken != null)
                    dataStore.saveStringState(DataStore.CURRENT_SOCIAL_TOKEN, socialToken)

                // This write runs last in the background job, after the credentials; navigation
                // below does not wait for any of these writes.
                dataStore.saveBoolState(DataStore.IS_LOGGED, true)
            }

            // memberId falls back to an empty string when currentUser or its memberId is null.
            dataStore.setContactToEmarsys(
                context,
                dataStore.currentUser?.memberId ?: ""
            )
            // The URL is reset to the AppConfig root on every login. A pending redirect path is
            // then appended once and cleared: with redirectURL "x", currentURL becomes root + "x"
            // and redirectURL becomes "".
            dataStore.currentURL = AppConfig.appPreprodRootUrl
            if (dataStore.redirectURL.isNotEmpty()) {
                dataStore.currentURL = dataStore.currentURL + dataStore.redirectURL
                dataStore.redirectURL = ""
            }

            dataStore.shouldReloadWeb = true

            navController.navigate(Screen.Root.route) {
                popUpTo(navController.graph.id) {
                    inclusive = true
                }
            }
        }

        // The error path always shows the message (empty when the exception has none), calls
        // logout, then ends on the login screen.
        override fun onError(exception: APIException) {
            Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
            dataStore.logout()
            navigateToLogin(navController)
        }
    })
}
