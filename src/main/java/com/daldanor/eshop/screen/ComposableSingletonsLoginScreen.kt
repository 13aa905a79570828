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
 * Uses the same pattern as ComposableSingletonsForgotScreen. Its lambda1 to lambda3 repeat the
 * ones there, so copy any style change to both files to keep them alike.
 */
object ComposableSingletonsLoginScreen {

internal val lambda1 : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

internal val lambda2 : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_email),
    color = ZooLightGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

internal val lambda3 : @Composable () -> Unit =  { Icon(
    Icons.Outlined.Person,
    "Person Icon"
) }

internal val lambda4 : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_password),
    color = ZooGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold,
) }

/**
 * Pairs with lambda4 as lambda2 pairs with lambda1: same text and font, ZooLightGray instead of
 * ZooGray.
 */
internal val lambda5 : @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.login_password),
    color = ZooLightGray,
    fontSize = getNonScaledSp(15),
    textAlign = TextAlign.Start,
    fontFamily = NunitoSemiBold
) }

/**
 * The second argument is the content description that accessibility services read for the icon.
 */
internal val lambda6 : @Composable () -> Unit = { Icon(
    Icons.Outlined.Lock,
    "Lock Icon",
) }

}
