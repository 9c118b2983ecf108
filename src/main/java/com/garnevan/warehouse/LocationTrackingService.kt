/*
 * Runs as a foreground service with one ongoing low-importance notification and asks for GPS fixes
 * at least 10 seconds and 10 metres apart. Each fix becomes a LocationLog, inserted through
 * locationDao on an IO coroutine. A start posts the notification before location updates are
 * requested. A stop intent removes the notification and ends the service, and onDestroy then
 * unregisters the listener.
 */
package com.garnevan.warehouse

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.garnevan.warehouse.data.AppDatabase
import com.garnevan.warehouse.data.LocationLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Started by DriverActivity with ACTION_START after a successful sync and ended with ACTION_STOP.
 * Each location fix is stored as a LocationLog.
 */
class LocationTrackingService : Service(), LocationListener {

    companion object {
        private const val CHANNEL_ID = "location_tracking"
        private const val NOTIFICATION_ID = 1
    }

    /**
     * Fetched on first use, which is onStartCommand or, if that never ran, onDestroy.
     */
    private val locationManager by lazy { getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other intent starts or refreshes tracking, including the null intent of a sticky
        // restart.
        if (intent?.action == "ACTION_STOP") {
            // onDestroy, which follows stopSelf, removes the location updates.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Sledenje lokaciji", NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Sledenje lokaciji")
            .setContentText("Lokacija vozila se beleži")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .build()
        // The fixed NOTIFICATION_ID makes repeated starts replace the same notification.
        startForeground(NOTIFICATION_ID, notification)

        try {
            // Requesting again with this same listener replaces the earlier request rather than
            // adding a second one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 10f, this)
        } catch (e: SecurityException) {
            // Location permission not granted: the service stays up without fixes.
            e.printStackTrace()
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        val log = LocationLog(
            timestamp = location.time,
            latitude = location.latitude,
            longitude = location.longitude,
            speed = location.speed
        )
        // Each fix launches its own coroutine that is not tied to the service, so onDestroy does
        // not cancel an insert already started.
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.getDatabase(this@LocationTrackingService).locationDao().insert(log)
        }
    }

    override fun onDestroy() {
        locationManager.removeUpdates(this)
        super.onDestroy()
    }
}
