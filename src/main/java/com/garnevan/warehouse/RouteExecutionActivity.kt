/*
 * Shows the stops of one route, given by intent extras, and lets the driver navigate to a stop or
 * mark it delivered. onCreate reads the route id and code, then fetchStops reads the route's stops
 * from AppDatabase on an IO coroutine, maps them to Stop objects and switches to the main thread
 * so populateStops can build one row per stop. Each row that is not yet delivered gets a navigate
 * button that calls openNavigation and a confirm button that calls confirmDelivery. A "Da" answer
 * runs executeDeliveryConfirmation, which writes the new status locally and calls fetchStops
 * again, so the list is rebuilt from the database.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garnevan.warehouse.data.AppDatabase
import com.garnevan.warehouse.databinding.ActivityRouteExecutionBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RouteExecutionActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; any method that runs before then would throw on access.
     */
    lateinit var binding: ActivityRouteExecutionBinding

    /**
     * -1 is the default passed to getIntExtra, so it stands for a missing route id.
     */
    private var routeId: Int = -1
    private var routeCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            binding = ActivityRouteExecutionBinding.inflate(layoutInflater)
            setContentView(binding.root)

            routeId = intent.getIntExtra("ROUTE_ID", -1)
            routeCode = intent.getStringExtra("ROUTE_CODE") ?: ""

            // Finishing and returning here keeps fetchStops from querying with the -1 sentinel.
            if (routeId == -1) {
                Toast.makeText(this, "Napaka: Manjkajoči podatki o ruti", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            binding.tvRouteInfo.text = "Ruta: $routeCode"
            binding.btnBack.setOnClickListener { finish() }

            fetchStops()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Napaka pri zagonu: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears the rows at once on the calling thread, which must be the main thread because it
     * touches views. The query then runs on IO, and the rows are added later.
     */
    fun fetchStops() {
        binding.stopsContainer.removeAllViews()
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val db = AppDatabase.getDatabase(this@RouteExecutionActivity)
                // Rows are added in the order this list comes back; the sequence number is shown
                // but not used to sort here.
                val localStops = db.stopDao().getRouteStops(routeId)
                
                // Map Entities to UI models
                val stops = localStops.map {
                    Stop(
                        it.id,
                        it.routeId,
                        it.clientName,
                        it.address,
                        it.sequence,
                        it.status,
                        it.latitude,
                        it.longitude
                    )
                }

                // Views may only be changed on the main thread, so both the placeholder and the
                // rows are built after this switch.
                withContext(Dispatchers.Main) {
                    if (stops.isEmpty()) {
                        val tvEmpty = TextView(this@RouteExecutionActivity)
                        tvEmpty.text = "Ni postankov za to ruto (Preveri sinhronizacijo)."
                        // setPadding takes raw pixels, not dp.
                        tvEmpty.setPadding(16, 16, 16, 16)
                        binding.stopsContainer.addView(tvEmpty)
                    } else {
                        populateStops(stops)
                    }
                }
            } catch (e: Exception) {
                // Toast also needs the main thread, so database or mapping errors are reported
                // after switching back.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@RouteExecutionActivity, "Napaka pri nalaganju postankov: ${e.message}", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only appends rows and never clears the container; it relies on fetchStops having emptied it
     * first.
     */
    fun populateStops(stops: List<Stop>) {
        val inflater = LayoutInflater.from(this)
        for (stop in stops) {
            // Passing the parent with attachToRoot false keeps the item's layout params, and the
            // row is attached explicitly at the end of the loop.
            val view = inflater.inflate(R.layout.item_stop, binding.stopsContainer, false)

            val tvSequence = view.findViewById<TextView>(R.id.tv_sequence)
            val tvClient = view.findViewById<TextView>(R.id.tv_client_name)
            val tvAddress = view.findViewById<TextView>(R.id.tv_address)
            val tvStatus = view.findViewById<TextView>(R.id.tv_status)
            val btnNavigate = view.findViewById<Button>(R.id.btn_navigate)
            val btnConfirm = view.findViewById<Button>(R.id.btn_confirm_delivery)

            tvSequence.text = stop.sequence.toString()
            tvClient.text = stop.client_name
            tvAddress.text = stop.address

            // Only the exact status "delivered" counts as done; any other status value shows as in
            // progress, with both buttons active.
            if (stop.status == "delivered") {
                tvStatus.text = "DOSTAVLJENO"
                tvStatus.setTextColor(getColor(android.R.color.holo_green_dark))
                // Hiding the buttons means a delivered stop can't be confirmed again from this
                // screen.
                btnConfirm.visibility = View.GONE
                btnNavigate.visibility = View.GONE
                tvSequence.setBackgroundColor(getColor(android.R.color.holo_green_dark))
            } else {
                tvStatus.text = "V TEKU"
                tvStatus.setTextColor(getColor(android.R.color.holo_orange_dark))
                btnConfirm.visibility = View.VISIBLE
                btnNavigate.visibility = View.VISIBLE

                btnNavigate.setOnClickListener {
                    openNavigation(stop.address)
                }

                btnConfirm.setOnClickListener {
                    confirmDelivery(stop)
                }
            }

            binding.stopsContainer.addView(view)
        }
    }

    private fun openNavigation(address: String) {
        // The address is URL-encoded, for example "Main St 5" becomes "Main%20St%205".
        val gmmIntentUri = Uri.parse("google.navigation:q=${Uri.encode(address)}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Restricting the intent to the Maps package makes startActivity throw when that app is
        // missing, which triggers the browser fallback below.
        mapIntent.setPackage("com.google.android.apps.maps")

        try {
            startActivity(mapIntent)
        } catch (_: Exception) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${Uri.encode(address)}")
            )
            try {
                startActivity(webIntent)
            } catch (_: Exception) {
                // Reached only when neither the Maps app nor any handler for the web URL can be
                // started.
                Toast.makeText(this, "Ne morem odpreti navigacije", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun confirmDelivery(stop: Stop) {
        AlertDialog.Builder(this)
            .setTitle("Potrdi dostavo")
            .setMessage("Ali je dostava za ${stop.client_name} uspešna?")
            .setPositiveButton("Da") { _, _ ->
                executeDeliveryConfirmation(stop.id)
            }
            .setNegativeButton("Ne", null)
            .show()
    }

    private fun executeDeliveryConfirmation(stopId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Update local DB
                val db = AppDatabase.getDatabase(this@RouteExecutionActivity)
                // This writes the same status string that populateStops checks, so the stop shows
                // as delivered after the refresh.
                db.stopDao().updateStatus(stopId, "delivered")
                
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@RouteExecutionActivity, "Dostava potrjena (lokalno)!", Toast.LENGTH_SHORT).show()
                    // Refresh list locally
                    fetchStops()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@RouteExecutionActivity, "Napaka pri potrjevanju: ${e.message}", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }
    }
}
