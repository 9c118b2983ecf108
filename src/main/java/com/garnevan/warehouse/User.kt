/*
 * Holds one user's account fields, with role and active flags stored as integers.
 */
package com.garnevan.warehouse

data class User(
    val id: Int,
    val username: String,
    val password: String,
    val is_admin: Int,
    val is_warehouse: Int,
    val is_driver: Int,
    val active: Int
)
