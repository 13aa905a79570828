/*
 * Pairs two Int values, name and code, with data-class equality and copy.
 */
package com.daldanor.eshop.screen

data class Gender(
    val name: Int,
    val code: Int,
) {
}
