/*
 * Callback that closes the city dropdown by setting cityExpanded to false.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

internal class RegisterAddressCloseCity(private val cityExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { cityExpanded.value = false }
}
