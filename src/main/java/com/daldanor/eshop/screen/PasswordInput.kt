/*
 * Copies each new text-field value into the shared password state, replacing the old one.
 */
package com.daldanor.eshop.screen

object PasswordInput : (String) -> Unit {
    override fun invoke(input: String) {
        password.value = input
    }
}
