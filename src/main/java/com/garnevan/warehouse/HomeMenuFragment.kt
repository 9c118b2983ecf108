/*
 * Shows the home menu layout and wires its two buttons: one swaps a MovementsFragment into the
 * host activity, the other opens WarehouseMovementsActivity as a separate screen.
 */
package com.garnevan.warehouse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * The warehouse home screen's root menu.
 */
class HomeMenuFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires WarehouseHomeActivity as the host; any other activity throws
        // ClassCastException on tap.
        view.findViewById<Button>(R.id.btn_movements).setOnClickListener {
            (requireActivity() as WarehouseHomeActivity).loadFragment(MovementsFragment())
        }
        view.findViewById<Button>(R.id.btn_packaging).setOnClickListener {
            startActivity(Intent(requireActivity(), WarehouseMovementsActivity::class.java))
        }
    }
}
