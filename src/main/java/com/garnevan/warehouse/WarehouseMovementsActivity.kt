/*
 * Shows warehouse routes loaded through MySqlClient in a list and lets the user edit or confirm
 * each one. fetchRoutes loads every route on the IO dispatcher into allRoutes. On the main thread,
 * filterAndDisplayRoutes then keeps only routes whose status equals currentFilter and hands them
 * to the adapter. Switching filters uses the cached list and does not reload it. The edit dialog
 * builds one row per packaging type at runtime, with the type id in the row tag, and the save
 * handler reads the rows back. It writes only the quantities that differ from the database, then
 * reloads the list.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garnevan.warehouse.databinding.ActivityWarehouseDashboardBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WarehouseMovementsActivity : AppCompatActivity() {

    lateinit var binding: ActivityWarehouseDashboardBinding
    /**
     * Created in setupRecyclerView; filterAndDisplayRoutes calls it, so it must exist before the
     * first fetch finishes.
     */
    private lateinit var adapter: WarehouseRouteAdapter
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Unfiltered result of the last successful getWarehouseRoutes call; a failed fetch leaves the
     * previous list in place.
     */
    private var allRoutes: List<Route> = emptyList()
    /**
     * Compared against lowercased route statuses, so it must itself be lowercase; the starting
     * value is the one the waiting button selects.
     */
    private var currentFilter = "caka_na_pripravo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWarehouseDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sharedPreferences = getSharedPreferences("rams_prefs", MODE_PRIVATE)
        // The fallback name is used both when the key is missing and when the stored value is
        // null.
        val username = sharedPreferences.getString("username", "Skladiščnik") ?: "Skladiščnik"
        binding.footer.tvUsername.text = "Uporabnik: $username"

        // The adapter is set up before fetchRoutes so that the fetch's display step has an adapter
        // to update.
        setupRecyclerView()
        setupListeners()
        fetchRoutes()
    }

    private fun setupRecyclerView() {
        // Starts empty. Edit opens the movement dialog, and confirm opens
        // RouteConfirmationActivity with the route id under "ROUTE_ID".
        adapter = WarehouseRouteAdapter(
            emptyList(),
            onEditClick = { route ->
                showAddMovementDialog(route)
            },
            onConfirmClick = { route ->
                val intent = Intent(this, RouteConfirmationActivity::class.java)
                intent.putExtra("ROUTE_ID", route.id)
                startActivity(intent)
            }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun setupListeners() {
        // Only closes this screen; the stored preferences are left as they are.
        binding.footer.btnLogout.setOnClickListener {
            finish()
        }

        binding.swipeRefresh.setOnRefreshListener {
            fetchRoutes()
        }

        binding.btnFilterWaiting.setOnClickListener {
            updateFilter("caka_na_pripravo")
        }

        binding.btnFilterPrepared.setOnClickListener {
            updateFilter("v_dostavi")
        }

        // Supplier entry is hidden on this screen
        binding.btnSupplierEntry.visibility = View.GONE
    }

    /**
     * The selected button gets rams_blue and the other gets gray. Any status other than
     * "caka_na_pripravo" highlights the prepared button.
     */
    private fun updateFilter(status: String) {
        currentFilter = status
        if (status == "caka_na_pripravo") {
            binding.btnFilterWaiting.backgroundTintList = ContextCompat.getColorStateList(this, R.color.rams_blue)
            binding.btnFilterPrepared.backgroundTintList = ContextCompat.getColorStateList(this, android.R.color.darker_gray)
        } else {
            binding.btnFilterWaiting.backgroundTintList = ContextCompat.getColorStateList(this, android.R.color.darker_gray)
            binding.btnFilterPrepared.backgroundTintList = ContextCompat.getColorStateList(this, R.color.rams_blue)
        }
        filterAndDisplayRoutes()
    }

    fun fetchRoutes() {
        binding.swipeRefresh.isRefreshing = true
        // Every exit path turns the refresh spinner off again, whether the connect fails, the
        // fetch succeeds or an exception is thrown.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connected = MySqlClient.connect()
                // On a failed connect a short toast is shown and allRoutes is left untouched.
                if (!connected) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@WarehouseMovementsActivity, "Napaka pri povezavi", Toast.LENGTH_SHORT).show()
                        binding.swipeRefresh.isRefreshing = false
                    }
                    return@launch
                }

                val fetchedRoutes = MySqlClient.getWarehouseRoutes()
                // Written on the IO thread and read only after the switch to Main below.
                allRoutes = fetchedRoutes

                withContext(Dispatchers.Main) {
                    binding.swipeRefresh.isRefreshing = false
                    filterAndDisplayRoutes()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@WarehouseMovementsActivity, "Napaka: ${e.message}", Toast.LENGTH_LONG).show()
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    fun filterAndDisplayRoutes() {
        val filtered = allRoutes.filter {
            (it.status ?: "").lowercase() == currentFilter
        }
        adapter.updateRoutes(filtered)
    }

    private fun showAddMovementDialog(route: Route) {
        // The view is inflated with a null parent because the AlertDialog hosts it.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_movement, null)
        val container = dialogView.findViewById<LinearLayout>(R.id.ll_packaging_container)
        val etLocation = dialogView.findViewById<TextView>(R.id.et_location)

        etLocation.text = route.location ?: ""

        // Fetch packaging types AND existing items
        CoroutineScope(Dispatchers.IO).launch {
             val types = MySqlClient.getPackagingTypes()
             // Fetch existing items to pre-fill
             val existingItems = MySqlClient.getMovementItems(route.id) // Map<TypeId, Quantity>

             withContext(Dispatchers.Main) {
                 container.removeAllViews() // Clear just in case

                 // Each row holds a label weighted to fill the width and the quantity field as its
                 // second child. The save handler depends on exactly this shape and on the Int
                 // tag.
                 for (type in types) {
                     val row = LinearLayout(this@WarehouseMovementsActivity)
                     row.orientation = LinearLayout.HORIZONTAL
                     val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                     params.setMargins(0, 0, 0, 16)
                     row.layoutParams = params
                     row.gravity = android.view.Gravity.CENTER_VERTICAL
                     row.tag = type.id // Store ID in the layout tag for reference

                     val tvLabel = TextView(this@WarehouseMovementsActivity)
                     tvLabel.text = type.name
                     tvLabel.setTextColor(Color.BLACK)
                     tvLabel.textSize = 14f
                     tvLabel.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                     row.addView(tvLabel)

                     val etQty = EditText(this@WarehouseMovementsActivity)
                     etQty.inputType = android.text.InputType.TYPE_CLASS_NUMBER
                     etQty.minWidth = 100
                     etQty.gravity = android.view.Gravity.CENTER
                     // Pre-fill if a positive quantity exists
                     val currentQty = existingItems[type.id]
                     // A missing or zero quantity leaves the field empty, so only the hint "0"
                     // shows, and it saves as 0.
                     if (currentQty != null && currentQty > 0) {
                         etQty.setText(currentQty.toString())
                     }
                     etQty.hint = "0"
                     row.addView(etQty)

                     container.addView(row)
                 }
             }
        }

        AlertDialog.Builder(this)
            .setTitle("Uredi ruto ${route.code}")
            .setView(dialogView)
            .setPositiveButton("Shrani") { _, _ ->
                val newLocation = etLocation.text.toString()

                 // Runs independently of the quantity saves below. It compares against
                 // route.location as it was when the dialog opened.
                 CoroutineScope(Dispatchers.IO).launch {
                     // Update location if changed
                     val oldLocation = route.location ?: ""
                     if (newLocation != oldLocation) {
                         MySqlClient.updateRoute(route.id, newLocation)
                     }
                 }

                 // Iterate the container views to get quantities
                 val updates = mutableMapOf<Int, Int>() // TypeId -> Qty

                 // Children that are not a LinearLayout with an EditText at index 1 and an Int tag
                 // are skipped. If Shrani is pressed before the types load, no updates are
                 // collected.
                 for (i in 0 until container.childCount) {
                     val row = container.getChildAt(i) as? LinearLayout ?: continue
                     // The row has TextView (Label) and EditText (Input)
                     // Find EditText (second child)
                     val etQty = row.getChildAt(1) as? EditText ?: continue
                     val packagingTypeId = row.tag as? Int ?: continue

                     // Empty or unparsable text counts as 0; for example, "" gives 0 and "12"
                     // gives 12.
                     val qty = etQty.text.toString().toIntOrNull() ?: 0
                     updates[packagingTypeId] = qty
                 }

                 CoroutineScope(Dispatchers.IO).launch {
                     // Check diff vs existing
                     var updatedAny = false
                     // Quantities are read again at save time, so the comparison uses the current
                     // database values rather than those loaded with the dialog.
                     val currentDbItems = MySqlClient.getMovementItems(route.id)

                     for ((packagingTypeId, newQty) in updates) {
                         // A type with no stored item counts as 0. For example, if type 3 has 5
                         // stored: entering 5 writes nothing, entering 7 calls
                         // addMovementRecord(route.id, 3, 7), and leaving an absent type empty
                         // writes nothing.
                         val oldQty = currentDbItems[packagingTypeId] ?: 0
                         if (newQty != oldQty) {
                             MySqlClient.addMovementRecord(route.id, packagingTypeId, newQty)
                             updatedAny = true
                         }
                     }

                      // The toast appears only if something was written, but the list is always
                      // reloaded.
                      withContext(Dispatchers.Main) {
                          if (updatedAny) Toast.makeText(this@WarehouseMovementsActivity, "Spremembe shranjene", Toast.LENGTH_SHORT).show()
                          fetchRoutes()
                      }
                 }
            }
            .setNegativeButton("Prekliči", null)
            .show()
    }
}
