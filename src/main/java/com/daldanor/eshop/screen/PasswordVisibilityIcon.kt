package com.daldanor.eshop.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PasswordVisibilityIcon(
    private val showPasswordState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (showPasswordState.value) Icons.Outlined.VisibilityOff
            else Icons.Outlined.Visibility,
            contentDescription = "Show Password".takeIf { showPasswordState.value }
                ?: "Hide Password"
        )
    }
}
