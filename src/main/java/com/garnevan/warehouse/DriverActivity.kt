/*
 * Runs the driver's home screen. It reads the stored username and user id, lists route cards from
 * the local database, and lets the driver sync, confirm that a route is loaded, or open a
 * confirmed route. Database loads and syncs run on an IO coroutine scope that belongs to the
 * activity, and their results are applied on the main thread. Only a sync where both directions
 * succeed reloads the list and starts the tracking service. Confirmation asks the remote server
 * first, and only after that marks the local row and reloads the list.
 */
package com.garnevan.warehouse

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garnevan.warehouse.data.AppDatabase
import com.garnevan.warehouse.data.SyncManager
import com.garnevan.warehouse.databinding.ActivityDriverBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriverActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate, and every UI method reads it, so no method that touches views
     * may run before inflation.
     */
    lateinit var binding: ActivityDriverBinding
    private lateinit var sharedPreferences: SharedPreferences
    
    // Sync Manager
    private lateinit var syncManager: SyncManager
    /**
     * Filled from preferences in onCreate and passed to syncDown together with userId.
     */
    private var username = ""
    /**
     * Stays -1 when no user_id is stored.
     */
    private var userId = -1
    /**
     * Cancelled in onDestroy; a coroutine launched on a cancelled scope is cancelled at once and
     * does not run its body.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Handle to the newest fetchRoutes coroutine, so the next call can cancel it.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any setup exception is shown as a toast instead of crashing the app, and the activity
        // stays open.
        try {
            binding = ActivityDriverBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // This is the same preferences file that logout clears entirely.
            sharedPreferences = getSharedPreferences("rams_prefs", Context.MODE_PRIVATE)
            syncManager = SyncManager(this)
            
            // getString is typed nullable here, so the elvis keeps username non-null even if a
            // null was stored.
            username = sharedPreferences.getString("username", "Neznan") ?: "Neznan"
            userId = sharedPreferences.getInt("user_id", -1)

            binding.footer.tvUsername.text = "Voznik: $username"
            binding.footer.btnLogout.setOnClickListener { logout() }
            binding.btnSync.setOnClickListener { performSync() }
            
            // The tracking service is started after a successful sync.

            checkLocationPermission()
            // The local list is shown right away, and the sync refreshes it when it finishes;
            // onResume also calls fetchRoutes next, and the cancel in fetchRoutes keeps only that
            // later load.
            fetchRoutes()
            performSync()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Napaka pri zagonu: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkLocationPermission() {
        // Request code 1001 is the one matched in onRequestPermissionsResult.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
                1001
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            // Only the first result is checked, which is fine location, the first permission in
            // the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
               fetchRoutes()
            }
        }
    }

    private fun startTrackingService() {
        val intent = Intent(this, LocationTrackingService::class.java)
        intent.action = "ACTION_START"
        // From Android 8.0, a service started this way must call startForeground soon after it
        // starts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun stopTrackingService() {
        val intent = Intent(this, LocationTrackingService::class.java)
        intent.action = "ACTION_STOP"
        startService(intent) // Send stop action
    }

    private fun performSync() {
        // The button stays disabled until both sync steps finish, so repeated taps cannot start
        // overlapping syncs.
        binding.btnSync.isEnabled = false
        binding.btnSync.text = "SINHRONIZACIJA..."

        scope.launch {
            // The two steps run one after the other, and syncDown runs even when syncUp fails.
            val upSuccess = syncManager.syncUp()
            val downSuccess = syncManager.syncDown(username, userId)

            withContext(Dispatchers.Main) {
                binding.btnSync.isEnabled = true
                binding.btnSync.text = "SINHRONIZIRAJ PODATKE"
                
                // Tracking starts only when both steps succeed; a partial failure still reloads
                // whatever the local database holds.
                if (upSuccess && downSuccess) {
                    Toast.makeText(this@DriverActivity, "Sinhronizacija uspešna!", Toast.LENGTH_SHORT).show()
                    fetchRoutes() // Refresh local DB list
                    startTrackingService()
                } else {
                    Toast.makeText(this@DriverActivity, "Sinhronizacija delno neuspešna (Preveri povezavo)", Toast.LENGTH_LONG).show()
                    // Load what we have locally anyway
                    fetchRoutes()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, for example after coming back from
        // RouteExecutionActivity.
        fetchRoutes()
    }

    override fun onDestroy() {
        // A sync or load still running must not touch the closed screen or start tracking.
        scope.cancel()
        super.onDestroy()
    }

    private fun logout() {
        // Clearing removes every key, username and user_id included, so the next launch has no
        // stored user.
        sharedPreferences.edit().clear().apply()
        stopTrackingService()
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun fetchRoutes() {
        // Show loading state basic
        binding.tvNoRoutes.text = "Nalaganje..."
        binding.tvNoRoutes.visibility = View.VISIBLE
        binding.routesContainer.removeAllViews()

        // Only the newest load adds its cards: an earlier one still running would add them twice.
        loadJob?.cancel()
        loadJob = scope.launch {
            try {
                // LOAD FROM LOCAL DB (SQLite)
                val db = AppDatabase.getDatabase(this@DriverActivity)
                // The DAO query runs on the IO dispatcher of scope, off the main thread.
                val localRoutes = db.routeDao().getAllRoutes()
                
                // Convert LocalRoute to UI Route object
                val routes = localRoutes.map { 
                    // Fields are copied by position into the UI Route, so this call must follow
                    // the order of Route's constructor parameters.
                    Route(it.id, it.code, it.description, it.pallets, it.packages, it.location, it.confirmed, it.status) 
                }

                withContext(Dispatchers.Main) {
                    // An empty table means nothing was synced yet, so the hint suggests a sync.
                    if (routes.isEmpty()) {
                        binding.tvNoRoutes.text = "Ni rut (Potrebna sinhronizacija?)"
                        binding.tvNoRoutes.visibility = View.VISIBLE
                    } else {
                        binding.tvNoRoutes.visibility = View.GONE
                        populateRoutes(routes)
                    }
                }
                
            } catch (e: Exception) {
                // On failure the cards stay cleared and only the placeholder text changes.
                withContext(Dispatchers.Main) {
                    binding.tvNoRoutes.text = "Napaka pri nalaganju"
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Adds cards without removing the existing ones; fetchRoutes clears the container before it
     * calls this, and it must run on the main thread.
     */
    fun populateRoutes(routes: List<Route>) {
        val inflater = LayoutInflater.from(this)
        for (route in routes) {
            // The view is inflated with the container as parent for layout params, but not
            // attached, so addView at the end attaches each card once.
            val cardView = inflater.inflate(R.layout.item_route, binding.routesContainer, false)
            
            val tvCode = cardView.findViewById<TextView>(R.id.tv_route_code)
            val tvStatus = cardView.findViewById<TextView>(R.id.tv_status)
            val tvDesc = cardView.findViewById<TextView>(R.id.tv_description)
            val tvPallets = cardView.findViewById<TextView>(R.id.tv_pallets)
            val tvLocation = cardView.findViewById<TextView>(R.id.tv_location)
            val btnConfirm = cardView.findViewById<Button>(R.id.btn_confirm)

            tvCode.text = "Ruta: ${route.code}"
            tvDesc.text = route.description ?: "Brez opisa"
            // A null pallet count is shown as 0.
            tvPallets.text = "${route.pallets ?: 0}"
            tvLocation.text = route.location ?: "-"
            
            // Tri stanja: Čaka potrditev, V dostavi, Naloženo
            if (route.confirmed != 1 && route.status != "zakljuceno") {
                if (route.status == "v_dostavi") {
                    tvStatus.text = "V DOSTAVI"
                    tvStatus.setTextColor(android.graphics.Color.BLUE)
                    btnConfirm.text = "POTRDI NALOŽENO" // Fallback
                    btnConfirm.visibility = View.VISIBLE
                    btnConfirm.setOnClickListener { confirmLoading(route) } // Allow fallback confirm
                } else {
                    tvStatus.text = "ČAKA POTRDITEV"
                    tvStatus.setTextColor(android.graphics.Color.BLACK)
                    btnConfirm.text = "POTRDI NALOŽENO"
                    btnConfirm.visibility = View.VISIBLE
                    btnConfirm.setOnClickListener { confirmLoading(route) }
                }
            } else {
                // Ta route je že bil potrjen ali zaključen
                tvStatus.text = "NALOŽENO"
                tvStatus.setTextColor(getColor(android.R.color.holo_green_dark))
                btnConfirm.text = "POGLEJ RUTO"
                btnConfirm.visibility = View.VISIBLE
                btnConfirm.setOnClickListener {
                    val intent = Intent(this, RouteExecutionActivity::class.java)
                    // RouteExecutionActivity gets the route through these two extras.
                    intent.putExtra("ROUTE_ID", route.id)
                    intent.putExtra("ROUTE_CODE", route.code)
                    startActivity(intent)
                }
            }

            binding.routesContainer.addView(cardView)
        }
    }

    private fun confirmLoading(route: Route) {
        // Only the positive button runs executeConfirmation; the negative button just dismisses
        // the dialog.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Potrdi nalaganje")
            .setMessage("Ali ste prepričani, da je ruta ${route.code} naložena v vozilo?")
            .setPositiveButton("Da") { _, _ ->
                executeConfirmation(route.id)
            }
            .setNegativeButton("Ne", null)
            .show()
    }

    private fun executeConfirmation(routeId: Int) {
        // Runs on its own scope, not on scope, so the cancel in onDestroy does not stop it.
        CoroutineScope(Dispatchers.IO).launch {
            var success = false
            try {
                // A confirmation is attempted only after connect succeeds; any exception leaves
                // success false.
                if (MySqlClient.connect()) {
                    success = MySqlClient.confirmRouteLoading(routeId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The local row is marked only after the server confirms, so a failed or offline
            // attempt leaves the card unchanged.
            if (success) {
                // Update local DB for immediate UI feedback
                val db = AppDatabase.getDatabase(this@DriverActivity)
                db.routeDao().updateConfirmed(routeId, 1)
            }

            withContext(Dispatchers.Main) {
                if (success) {
                    Toast.makeText(this@DriverActivity, "Potrjeno!", Toast.LENGTH_SHORT).show()
                    // After the reload, this route has confirmed set to 1, so its card shows the
                    // view-route button.
                    fetchRoutes()
                } else {
                    Toast.makeText(this@DriverActivity, "Napaka pri potrjevanju (Preveri povezavo)", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
