/*
 * Compose screen for requesting a password reset by email. The address is held in remembered local
 * state and handed unvalidated to sendPassword when the button is tapped. sendPassword checks the
 * address, shows a toast if it fails, and otherwise posts the request asynchronously. On a
 * reported success the callback sets the file-level openDialogCustom flag, which makes
 * ForgotScreen recompose and show a confirmation dialog whose confirm action clears the flag and
 * navigates back.
 */
package com.daldanor.eshop.screen

import android.content.Context
import android.util.Patterns
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.daldanor.eshop.R
import com.daldanor.eshop.api.APIDelegate
import com.daldanor.eshop.api.APIException
import com.daldanor.eshop.api.EmailRequest
import com.daldanor.eshop.api.SuccessResponse
import com.daldanor.eshop.api.enqueue
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.Background
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooBlue
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooOrange
import com.daldanor.eshop.utils.CustomDialog

/**
 * File-level state rather than remembered state, so the network callback in sendPassword can set
 * it without a reference to the composable. It outlives any single composition and stays true
 * until the dialog's confirm handler resets it.
 */
var openDialogCustom = mutableStateOf(false)

@Composable
fun ForgotScreen(navController: NavHostController) {

    // The controller can be null, which is why the button calls hide() through a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    // Captured here because sendPassword runs outside composition and needs a Context for toasts
    // and string lookups.
    val context = LocalContext.current

    // Plain remember keeps the typed text across recompositions but not across activity
    // recreation.
    val email = remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ){
        // verticalScroll lets the column scroll when its content is taller than the available
        // height.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(R.mipmap.logo_full),
                contentDescription = "Logo",
                modifier = Modifier
                    .padding( top = 40.dp, bottom = 40.dp)
                    .height(80.dp)
                    .align(Alignment.CenterHorizontally),
                contentScale = ContentScale.FillHeight
            )

            Text(
                text = stringResource(id = R.string.login_forgot),
                color = ZooGray,
                fontSize = getNonScaledSp(24),
                fontFamily = OmnesBold,
                textAlign = TextAlign.Start
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The email keyboard type only changes the soft keyboard layout. It does not validate
            // input, so any text reaches sendPassword.
            TextField(
                value = email.value,
                onValueChange = {
                    email.value = it
                },
                modifier = Modifier
                    .fillMaxWidth(),
                label = {
                    Text(text = "Email")
                },
                placeholder = {
                    Text(text = "Email")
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

            Spacer(modifier = Modifier.height(32.dp))

            // The button stays enabled while a request is in flight, so each tap that passes
            // validation enqueues another request.
            Button(
                onClick = {
                    keyboard?.hide()
                    sendPassword(context, email.value)
                },
                modifier = Modifier
                    .width(280.dp)
                    .height(48.dp)
                    .align(Alignment.CenterHorizontally), shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ZooOrange,
                    contentColor = White // 白色のテキスト色
                ),
            ) {
                ComposableSingletonsForgotScreen.sendButtonText(this)
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = stringResource(id = R.string.btn_back),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Returns to the destination that opened this screen. The typed email is
                        // dropped with this composition.
                        navController.popBackStack()
                    },
                color = ZooGray,
                fontSize = getNonScaledSp(15),
                fontFamily = NunitoExtraBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }

    // Reading openDialogCustom.value during composition subscribes this screen to the flag, so the
    // async success callback triggers the dialog through recomposition.
    if (openDialogCustom.value) {
        CustomDialog(
            stringResource(id = R.string.login_forgot),
            stringResource(id = R.string.forgot_message_ok),
            stringResource(id = R.string.btn_login),
            "",
            openDialogCustom,
            onConfirmClick = {
                openDialogCustom.value = false
                navController.popBackStack()
            }
        )
    }
}

fun sendPassword(context: Context, email: String) {
    if (email.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.error_empty_email), Toast.LENGTH_SHORT).show()
        return
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        Toast.makeText(context, context.getString(R.string.error_email_format), Toast.LENGTH_SHORT).show()
        return
    }

    // enqueue returns at once, and the result arrives later through one of the delegate's two
    // callbacks.
    dataStore.api.forgotPassword("forgottenPassword/", EmailRequest(email)).enqueue(object : APIDelegate<SuccessResponse> {
        override fun onSuccess(result: SuccessResponse) {
            // Only a success value of exactly 1 opens the dialog. Null data or any other value
            // ends the flow with no message to the user.
            if (result.data?.success == 1) {
                openDialogCustom.value = true
            }
        }
        // Every APIException maps to the same generic server-error toast, whatever its cause.
        override fun onError(exception: APIException) {
            Toast.makeText(context, context.getString(R.string.error_api_server), Toast.LENGTH_SHORT).show()
        }
    })

}
