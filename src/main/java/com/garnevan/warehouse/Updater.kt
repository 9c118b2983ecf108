/*
 * Checks a version file served beside the API. When it lists a newer versionCode than the
 * installed app, it offers a dialog that opens the given download URL. The request and comparison
 * run on an IO coroutine and the dialog on the main thread. Any failure, from the network to a
 * missing key, is printed and ignored.
 */
package com.garnevan.warehouse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

object Updater {
    /**
     * The version file beside the API, {"versionCode": Int, "url": String}.
     */
    private const val VERSION_PATH = "/version.json"

    fun checkForUpdates(activity: Activity) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // VERSION_PATH starts with a slash and is appended as is, so the base URL needs no
                // trailing slash.
                val connection = URL(MySqlClient.getBaseUrl() + VERSION_PATH).openConnection()
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                val json = connection.getInputStream().bufferedReader().use { it.readText() }
                val version = JsonParser.parseString(json).asJsonObject
                // A missing versionCode key yields null here, and the resulting exception falls
                // into the catch below.
                val latest = version["versionCode"].asLong
                val installed = PackageInfoCompat.getLongVersionCode(
                    activity.packageManager.getPackageInfo(activity.packageName, 0)
                )
                // An equal or older version shows nothing.
                if (latest <= installed) return@launch

                withContext(Dispatchers.Main) {
                    // Login may already have moved on to another screen.
                    if (activity.isFinishing) return@withContext
                    AlertDialog.Builder(activity)
                        .setTitle("Nova različica")
                        .setMessage("Na voljo je nova različica aplikacije ($latest).")
                        .setPositiveButton("Prenesi") { _, _ ->
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version["url"].asString)))
                        }
                        .setNegativeButton("Kasneje", null)
                        .show()
                }
            } catch (e: Exception) {
                // No update information: carry on with the installed version.
                e.printStackTrace()
            }
        }
    }
}
