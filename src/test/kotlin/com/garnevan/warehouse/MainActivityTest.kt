/*
 * Tests the scanner screen. scan closes any open form, sends a scanner broadcast carrying the
 * code, and returns the route title once it starts with "Ruta". Found routes show the form with
 * their stored location, and saving an edited location updates the server row and hides the form.
 * An unknown code shows a not-found title with the form hidden.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private fun scan(activity: MainActivity, data: String): String {
        activity.findViewById<Button>(R.id.btn_cancel).performClick()
        activity.sendBroadcast(Intent("com.symbol.datawedge.api.ACTION").putExtra("com.symbol.datawedge.data_string", data))
        val title = activity.findViewById<TextView>(R.id.tv_route_title)
        // Both the found title and "Ruta ni najdena: …" start with "Ruta", so one wait serves both
        // outcomes.
        waitFor { title.text.startsWith("Ruta") }
        return title.text.toString()
    }

    @Test
    fun scannedRouteGetsItsLocation() {
        prefs.edit().putString("username", "skener").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val form = activity.findViewById<View>(R.id.form_layout)
        val location = activity.findViewById<EditText>(R.id.et_location)

        assertEquals("Ruta: R-101", scan(activity, "R-101"))
        assertEquals(View.VISIBLE, form.visibility)
        assertEquals("A1", location.text.toString())
        location.setText("Z9")
        activity.findViewById<Button>(R.id.btn_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Uspešno shranjeno" }
        // The saved location reaches the server row of route 101.
        assertEquals("Z9", row("routes", 101)["location"].asString)
        assertEquals(View.GONE, form.visibility)

        // The bare number 103 resolves to route R-103, and its location C3 is loaded.
        assertEquals("Ruta: R-103", scan(activity, "103"))
        assertEquals("C3", location.text.toString())

        assertEquals("Ruta ni najdena: X-9", scan(activity, "X-9"))
        assertEquals(View.GONE, form.visibility)

        activity.findViewById<Button>(R.id.btn_logout).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
