/*
 * Room row for one stop, linked to its route by routeId and ordered by sequence; isDirty starts
 * false until StopDao.updateStatus sets it.
 */
package com.garnevan.warehouse.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stops")
data class LocalStop(
    @PrimaryKey val id: Int,
    val routeId: Int,
    val clientName: String,
    val address: String,
    val sequence: Int,
    val status: String,
    val latitude: Double?,
    val longitude: Double?,
    val isDirty: Boolean = false
)
