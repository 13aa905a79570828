/*
 * Two-state marker for back-press handling, either Idle or InitialTouch, both stateless
 * singletons.
 */
package com.daldanor.eshop.screen

sealed class BackPress {
    object Idle : BackPress()
    object InitialTouch : BackPress()
}
