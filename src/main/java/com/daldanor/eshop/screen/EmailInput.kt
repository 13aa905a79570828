/*
 * Copies each new text-field value into the shared email state, replacing the old one.
 */
package com.daldanor.eshop.screen

object EmailInput : (String) -> Unit {
    override fun invoke(input: String) {
        email.value = input
    }
}
