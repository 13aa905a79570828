/*
 * Dismiss callback for the gender menu that clears the expanded flag, closing the menu.
 */
package com.daldanor.eshop.screen

import androidx.compose.runtime.MutableState

class GenderMenuDismiss(private val genderExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        genderExpanded.value = false
    }
}
