/*
 * Room row for one recorded position; id 0 lets Room assign the key on insert, and isSynced stays
 * false until markAsSynced.
 */
package com.garnevan.warehouse.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "location_logs")
data class LocationLog(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val speed: Float,
    val isSynced: Boolean = false
)
