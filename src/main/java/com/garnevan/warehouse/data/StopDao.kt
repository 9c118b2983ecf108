/*
 * Reads and writes cached stops; updateStatus marks the row dirty so that getDirtyStops can find
 * it later.
 */
package com.garnevan.warehouse.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StopDao {
    @Query("SELECT * FROM stops WHERE routeId = :routeId ORDER BY sequence ASC")
    suspend fun getRouteStops(routeId: Int): List<LocalStop>

    /**
     * REPLACE overwrites the whole matching row, so inserting a stop with isDirty false also
     * clears a pending status change.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(stops: List<LocalStop>)

    /**
     * Writes every column, so passing a copy with isDirty false clears the flag.
     */
    @Update
    suspend fun update(stop: LocalStop)

    @Query("SELECT * FROM stops WHERE isDirty = 1")
    suspend fun getDirtyStops(): List<LocalStop>

    @Query("UPDATE stops SET status = :status, isDirty = 1 WHERE id = :stopId")
    suspend fun updateStatus(stopId: Int, status: String)

    /**
     * Deletes the stops of every route, dirty ones included.
     */
    @Query("DELETE FROM stops")
    suspend fun clearAll()
}
