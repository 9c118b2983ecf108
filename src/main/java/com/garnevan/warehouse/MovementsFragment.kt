/*
 * Loads warehouse routes through MySqlClient on an IO coroutine, caches the full list and shows
 * only the routes whose lowercased status equals the selected filter. Setup runs first, then the
 * first load. The filter buttons only re-filter the cached list in memory, while a
 * swipe-to-refresh loads it again. allRoutes is written on the IO thread and read on the main
 * thread after each load or filter change. Each route row can open RouteConfirmationActivity, and
 * a separate button opens SupplierEntryActivity.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovementsFragment : Fragment() {

    private lateinit var adapter: WarehouseRouteAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout

    private lateinit var btnFilterWaiting: Button
    private lateinit var btnFilterPrepared: Button

    /**
     * This value must equal a lowercased route status exactly, and the two filter buttons set it
     * to "caka_na_pripravo" or "v_dostavi".
     */
    private var currentFilter = "caka_na_pripravo" // Privzeti status pri zagonu
    /**
     * Holds the last loaded list unfiltered, so switching filters needs no new query.
     */
    private var allRoutes = emptyList<Route>()
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_movements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup calls must come before fetchRoutes, which uses the lateinit swipeRefresh at
        // once and the adapter when the load finishes; otherwise an uninitialized-property
        // exception is thrown.
        setupRecyclerView(view)
        setupListeners(view)
        fetchRoutes()
    }

    override fun onDestroyView() {
        // A load still running must not reach the views, or requireContext, once they are gone.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    private fun setupRecyclerView(view: View) {
        // The first callback does nothing, and the second starts RouteConfirmationActivity with
        // the route's id under "ROUTE_ID".
        adapter = WarehouseRouteAdapter(
            emptyList(),
            { _ ->
                // Na tem zaslonu se klik ne obravnava
            },
            { route ->
                val intent = Intent(requireActivity(), RouteConfirmationActivity::class.java).apply {
                    putExtra("ROUTE_ID", route.id)
                }
                startActivity(intent)
            }
        )

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because a plain adapter inside apply would refer to the
            // RecyclerView's own property.
            adapter = this@MovementsFragment.adapter
        }
    }

    private fun setupListeners(view: View) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh)

        // Najdemo gumba za filtriranje
        btnFilterWaiting = view.findViewById(R.id.btn_filter_waiting)
        btnFilterPrepared = view.findViewById(R.id.btn_filter_prepared)

        swipeRefresh.setOnRefreshListener { fetchRoutes() }

        btnFilterWaiting.setOnClickListener {
            updateFilter("caka_na_pripravo")
        }

        btnFilterPrepared.setOnClickListener {
            updateFilter("v_dostavi")
        }
        val btnSupplierEntry = view.findViewById<Button>(R.id.btn_supplier_entry)
        btnSupplierEntry.setOnClickListener {
            val intent = Intent(requireActivity(), SupplierEntryActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Any status other than "caka_na_pripravo" highlights the prepared button.
     */
    private fun updateFilter(status: String) {
        currentFilter = status

        // Osvežimo barve gumbov
        if (status == "caka_na_pripravo") {
            btnFilterWaiting.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.rams_blue)
            btnFilterPrepared.backgroundTintList = ContextCompat.getColorStateList(requireContext(), android.R.color.darker_gray)
        } else {
            btnFilterWaiting.backgroundTintList = ContextCompat.getColorStateList(requireContext(), android.R.color.darker_gray)
            btnFilterPrepared.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.rams_blue)
        }

        filterAndDisplayRoutes()
    }

    private fun fetchRoutes() {
        // The spinner starts before the launch, and each exit path below turns it off on the main
        // thread.
        swipeRefresh.isRefreshing = true
        scope.launch {
            try {
                // If the connection fails, the code returns without touching allRoutes, so the
                // previous list stays on screen.
                if (!MySqlClient.connect()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(requireContext(), "Napaka pri povezavi", Toast.LENGTH_SHORT).show()
                        swipeRefresh.isRefreshing = false
                    }
                    return@launch
                }

                val routes = MySqlClient.getWarehouseRoutes()
                allRoutes = routes

                withContext(Dispatchers.Main) {
                    swipeRefresh.isRefreshing = false
                    filterAndDisplayRoutes()
                }
            } catch (e: Exception) {
                // Exceptions from both connect and the query end up here; a null message is shown
                // as "Napaka: null".
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "Napaka: ${e.message}", Toast.LENGTH_LONG).show()
                    swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun filterAndDisplayRoutes() {
        // Filtriramo po statusu, ki je izbran v currentFilter
        val filteredList = allRoutes.filter { route ->
            val s = route.status?.lowercase() ?: ""
            s == currentFilter
        }
        adapter.updateRoutes(filteredList)
    }
}
