/*
 * Runs LocationTrackingService in Robolectric and checks that it goes to the foreground on
 * ACTION_START. Fixes fed through the shadow LocationManager are stored by the location DAO. After
 * ACTION_STOP and destroy, a further fix adds no row.
 */
package com.garnevan.warehouse

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.garnevan.warehouse.data.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LocationTrackingServiceTest : AppTest() {

    /**
     * Each fix differs only in latitude, so the stored row shows which fix was logged.
     */
    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 14.5
        speed = 12f
        time = 1_000L
    }

    @Test
    fun fixesAreLoggedUntilStopped() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildService(LocationTrackingService::class.java, Intent("ACTION_START")).create().startCommand(0, 1)
        val service = controller.get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val logs = AppDatabase.getDatabase(app).locationDao()
        locations.simulateLocation(fix(46.05))
        waitFor { runBlocking { logs.getAllLogs() }.size == 1 }
        val log = runBlocking { logs.getAllLogs() }.single()
        assertEquals(46.05, log.latitude, 0.0)
        assertEquals(12f, log.speed, 0f)

        // Stopping goes through onStartCommand with ACTION_STOP, as a second start command with id
        // 2.
        service.onStartCommand(Intent("ACTION_STOP"), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        locations.simulateLocation(fix(46.06))
        // There is no condition to wait on when checking that nothing is written, so the test
        // sleeps and runs the looper to let any late write land before counting.
        Thread.sleep(300)
        waitFor()
        assertEquals(1, runBlocking { logs.getAllLogs() }.size)
    }
}
