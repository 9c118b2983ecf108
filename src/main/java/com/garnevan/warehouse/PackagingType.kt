/*
 * Holds one packaging type as built by MySqlClient.getPackagingTypes.
 */
package com.garnevan.warehouse

data class PackagingType(
    val id: Int, 
    val name: String, 
    val active: Int
)
