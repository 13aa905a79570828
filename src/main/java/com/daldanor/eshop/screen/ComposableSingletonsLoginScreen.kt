package com.daldanor.eshop.screen

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldanor.eshop.R
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooLightGray

/**
 * Uses the same pattern as ComposableSingletonsForgotScreen. Its emailLabel, emailPlaceholder and
 * personIcon repeat the ones there, so copy any style change to both files to keep them alike.
 */
object ComposableSingletonsLoginScreen {

internal val emailLabel : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

internal val emailPlaceholder : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooLightGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

internal val personIcon : @Composable () -> Unit =  { Icon(
    Icons.Outlined.Person,
    "Person Icon"
) }

internal val passwordLabel : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_password),
    color = ZooGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

/**
 * Pairs with passwordLabel as emailPlaceholder pairs with emailLabel: same text and font,
 * ZooLightGray instead of ZooGray.
 */
internal val passwordPlaceholder : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_password),
    color = ZooLightGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold
) }

/**
 * The second argument is the content description that accessibility services read for the icon.
 */
internal val lockIcon : @Composable () -> Unit = { Icon(
    Icons.Outlined.Lock,
    "Lock Icon",
) }

}
