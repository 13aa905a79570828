/*
 * Change handler that copies each edited value into the shared street state.
 */
package com.daldanor.eshop.screen

internal object RegisterAddressStreetChanged : (String) -> Unit {
    override fun invoke(value: String) {
        street.value = value
    }
}
