/*
 * Binds a list of routes into RecyclerView rows showing code, description, a bulleted movement
 * list and a coloured status label. Each row's two buttons pass its Route to the callbacks given
 * by the owner, which decides what editing and confirming do. The whole list is swapped through
 * updateRoutes, which redraws every row.
 */
package com.garnevan.warehouse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class WarehouseRouteAdapter(
    private var routes: List<Route>,
    private val onEditClick: (Route) -> Unit,
    private val onConfirmClick: (Route) -> Unit
) : RecyclerView.Adapter<WarehouseRouteAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_warehouse_route, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routes[position]

        holder.tvCode.text = route.code
        holder.tvDesc.text = route.description ?: "Brez opisa"

        // Izpisi kot seznam
        if (!route.movementSummary.isNullOrEmpty()) {
            // The summary is split on comma plus space, so "A, B" becomes "A\n• B", and the prefix
            // below makes it "• A\n• B"; a null or empty summary shows the placeholder instead.
            val formatted = route.movementSummary.replace(", ", "\n• ")
            holder.tvPallets.text = "• $formatted"
        } else {
            holder.tvPallets.text = "• (Prazno)"
        }

        // Status Barva in Tekst
        val statusText = when(route.status) {
            "pripravljeno" -> "PRIPRAVLJENO"
            "caka_na_pripravo" -> "ČAKA NA PRIPRAVO"
            "v_dostavi" -> "V DOSTAVI"
            else -> route.status?.uppercase() ?: "?"
        }
        // Known status codes map to fixed labels; any other value is shown uppercased, and a null
        // status shows "?".
        holder.tvStatus.text = statusText

        // Only "pripravljeno" and "v_dostavi" get their own colours; waiting, unknown and null
        // statuses all fall back to orange.
        val colorRes = when(route.status) {
            "pripravljeno" -> android.R.color.holo_green_dark
            "v_dostavi" -> R.color.rams_blue
            else -> android.R.color.holo_orange_dark
        }
        holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, colorRes))

        // Listeners are set on every bind because a recycled holder would otherwise keep the route
        // of an earlier position.
        holder.btnAddMovement.setOnClickListener { onEditClick(route) }
        holder.btnConfirm.setOnClickListener { onConfirmClick(route) }
    }

    override fun getItemCount() = routes.size

    fun updateRoutes(newRoutes: List<Route>) {
        this.routes = newRoutes
        // No finer change information is given, so the adapter rebinds all rows, even ones whose
        // routes did not change.
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCode: TextView = view.findViewById(R.id.tv_route_code)
        val tvStatus: TextView = view.findViewById(R.id.tv_route_status)
        val tvDesc: TextView = view.findViewById(R.id.tv_route_desc)
        val tvPallets: TextView = view.findViewById(R.id.tv_pallets) // Seznam
        val btnAddMovement: Button = view.findViewById(R.id.btn_add_movement)
        val btnConfirm: Button = view.findViewById(R.id.btn_confirm_route)
    }
}
