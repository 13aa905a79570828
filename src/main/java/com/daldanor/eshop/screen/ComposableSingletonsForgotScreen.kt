/*
 * Holds ready-made composable lambdas for the forgot-password form: the email field's label and
 * placeholder, a person icon and the send button's text. Each is stored once as a val in the
 * object, so it is the same instance every time it is read.
 */
package com.daldanor.eshop.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldanor.eshop.R
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooLightGray

object ComposableSingletonsForgotScreen {

/**
 * The text comes from R.string.login_email through stringResource, so it is resolved during
 * composition for the current locale.
 */
internal val emailLabel : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

/**
 * Matches emailLabel except for ZooLightGray; edit both together so they stay alike.
 */
internal val emailPlaceholder : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooLightGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

/**
 * The second argument is the icon's content description. Unlike the texts, it is a literal rather
 * than a string resource.
 */
internal val personIcon : @Composable () -> Unit =  { Icon(
    Icons.Outlined.Person,
    "Person Icon"
) }

/**
 * The RowScope receiver lets this be passed where row content is expected, such as the content
 * slot of a Material Button.
 */
internal val sendButtonText : @Composable RowScope.() -> Unit = { Text(
    text = stringResource(id = R.string.btn_send),
    color = White,
    fontSize = getNonScaledSp(15),
    fontFamily = NunitoExtraBold
) }

}
