/*
 * Draws the eye icon for the confirm-password field from the shared visibility flag, so the icon
 * recomposes whenever that flag flips.
 */
package com.daldanor.eshop.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ConfirmPasswordVisibilityIcon(showConfirmPassword: MutableState<Boolean>) {
    Icon(
        imageVector = if (showConfirmPassword.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        contentDescription = if (showConfirmPassword.value) "Hide Password" else "Show Password"
    )
}
