/*
 * Callback that closes the country dropdown by setting countryExpanded to false.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

internal class RegisterAddressCloseCountry(private val countryExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { countryExpanded.value = false }
}
