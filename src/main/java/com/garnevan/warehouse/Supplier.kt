/*
 * A supplier's id and name, as listed in the entry screen's spinner.
 */
package com.garnevan.warehouse

data class Supplier(
    val id: Int,
    val name: String
)
