/*
 * Copies each new text-field value into the shared firstname state, replacing the old one.
 */
package com.daldanor.eshop.screen

object FirstnameInput : (String) -> Unit {
    override fun invoke(input: String) {
        firstname.value = input
    }
}
