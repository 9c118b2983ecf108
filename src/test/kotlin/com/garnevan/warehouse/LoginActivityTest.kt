/*
 * Tests LoginActivity against the API data. login clears the stored user, fills the form and
 * presses the button. screenAfterLogin waits until the activity finishes and returns the class of
 * the screen it started. errorAfterLogin waits until the button is enabled again and the error
 * text is visible, then returns that text. The tests cover role routing, automatic login, refusal
 * messages, the server switch on a long press of the logo, the update check, and the MySqlClient
 * driver lookups.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun login(username: String, password: String): LoginActivity {
        // A stored user_id sends the activity on at once, as storedUserLogsInByItself shows; each
        // successful login stores one, so it is removed before each try.
        prefs.edit().remove("user_id").commit()
        val activity = start()
        activity.binding.etUsername.setText(username)
        activity.binding.etPassword.setText(password)
        activity.binding.btnLogin.performClick()
        return activity
    }

    private fun screenAfterLogin(username: String, password: String): String? {
        val activity = login(username, password)
        waitFor { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity.component?.className
    }

    private fun errorAfterLogin(username: String, password: String): String {
        val activity = login(username, password)
        // The button is disabled while a request runs, so waiting on both ensures the shown error
        // belongs to this attempt.
        waitFor { activity.binding.btnLogin.isEnabled && activity.binding.tvError.visibility == View.VISIBLE }
        return activity.binding.tvError.text.toString()
    }

    @Test
    fun startsWithItsFields() {
        val activity = start()
        assertEquals(View.VISIBLE, activity.binding.etUsername.visibility)
        assertEquals(View.VISIBLE, activity.binding.etPassword.visibility)
        assertEquals("PRIJAVA", activity.binding.btnLogin.text.toString())
    }

    @Test
    fun eachRoleLandsOnItsScreen() {
        assertEquals(DriverActivity::class.java.name, screenAfterLogin("voznik", "voznik123"))
        // A driver login stores the user's id and name for the driver screen.
        assertEquals(1, prefs.getInt("user_id", -1))
        assertEquals("voznik", prefs.getString("username", null))
        assertEquals(WarehouseHomeActivity::class.java.name, screenAfterLogin("skladisce", "skladisce123"))
        assertEquals(WarehouseHomeActivity::class.java.name, screenAfterLogin("admin", "admin123"))
        assertEquals(MainActivity::class.java.name, screenAfterLogin("skener", "skener123"))
    }

    @Test
    fun storedUserLogsInByItself() {
        // With user_id and is_driver stored, the activity finishes during setup and opens the
        // driver screen without any request.
        prefs.edit().putInt("user_id", 1).putInt("is_driver", 1).commit()
        val activity = start()
        assertTrue(activity.isFinishing)
        assertEquals(DriverActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedLoginsSayWhy() {
        assertEquals("Napačno geslo (Hash: \$2y\$)", errorAfterLogin("voznik", "napacno"))
        assertEquals("Uporabnik ni aktiven", errorAfterLogin("neaktiven", "neaktiven123"))
        assertEquals("Uporabnik ne obstaja", errorAfterLogin("nihce", "geslo"))
        // An empty password is caught before any request: a toast is shown and the button stays
        // enabled.
        val activity = login("voznik", "")
        assertEquals("Vnesite uporabniško ime in geslo", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.binding.btnLogin.isEnabled)
    }

    @Test
    fun longPressOnLogoSwitchesServer() {
        // Started against a closed port, then the setting points at the stand-in again: the switch re-reads it.
        prefs.edit().putString("api_url", "http://127.0.0.1:1/api").commit()
        val activity = start()
        prefs.edit().putString("api_url", api.apiUrl()).commit()
        api.data.getAsJsonObject("version").addProperty("versionCode", 2)
        activity.binding.logo.performLongClick()
        // The second item of the server chooser selects the local server and triggers an update
        // check.
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(1)
        assertTrue(prefs.getBoolean("use_local_server", false))
        assertEquals("Okolje: Lokalno", ShadowToast.getTextOfLatestToast())
        // The update check that follows finds the newer version on the stand-in.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // Without the setting, the built-in servers are reached over TLS.
        prefs.edit().remove("api_url").commit()
        MySqlClient.switchEnvironment(app, false)
        // With no api_url setting, the base URL comes from the built-in choice.
        assertTrue(MySqlClient.getBaseUrl().startsWith("https://"))
    }

    @Test
    fun updateCheckOffersOnlyANewerVersion() {
        val activity = start()
        // Lets the check made at start finish; the API's version as first served is not newer, so
        // no dialog appears.
        Thread.sleep(1000)
        waitFor()
        assertNull(ShadowDialog.getLatestDialog())

        api.data.getAsJsonObject("version").addProperty("versionCode", 2)
        // After the version code is raised to 2, a direct check offers the update.
        Updater.checkForUpdates(activity)
        waitFor { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        // Accepting opens the download address with ACTION_VIEW rather than downloading inside the
        // app.
        assertEquals("http://127.0.0.1:3000/download/warehouse.apk", download.dataString)
    }

    @Test
    fun driverInfoComesFromTheApi() {
        assertEquals("Janez Novak", MySqlClient.getDriverNameByUserId(1))
        assertEquals(7, MySqlClient.getDriverIdByUserId(1))
        // User 2 has no driver record, so the lookup gives null.
        assertNull(MySqlClient.getDriverIdByUserId(2))
    }
}
