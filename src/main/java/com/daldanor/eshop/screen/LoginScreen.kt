/*
 * Renders the sign-in screen and handles its three exits: email-and-password sign-in, Google
 * sign-in, and continuing without signing in. Typed credentials go through loginWithClassic, which
 * checks them on the device before login sends them to the API. A Google account goes through
 * register, which asks the API whether the email is known and then either calls login or opens the
 * registration route carrying the account details. A successful login stores the session token and
 * user, builds the web URL to open, and resets navigation to the root screen. The functions share
 * state through dataStore and API rather than passing results to each other.
 */
package com.daldanor.eshop.screen

import android.app.Activity
import android.content.Context
import android.util.Patterns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.daldanor.eshop.AppConfig
import com.daldanor.eshop.R
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.APIDelegate
import com.daldanor.eshop.api.APIException
import com.daldanor.eshop.api.CheckResponse
import com.daldanor.eshop.api.EmailRequest
import com.daldanor.eshop.api.LoginRequest
import com.daldanor.eshop.api.UserResponse
import com.daldanor.eshop.api.enqueue
import com.daldanor.eshop.navigation.Screen
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.Background
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooBlue
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooLightGray
import com.daldanor.eshop.ui.theme.ZooOrange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds the typed email, password and visibility flag as remembered state, so they survive
 * recomposition but start empty whenever the screen leaves and re-enters composition. Its side
 * effects are limited to navigation and the calls made from its click handlers.
 */
@Composable
fun LoginScreen(navController: NavHostController) {

    // Nullable because no software keyboard controller may be available; the sign-in button
    // reaches it through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Captured here and handed to the sign-in functions, whose network callbacks use it for toasts
    // after this composition may have changed.
    val context = LocalContext.current
    val emailValue = remember { mutableStateOf("") }
    val passwordValue = remember { mutableStateOf("") }
    // false means the password is masked; the trailing icon flips it, and the field's
    // visualTransformation and icon both read it.
    val isPasswordVisible = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll lets the column scroll when its content is taller than the available
        // space, for example on short screens.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = R.mipmap.logo_full),
                contentDescription = "Logo",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 40.dp, bottom = 40.dp)
                    .height(80.dp),
                contentScale = ContentScale.FillHeight
            )

            Text(
                text = stringResource(R.string.login_title),
                color = ZooGray,
                fontSize = getNonScaledSp(24),
                fontFamily = OmnesBold,
                textAlign = TextAlign.Start
            )

            Spacer(modifier = Modifier.height(32.dp))

            // No keyboardActions are given, so pressing the keyboard's Done action does not start
            // sign-in; only the button does.
            TextField(
                value = emailValue.value,
                onValueChange = { emailValue.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(text = stringResource(R.string.login_email))
                },
                placeholder = {
                    Text(text = stringResource(R.string.login_email))
                },
                leadingIcon = {
                    Icon(imageVector = Icons.Filled.Email, contentDescription = null)
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.White.copy(alpha = 0f),
                    cursorColor = ZooBlue
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The same flag picks both the visualTransformation and the trailing icon, so the two
            // always agree.
            TextField(
                value = passwordValue.value,
                onValueChange = { passwordValue.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(text = stringResource(R.string.login_password))
                },
                placeholder = {
                    Text(text = stringResource(R.string.login_password))
                },
                leadingIcon = {
                    Icon(imageVector = Icons.Filled.Lock, contentDescription = null)
                },
                trailingIcon = {
                    IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value }) {
                        // Shows Visibility while the text is readable and VisibilityOff while it
                        // is masked.
                        Icon(
                            imageVector = if (isPasswordVisible.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = null
                        )
                    }
                },
                visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.White.copy(alpha = 0f),
                    cursorColor = ZooBlue
                )
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Navigates without popUpTo, so pressing back from the forgot-password screen returns
            // here.
            Text(
                text = stringResource(R.string.login_forgot),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navController.navigate(Screen.Forgot.route) },
                color = ZooGray,
                fontSize = getNonScaledSp(15),
                fontFamily = NunitoExtraBold,
                textAlign = TextAlign.End
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Hides the keyboard, then passes the field values as they are at click time;
            // loginWithClassic decides whether any request is sent.
            Button(
                onClick = {
                    keyboardController?.hide()
                    loginWithClassic(
                        navController = navController,
                        context = context,
                        email = emailValue.value,
                        password = passwordValue.value
                    )
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(280.dp)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ZooOrange,
                    contentColor = White
                )
            ) {
                Text(
                    text = stringResource(R.string.login_go),
                    color = White,
                    fontSize = getNonScaledSp(18),
                    fontFamily = NunitoExtraBold
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Pushes the bare Register route with no query arguments, unlike register(), which
            // appends the Google account details.
            Text(
                text = stringResource(R.string.btn_register),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navController.navigate(Screen.Register.route) },
                color = ZooGray,
                fontSize = getNonScaledSp(15),
                fontFamily = NunitoExtraBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Both dividers use weight(1f), so they share the width left beside the text equally.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Divider(
                    color = ZooLightGray,
                    thickness = 1.dp,
                    modifier = Modifier.weight(1f)
                )

                // Sits between the two dividers; its horizontal padding keeps the lines from
                // touching the text.
                Text(
                    text = stringResource(R.string.login_or),
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                    color = ZooLightGray,
                    fontSize = getNonScaledSp(15),
                    fontFamily = NunitoExtraBold,
                    textAlign = TextAlign.Center
                )

                Divider(
                    color = ZooLightGray,
                    thickness = 1.dp,
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A Google account goes to register rather than login, because the API must first
                // confirm the email exists. The password is null and the service is "google". The
                // account's email, id and idToken are passed as they are, even when null. On
                // failure the exception is dropped and a generic server-error toast is shown.
                GoogleSignInButton(
                    clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com",
                    onSignInSuccess = {account ->
                        register(
                            navController = navController,
                            context = context,
                            email = account.email,
                            password = null,
                            userIdentifier = account.id,
                            socialToken = account.idToken,
                            service = "google"
                        )
                    },
                    onSignInFailed = {e ->
                        Toast.makeText(context, context.getString(R.string.error_api_server), Toast.LENGTH_SHORT).show()
                    }
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Opens the root web URL from AppConfig without setting a session or user, and unlike
            // login it ignores dataStore.redirectURL.
            Button(
                onClick = {
                    dataStore.currentURL = AppConfig.appPreprodRootUrl
                    dataStore.shouldReloadWeb = true
                    navController.navigate(Screen.Root.route) {
                        // popUpTo the graph id with inclusive = true clears the whole back stack,
                        // so back from Root leaves the app instead of returning to this screen.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(280.dp)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ZooGray,
                    contentColor = White
                )
            ) {
                Text(
                    text = stringResource(R.string.login_later),
                    color = White,
                    fontSize = getNonScaledSp(18),
                    fontFamily = NunitoExtraBold
                )
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Wraps Google sign-in in a clickable card. It launches the client's sign-in intent and turns the
 * activity result into exactly one callback, or none when the result is not OK.
 */
@Composable
fun GoogleSignInButton(
    clientId: String,
    onSignInSuccess: (GoogleSignInAccount) -> Unit,
    onSignInFailed: (Exception) -> Unit
) {
    val context = LocalContext.current
    // remember has no keys, so the client is built once per composition of this button. A clientId
    // that changes later is not picked up, and the write to dataStore inside
    // createGoogleSignInClient also happens only once.
    val googleSignInClient = remember { createGoogleSignInClient(context, clientId) }

    // Only a RESULT_OK result with non-null data reaches either callback; a cancelled sign-in or
    // any other result code invokes neither.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult(), onResult = {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            if (data != null) {
                // Parses the returned intent into a Task holding the signed-in account or its
                // error.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                try {
                    // getResult rethrows the task's failure as ApiException; the catch below takes
                    // any Exception and forwards it to onSignInFailed.
                    val account = task.getResult(ApiException::class.java)

                    // A null account is treated as failure, with a new Exception carrying a fixed
                    // message.
                    account?.let {
                        onSignInSuccess(it)
                    } ?: onSignInFailed(Exception("Google connexion failed"))
                } catch (e: Exception) {
                    onSignInFailed(e)
                }
            }
        }
    }
    )

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A fixed 40 by 40 dp card, so a long login_google string may be clipped or wrap inside
        // it.
        Card(
            shape = RoundedCornerShape(8.dp),
            backgroundColor = White,
            elevation = 4.dp,
            modifier = Modifier
                .height(40.dp)
                .width(40.dp)
                .clickable { launcher.launch(googleSignInClient.signInIntent) }
        ) {
            Text(
                modifier = Modifier
                    .padding(8.dp),
                textAlign = TextAlign.Center,
                text = stringResource(R.string.login_google)
            )
        }
    }
}

/**
 * requestIdToken makes the returned account carry an ID token for the given web client id;
 * register later sends it as socialToken. requestId and requestEmail fill account.id and
 * account.email.
 */
private fun createGoogleSignInClient(context: Context, webClientId: String): GoogleSignInClient {
    val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(webClientId)
        .requestId()
        .requestEmail()
        .build()
    // Stores one client on dataStore and returns a second one built from the same options; the
    // button launches the returned one.
    dataStore.googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions)
    return GoogleSignIn.getClient(context, googleSignInOptions)
}

fun loginWithClassic(
    navController: NavHostController,
    context: Context,
    email: String,
    password: String
) {
    // Both values must be non-empty; nothing is trimmed, so whitespace-only input passes this
    // check.
    if (email.isNotEmpty() && password.isNotEmpty()) {
        // matches() tests the whole string, so an address with a leading or trailing space is
        // rejected as badly formatted.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(context, context.getString(R.string.error_email_format), Toast.LENGTH_SHORT).show()
        } else {
            // Classic sign-in sends no user identifier or social token and uses the service value
            // "classic".
            login(
                navController = navController,
                context = context,
                email = email,
                password = password,
                userIdentifier = null,
                socialToken = null,
                service = "classic")
        }
    } else {
        Toast.makeText(context, context.getString(R.string.error_empty_identifiers), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Sends a LoginRequest to the relative path "login/" through dataStore.api. All later effects
 * happen in the enqueue callbacks, so this function returns before the reply arrives.
 */
fun login(
    navController: NavHostController,
    context: Context,
    email: String?,
    password: String?,
    userIdentifier: String?,
    socialToken: String?,
    service: String) {

    dataStore.api.login(
        url = "login/",
        request = LoginRequest(
            email = email,
            password = password,
            userIdentifier = userIdentifier,
            socialToken = socialToken,
            service = service
        )
    ).enqueue(object : APIDelegate<UserResponse> {
        // Stores the session token and current user first, so they are set before the coroutine
        // starts and before navigation.
        override fun onSuccess(result: UserResponse) {
            API.sessionToken = result.sessionToken
            dataStore.currentUser = result.data

            // Started on GlobalScope with the Default dispatcher, so it is not tied to this screen
            // and is not awaited; navigation below goes ahead without waiting for it.
            GlobalScope.launch(Dispatchers.Default) {
                loginOnSuccessCoroutine(
                    service = service,
                    email = email,
                    password = password,
                    userIdentifier = userIdentifier,
                    socialToken = socialToken
                )
            }

            // Falls back to an empty string when there is no current user or it has no memberId.
            dataStore.setContactToEmarsys(context, dataStore.currentUser?.memberId ?: "")
            // Rebuilt from the root URL on every login, so any URL kept from an earlier session is
            // replaced.
            dataStore.currentURL = AppConfig.appPreprodRootUrl
            // Example: a root of "R" and a redirectURL of "cart" give "Rcart". The strings are
            // joined with no separator added, and redirectURL is then cleared so it is used only
            // once.
            if (dataStore.redirectURL.isNotEmpty()) {
                dataStore.currentURL += dataStore.redirectURL
                dataStore.redirectURL = ""
            }
            // Set after currentURL is final, so whatever reads the flag sees the complete URL.
            dataStore.shouldReloadWeb = true

            // Clears the back stack in the same way as the skip button, so back from Root does not
            // return to the login screen.
            navController.navigate(Screen.Root.route) {
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }

        // Shows the exception message, or a blank toast when it has none, then calls
        // dataStore.logout(). This also happens for a failed Google login that started in
        // register.
        override fun onError(exception: APIException) {
            Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
            dataStore.logout()
        }
    })
}

/**
 * Decides between signing in and registering. It checks the email with "checkEmail/", then either
 * calls login with the same arguments or opens the registration route carrying them.
 */
fun register(
    navController: NavHostController,
    context: Context,
    email: String?,
    password: String?,
    userIdentifier: String?,
    socialToken: String?,
    service: String
) {
    dataStore.api.checkEmail(
        url = "checkEmail/",
        request = EmailRequest(
            email = email
        )
    ).enqueue(object: APIDelegate<CheckResponse> {
        override fun onSuccess(result: CheckResponse) {
            // The comparison with true treats a null data or null result the same as false, so
            // those cases go to registration.
            if (result.data?.result == true) {
                login(
                    navController = navController,
                    context = context,
                    email = email,
                    password = password,
                    userIdentifier = userIdentifier,
                    socialToken = socialToken,
                    service = service
                )
            } else {
                navController.navigate(Screen.Register.route + "?email=" + email + "&userIdentifier=" + userIdentifier + "&socialToken=" + socialToken + "&service=" + service) {
                    // Without inclusive, every entry above the graph's start destination is
                    // popped, but the start destination itself stays.
                    popUpTo(navController.graph.id)
                }
            }
        }
        // Shows the message only; unlike login's error path, it does not call dataStore.logout().
        override fun onError(exception: APIException) {
            Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
        }

    })
}
