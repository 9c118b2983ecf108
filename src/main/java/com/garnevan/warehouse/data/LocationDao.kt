/*
 * Queues location logs: insert adds rows, getUnsyncedLogs reads those still unsent, markAsSynced
 * flags the given ids, and clearSynced deletes only flagged rows.
 */
package com.garnevan.warehouse.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationDao {
    @Insert
    suspend fun insert(log: LocationLog)

    @Query("SELECT * FROM location_logs WHERE isSynced = 0")
    suspend fun getUnsyncedLogs(): List<LocationLog>

    @Query("UPDATE location_logs SET isSynced = 1 WHERE id IN (:ids)")
    suspend fun markAsSynced(ids: List<Int>)

    @Query("SELECT * FROM location_logs")
    suspend fun getAllLogs(): List<LocationLog>

    /**
     * Rows with isSynced 0 stay, so points not yet marked are kept.
     */
    @Query("DELETE FROM location_logs WHERE isSynced = 1")
    suspend fun clearSynced()
}
