/*
 * Click handler that inverts the shared password visibility flag each time it is called.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

class TogglePasswordVisibility(private val showPassword: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
