/*
 * Reads and writes cached routes; insertAll replaces the whole stored row whose id matches,
 * isSynced included.
 */
package com.garnevan.warehouse.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface RouteDao {
    /**
     * Highest id first.
     */
    @Query("SELECT * FROM routes ORDER BY id DESC")
    suspend fun getAllRoutes(): List<LocalRoute>

    @Query("SELECT * FROM routes WHERE id = :routeId")
    suspend fun getRouteById(routeId: Int): LocalRoute?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(routes: List<LocalRoute>)

    @Update
    suspend fun update(route: LocalRoute)

    /**
     * Changes only confirmed and leaves the other columns; an unknown routeId updates no row.
     */
    @Query("UPDATE routes SET confirmed = :confirmed WHERE id = :routeId")
    suspend fun updateConfirmed(routeId: Int, confirmed: Int)

    @Query("DELETE FROM routes")
    suspend fun clearAll()
}
