/*
 * Moves route and stop data between the MySQL server reached through MySqlClient and the local
 * database. syncDown fetches a user's routes and their stops and stores them locally, skipping
 * stops that still hold unsent local edits. syncUp sends the status of each dirty stop to the
 * server and clears its dirty flag on success. Both run on the IO dispatcher and return false if
 * the connection or any step fails.
 */
package com.garnevan.warehouse.data

import android.content.Context
import com.garnevan.warehouse.MySqlClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncManager(private val context: Context) {

    private val db = AppDatabase.getDatabase(context)

    // DESCARGAR (MySQL -> Móvil)
    suspend fun syncDown(username: String, userId: Int = -1): Boolean = withContext(Dispatchers.IO) {
        // If the connection fails, false is returned before the local database is touched.
        if (!MySqlClient.connect()) return@withContext false

        try {
            // Descargar rutas
            val remoteRoutes = MySqlClient.getDriverRoutes(username, userId)

            // Convertir para guardar en Local
            val localRoutes = remoteRoutes.map { r ->
                LocalRoute(
                    id = r.id, code = r.code, description = r.description,
                    pallets = r.pallets, packages = r.packages, location = r.location,
                    confirmed = r.confirmed, status = r.status, isSynced = true
                )
            }
            // Routes are written before any stops are fetched, so a later failure leaves the new
            // routes saved without their stops.
            db.routeDao().insertAll(localRoutes)

            // Descargar Paradas
            val allLocalStops = mutableListOf<LocalStop>()
            for (routeDto in remoteRoutes) {
                val stops = MySqlClient.getRouteStops(routeDto.id)
                val localStops = stops.map { s ->
                    LocalStop(s.id, s.route_id, s.client_name, s.address, s.sequence, s.status, s.latitude, s.longitude, isDirty = false)
                }
                allLocalStops.addAll(localStops)
            }
            // Downloaded stops whose id matches a dirty local stop are dropped, so server data
            // never overwrites edits not yet uploaded; if stop 7 is dirty, the downloaded stop 7
            // is skipped and the rest are inserted.
            val dirtyIds = db.stopDao().getDirtyStops().map { it.id }
            db.stopDao().insertAll(allLocalStops.filter { it.id !in dirtyIds })

            return@withContext true
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext false
        }
    }

    // SUBIR (Móvil -> MySQL)
    suspend fun syncUp(): Boolean = withContext(Dispatchers.IO) {
        if (!MySqlClient.connect()) return@withContext false

        try {
            val pendingStops = db.stopDao().getDirtyStops()

            // Having no pending stops counts as a successful sync.
            if (pendingStops.isEmpty()) return@withContext true

            for (stop in pendingStops) {
                val success = MySqlClient.updateStopStatus(stop.id, stop.status)
                if (success) {
                    // Clearing the flag lets the next syncDown replace this stop again.
                    db.stopDao().update(stop.copy(isDirty = false))
                } else {
                    // Stops at the first rejected update; stops already sent stay clean, and the
                    // rest stay dirty for the next call.
                    return@withContext false
                }
            }
            return@withContext true
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext false
        }
    }
}
