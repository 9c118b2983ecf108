/*
 * Lets a user scan a route with a device barcode scanner, look it up through MySqlClient, edit its
 * location and save it back. Scan broadcasts reach scanReceiver only between onResume and onPause,
 * and it passes them to fetchRoute. fetchRoute queries on the IO dispatcher and fills the form on
 * the main thread. The loaded route's id is kept in currentRouteId, which saveRoute needs and
 * clearForm resets. The signed-in user's name comes from shared preferences, and logout removes
 * those entries, closes the client and returns to LoginActivity.
 */
package com.garnevan.warehouse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.garnevan.warehouse.databinding.ActivityMainBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Holds the id of the route shown in the form; null means no route is loaded, and saveRoute
     * then does nothing.
     */
    private var currentRouteId: Int? = null
    private lateinit var sharedPreferences: SharedPreferences

    companion object {
        private const val ACTION_DATAWEDGE = "com.symbol.datawedge.api.ACTION"
        private const val ACTION_RESULT = "com.symbol.datawedge.api.RESULT_ACTION"
        private const val ACTION_SCANNER_SERVICE = "com.android.server.scannerservice.broadcast"
        private const val EXTRA_DATA_STRING = "com.symbol.datawedge.data_string"
    }

    /**
     * Accepts any of the three scanner actions and reads the scanned text from the same extra for
     * each; a missing or empty string is ignored, so no lookup starts.
     */
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_DATAWEDGE, ACTION_SCANNER_SERVICE, ACTION_RESULT -> {
                    val scanData = 
                        intent?.getStringExtra(EXTRA_DATA_STRING)
                    if (!scanData.isNullOrEmpty()) {
                        fetchRoute(scanData)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityMainBinding.inflate(layoutInflater)
            setContentView(binding.root)

            sharedPreferences = getSharedPreferences("rams_prefs", MODE_PRIVATE)
            // Falls back to the literal "Neznan" when no username is stored.
            val username = sharedPreferences.getString("username", "Neznan")
            
            binding.footer.tvUsername.text = getString(R.string.user_prefix, username)
            binding.footer.btnLogout.setOnClickListener { logout() }

            binding.btnSave.setOnClickListener { saveRoute() }
            binding.btnCancel.setOnClickListener { clearForm() }

            Toast.makeText(this, getString(R.string.welcome_user, username), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.error_startup, e.message), Toast.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            val filter = IntentFilter()
            filter.addAction(ACTION_DATAWEDGE)
            filter.addAction(ACTION_RESULT)
            filter.addAction(ACTION_SCANNER_SERVICE)
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            // The receiver is registered on every resume and removed on every pause, so scans are
            // handled only while this screen is in the foreground; it is exported so that
            // broadcasts from other apps, such as the scanner service, can reach it.
            ContextCompat.registerReceiver(this, scanReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Exceptions are caught so that a pause after a failed registration does not crash the
            // activity.
            unregisterReceiver(scanReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes only the three login keys and leaves any other preferences in place. finish() takes
     * this screen off the back stack, so Back from the login screen cannot return here.
     */
    private fun logout() {
        sharedPreferences.edit().apply {
            remove("user_id")
            remove("username")
            remove("is_admin")
            apply()
        }
        MySqlClient.close()
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun fetchRoute(codeOrId: String) {
        // The form stays hidden until a route is found, so a failed lookup never shows the
        // previous route's fields.
        binding.tvRouteTitle.text = getString(R.string.loading)
        binding.formLayout.visibility = View.GONE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connected = MySqlClient.connect()
                if (!connected) {
                    withContext(Dispatchers.Main) {
                        binding.tvRouteTitle.text = getString(R.string.error_db_connection)
                        Toast.makeText(this@MainActivity, getString(R.string.db_connection_missing), Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }

                // Purely numeric scans are tried as a route id first, then as a route code
                val route = if (codeOrId.all { it.isDigit() }) {
                    // For example, the scan "0042" becomes the id 42 for getRouteById. If that
                    // returns null, the code lookup runs with "0042". A digit string too long for
                    // an Int gives null from toIntOrNull, so it goes straight to the code lookup.
                    codeOrId.toIntOrNull()?.let { MySqlClient.getRouteById(it) } ?: MySqlClient.getRouteByCode(codeOrId)
                } else {
                    MySqlClient.getRouteByCode(codeOrId)
                }

                withContext(Dispatchers.Main) {
                    if (route != null) {
                        currentRouteId = route.id
                        binding.tvRouteTitle.text = getString(R.string.route_prefix, route.code)
                        // A route with no location shows an empty field instead of the text
                        // "null".
                        binding.etLocation.setText(route.location ?: "")
                        binding.formLayout.visibility = View.VISIBLE
                    } else {
                        binding.tvRouteTitle.text = getString(R.string.route_not_found_prefix, codeOrId)
                        Toast.makeText(this@MainActivity, getString(R.string.route_not_found), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.tvRouteTitle.text = getString(R.string.error_search)
                    Toast.makeText(this@MainActivity, getString(R.string.error_prefix, e.message), Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }
        }
    }

    private fun saveRoute() {
        // Saving requires a route loaded by fetchRoute; the entered location is trimmed before it
        // is sent.
        val routeId = currentRouteId ?: return
        val newLocation = binding.etLocation.text.toString().trim()
        
        // The button stays disabled while the update runs so it cannot be submitted twice. The
        // not-connected, finished and exception paths below each re-enable it and restore its
        // label.
        binding.btnSave.isEnabled = false
        binding.btnSave.text = getString(R.string.saving)
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connected = MySqlClient.connect()
                if (!connected) {
                    withContext(Dispatchers.Main) {
                        binding.btnSave.isEnabled = true
                        binding.btnSave.text = getString(R.string.confirm_and_save)
                        Toast.makeText(this@MainActivity, getString(R.string.error_db_connection), Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }

                val success = MySqlClient.updateRoute(routeId, newLocation)
                
                withContext(Dispatchers.Main) {
                    binding.btnSave.isEnabled = true
                    binding.btnSave.text = getString(R.string.confirm_and_save)
                    if (success) {
                        Toast.makeText(this@MainActivity, getString(R.string.success), Toast.LENGTH_SHORT).show()
                        // After a successful update the form is reset, so the next save needs a
                        // new scan.
                        clearForm()
                    } else {
                        Toast.makeText(this@MainActivity, getString(R.string.error_saving), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.btnSave.isEnabled = true
                    binding.btnSave.text = getString(R.string.confirm_and_save)
                    Toast.makeText(this@MainActivity, getString(R.string.error_prefix, e.message), Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used by the cancel button and after a successful save. It drops the loaded route id, so
     * saveRoute returns early until another route is fetched.
     */
    private fun clearForm() {
        currentRouteId = null
        binding.tvRouteTitle.text = getString(R.string.scan_qr)
        binding.tvRouteDesc.text = ""
        binding.formLayout.visibility = View.GONE
        binding.etLocation.text.clear()
    }
}
