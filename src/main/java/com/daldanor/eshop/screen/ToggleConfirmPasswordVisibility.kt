/*
 * Click handler that inverts the confirm-password visibility flag, so two calls restore its first
 * value.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

class ToggleConfirmPasswordVisibility(private val showConfirmPassword: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showConfirmPassword.value = !showConfirmPassword.value
    }
}
