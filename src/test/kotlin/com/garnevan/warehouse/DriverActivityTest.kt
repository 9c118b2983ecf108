/*
 * Drives the driver screen in Robolectric against the API data that AppTest serves. startDriver
 * stores user 1 and grants fine location before building DriverActivity, then waits for its first
 * sync. The tests check several results of that sync and the screen's actions: routes and stops
 * stored in the database, tracking started and stopped, route confirmation recorded both on the
 * server and locally, and stop delivery with navigation intents and a later sync. The last test
 * calls SyncManager directly to show that one rejected stop halts syncUp while syncDown keeps the
 * pending changes.
 */
package com.garnevan.warehouse

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garnevan.warehouse.data.AppDatabase
import com.garnevan.warehouse.data.LocalStop
import com.garnevan.warehouse.data.SyncManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DriverActivityTest : AppTest() {

    /**
     * Each access calls getDatabase again; AppTest clears the singleton before every test, so this
     * is the test's own empty database.
     */
    private val db get() = AppDatabase.getDatabase(app)

    /** A driver's screen after its first sync: route 102 (to confirm) on top, route 101 (loaded) below. */
    private fun startDriver(): DriverActivity {
        prefs.edit().putString("username", "voznik").putInt("user_id", 1).commit()
        // Permission is granted before setup, since the activity is expected to start
        // LocationTrackingService during its first sync.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(DriverActivity::class.java).setup().get()
        // An enabled sync button marks the end of a sync (the delivery test waits on it the same
        // way); two cards mean both routes are drawn.
        waitFor { activity.binding.btnSync.isEnabled && activity.binding.routesContainer.childCount == 2 }
        return activity
    }

    private fun DriverActivity.card(index: Int) = binding.routesContainer.getChildAt(index)

    private fun clickYes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun syncStoresTheDriversRoutesAndTracksUntilLogout() {
        val activity = startDriver()
        assertEquals(listOf(102, 101), runBlocking { db.routeDao().getAllRoutes() }.map { it.id })
        val stops = runBlocking { db.stopDao().getRouteStops(101) }
        // The order 1002, 1001, 1003 is the DAO's order, not id order; the route screen's cards
        // follow it.
        assertEquals(listOf(1002, 1001, 1003), stops.map { it.id })
        assertFalse(stops.any { it.isDirty })
        assertEquals("Ruta: R-102", activity.card(0).findViewById<TextView>(R.id.tv_route_code).text.toString())
        assertEquals("ČAKA POTRDITEV", activity.card(0).findViewById<TextView>(R.id.tv_status).text.toString())
        // nextStartedService takes services off a queue, so the later call at logout sees the
        // service started after this one, the stop.
        val service = shadowOf(app as Application).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, service.component?.className)
        assertEquals("ACTION_START", service.action)

        activity.binding.footer.btnLogout.performClick()
        assertEquals("ACTION_STOP", shadowOf(app as Application).nextStartedService.action)
        assertFalse(prefs.contains("user_id"))
    }

    @Test
    fun confirmingLoadingMarksTheRoute() {
        val activity = startDriver()
        activity.card(0).findViewById<Button>(R.id.btn_confirm).performClick()
        // Confirming only asks; the change happens once the dialog's positive button is pressed.
        clickYes()
        // Cards are rebuilt after confirming, so card(0) is looked up again on each check rather
        // than held.
        waitFor { activity.binding.routesContainer.childCount == 2 && activity.card(0).findViewById<TextView>(R.id.tv_status).text == "NALOŽENO" }
        assertEquals("POGLEJ RUTO", activity.card(0).findViewById<Button>(R.id.btn_confirm).text.toString())
        // Both the server row and the local copy must show the confirmation.
        assertEquals(1, row("routes", 102)["confirmed"].asInt)
        assertEquals(1, runBlocking { db.routeDao().getRouteById(102) }!!.confirmed)
    }

    @Test
    fun drivingARouteDeliversItsStops() {
        val activity = startDriver()
        // Route 101 is already loaded, so its card's button opens the route instead of asking for
        // confirmation.
        activity.card(1).findViewById<Button>(R.id.btn_confirm).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RouteExecutionActivity::class.java.name, intent.component?.className)

        // Building from the captured intent keeps whatever extras DriverActivity put on it.
        val route = Robolectric.buildActivity(RouteExecutionActivity::class.java, intent).setup().get()
        val stops = route.binding.stopsContainer
        waitFor { stops.childCount == 3 }
        val names = (0 until 3).map { stops.getChildAt(it).findViewById<TextView>(R.id.tv_client_name).text.toString() }
        assertEquals(listOf("Pekarna Center", "Trgovina Bežigrad", "Market Vič"), names)

        stops.getChildAt(0).findViewById<Button>(R.id.btn_navigate).performClick()
        val navigation = shadowOf(route).nextStartedActivity
        // The first try targets the Maps app directly, with a navigation URI whose address is
        // percent-encoded.
        assertEquals("com.google.android.apps.maps", navigation.`package`)
        assertEquals("google.navigation:q=Slovenska%20cesta%205%2C%20Ljubljana", navigation.dataString)
        // Without the Maps app, a browser gets the address.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=Slovenska%20cesta%205%2C%20Ljubljana")), browser)
        // With activity checking on, an intent that nothing resolves throws
        // ActivityNotFoundException, so the Maps intent fails and only the web address, resolved
        // to the registered browser, is started.
        shadowOf(app as Application).checkActivities(true)
        stops.getChildAt(0).findViewById<Button>(R.id.btn_navigate).performClick()
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=Slovenska%20cesta%205%2C%20Ljubljana", shadowOf(route).nextStartedActivity.dataString)
        // Turned off again so later starts in this test are not checked for a resolver.
        shadowOf(app as Application).checkActivities(false)

        stops.getChildAt(0).findViewById<Button>(R.id.btn_confirm_delivery).performClick()
        clickYes()
        waitFor { stops.childCount == 3 && stops.getChildAt(0).findViewById<TextView>(R.id.tv_status).text == "DOSTAVLJENO" }
        // The first stop in DAO order is card 0 and stop 1002, which the sync below checks on the
        // server.
        val delivered = runBlocking { db.stopDao().getRouteStops(101) }.first()
        assertEquals("delivered", delivered.status)
        // A delivery is stored locally and marked pending until a sync sends it.
        assertTrue(delivered.isDirty)

        activity.binding.btnSync.performClick()
        waitFor { activity.binding.btnSync.isEnabled }
        assertEquals("delivered", row("stops", 1002)["status"].asString)
        // Sent, it is no longer pending, and the server's status comes back down.
        val synced = runBlocking { db.stopDao().getRouteStops(101) }.first()
        assertEquals("delivered", synced.status)
        assertFalse(synced.isDirty)
    }

    /**
     * Calls SyncManager directly with no activity; false from syncUp reports that it did not
     * finish sending.
     */
    @Test
    fun aRejectedStopEndsSyncUp() = runBlocking {
        // Stop 1 is unknown to the server; it goes first, so stop 1001 waits for the next run.
        db.stopDao().insertAll(listOf(
            LocalStop(1, 101, "Neznan", "-", 1, "delivered", null, null, isDirty = true),
            LocalStop(1001, 101, "Trgovina Bežigrad", "-", 2, "delivered", null, null, isDirty = true)
        ))
        assertFalse(SyncManager(app).syncUp())
        // Stop 1001 comes after the rejected stop, so the server never got its status.
        assertFalse(row("stops", 1001).has("status"))
        // The sync that follows keeps the changes that wait.
        assertTrue(SyncManager(app).syncDown("voznik", 1))
        // Both pending stops survive syncDown, so nothing waiting to go up is lost.
        assertEquals(2, db.stopDao().getDirtyStops().size)

        // Stop 1 is written again without isDirty set, so the next syncUp gets past it to stop
        // 1001.
        db.stopDao().insertAll(listOf(LocalStop(1, 101, "Neznan", "-", 1, "delivered", null, null)))
        assertTrue(SyncManager(app).syncUp())
        assertEquals("delivered", row("stops", 1001)["status"].asString)
        assertTrue(db.stopDao().getDirtyStops().isEmpty())
    }
}
