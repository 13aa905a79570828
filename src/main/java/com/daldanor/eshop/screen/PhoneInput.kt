/*
 * Copies each new text-field value into the shared phone state, replacing the old one.
 */
package com.daldanor.eshop.screen

object PhoneInput : (String) -> Unit {
    override fun invoke(input: String) {
        phone.value = input
    }
}
