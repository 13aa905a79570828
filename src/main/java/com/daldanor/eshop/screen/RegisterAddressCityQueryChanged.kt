/*
 * City search handler that ignores the typed query and does nothing.
 */
package com.daldanor.eshop.screen

internal object RegisterAddressCityQueryChanged : (String) -> Unit {
    override fun invoke(query: String) = Unit
}
