/*
 * Holds a voucher code, its user and a list of product strings.
 */
package de.brarifen.android.base.model

data class Voucher(
    val code: String,
    val user: String,
    val products: List<String>
)
