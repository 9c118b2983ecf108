/*
 * Room row for one route in table routes; isSynced defaults to true, so rows built without naming
 * it are stored as synced.
 */
package com.garnevan.warehouse.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "routes")
data class LocalRoute(
    @PrimaryKey val id: Int,
    val code: String,
    val description: String?,
    val pallets: Int?,
    val packages: Int?,
    val location: String?,
    val confirmed: Int?,
    val status: String?,
    val isSynced: Boolean = true
)
