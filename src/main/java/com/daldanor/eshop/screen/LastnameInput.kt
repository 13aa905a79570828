/*
 * Copies each new text-field value into the shared lastname state, replacing the old one.
 */
package com.daldanor.eshop.screen

object LastnameInput : (String) -> Unit {
    override fun invoke(input: String) {
        lastname.value = input
    }
}
