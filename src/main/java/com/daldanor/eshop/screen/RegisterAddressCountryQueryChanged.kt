package com.daldanor.eshop.screen

/**
 * Accepts and discards the query; it updates no state at all.
 */
private object RegisterAddressCountryQueryChanged : (String) -> Unit {
    override fun invoke(query: String) = Unit
}
