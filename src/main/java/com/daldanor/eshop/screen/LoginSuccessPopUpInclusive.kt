/*
 * Makes popUpTo also remove the target destination itself from the back stack.
 */
package com.daldanor.eshop.screen

import androidx.navigation.PopUpToBuilder

internal object LoginSuccessPopUpInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
