/*
 * Text-change callback that discards every input it receives and changes no state.
 */
package com.daldanor.eshop.screen

object NoOpStringInput : (String) -> Unit {
    override fun invoke(input: String) {
        // No Op
    }
}
