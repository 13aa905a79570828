/*
 * Draws the eye icon for a password field from a shared MutableState flag, which
 * PasswordVisibilityToggle can flip.
 */
package com.daldanor.eshop.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * While the password is shown, the crossed-out eye appears. The icon follows the flag on every
 * recomposition.
 */
@Composable
fun PasswordVisibilityIcon(showPassword: MutableState<Boolean>) {
    // Reading showPassword.value here subscribes the composable to the flag, so a change redraws
    // the icon and updates the screen-reader description.
    Icon(
        imageVector = if (showPassword.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        contentDescription = if (showPassword.value) "Hide Password" else "Show Password"
    )
}
