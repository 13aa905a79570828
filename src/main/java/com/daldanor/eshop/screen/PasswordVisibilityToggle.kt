/*
 * A no-argument callback that inverts the shared show-password flag each time it is invoked.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

private class PasswordVisibilityToggle(
    private val showPasswordState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPasswordState.value = !showPasswordState.value
    }
}
