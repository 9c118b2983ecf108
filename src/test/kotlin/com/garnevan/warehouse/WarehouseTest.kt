/*
 * Tests the warehouse screens. home starts WarehouseHomeActivity, which hosts its screens as
 * fragments in fragmentContainer. openMovements opens the movements fragment and waits for its two
 * waiting routes. card scrolls the list and waits until a holder for that position exists. codes
 * reads every item's route code through card. The tests cover menu navigation and back handling,
 * status filters and refresh, the packaging edit dialog, card binding by WarehouseRouteAdapter,
 * signature confirmation and supplier entry.
 */
package com.garnevan.warehouse

import android.graphics.Color
import android.util.Base64
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WarehouseTest : AppTest() {

    private fun home() = Robolectric.buildActivity(WarehouseHomeActivity::class.java).setup().get()

    /** The movements list opened from the home menu, loaded, on its default (waiting) filter. */
    private fun openMovements(): WarehouseHomeActivity {
        val activity = home()
        activity.findViewById<Button>(R.id.btn_movements).performClick()
        // The list exists only after the fragment is shown, hence the safe calls; the default
        // filter gives R-103 and R-104.
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 2 }
        return activity
    }

    private fun AppCompatActivity.card(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView binds only positions it has laid out, so the list is scrolled first and a
        // frame is run until the holder appears.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun AppCompatActivity.codes(): List<String> {
        val count = findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount
        // Going through card for each position reaches items that start off screen.
        return (0 until count).map { card(it).findViewById<TextView>(R.id.tv_route_code).text.toString() }
    }

    @Test
    fun homeMenuLeadsToTheWarehouseScreens() {
        prefs.edit().putString("username", "skladisce").putInt("user_id", 2).commit()
        val activity = home()
        val screens = activity.supportFragmentManager
        assertTrue(screens.findFragmentById(R.id.fragmentContainer) is HomeMenuFragment)

        activity.findViewById<Button>(R.id.btn_movements).performClick()
        waitFor { screens.findFragmentById(R.id.fragmentContainer) is MovementsFragment }
        // Back pops the movements fragment rather than finishing the activity.
        activity.onBackPressed()
        waitFor { screens.findFragmentById(R.id.fragmentContainer) is HomeMenuFragment }
        assertFalse(activity.isFinishing)

        activity.findViewById<Button>(R.id.btn_packaging).performClick()
        assertEquals(WarehouseMovementsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // With only the home menu left, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        activity.findViewById<Button>(R.id.btn_logout).performClick()
        assertFalse(prefs.contains("user_id"))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun movementsListFiltersRefreshesAndOpensScreens() {
        val activity = openMovements()
        assertEquals(listOf("R-103", "R-104"), activity.codes())
        activity.findViewById<Button>(R.id.btn_filter_prepared).performClick()
        waitFor()
        assertEquals(listOf("R-101"), activity.codes())

        // Changing the server row does nothing on screen until the list is refreshed.
        row("routes", 103).addProperty("status", "v_dostavi")
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The refresh listener is held in a private field; calling it runs the same path as a
        // swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !swipe.isRefreshing }
        // After refresh, R-103 with status v_dostavi appears under the prepared filter next to
        // R-101.
        assertEquals(listOf("R-101", "R-103"), activity.codes())

        activity.card(1).findViewById<Button>(R.id.btn_confirm_route).performClick()
        val confirm = shadowOf(activity).nextStartedActivity
        assertEquals(RouteConfirmationActivity::class.java.name, confirm.component?.className)
        // Card 1 under this filter is R-103, so its id goes to the confirmation screen as
        // ROUTE_ID.
        assertEquals(103, confirm.getIntExtra("ROUTE_ID", -1))
        activity.findViewById<Button>(R.id.btn_supplier_entry).performClick()
        assertEquals(SupplierEntryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun filtersMatchLowercasedStatusAndNeverANullOne() {
        // Upper case V_DOSTAVI still matches a filter after lowercasing, and a null status matches
        // none.
        row("routes", 103).addProperty("status", "V_DOSTAVI")
        row("routes", 104).add("status", JsonNull.INSTANCE)
        val activity = Robolectric.buildActivity(WarehouseMovementsActivity::class.java).setup().get()
        waitFor { !activity.binding.swipeRefresh.isRefreshing }
        // With R-103 moved out and R-104 null, the waiting filter is empty; the prepared filter
        // then shows R-101 and R-103.
        assertEquals(emptyList<String>(), activity.codes())
        activity.binding.btnFilterPrepared.performClick()
        assertEquals(listOf("R-101", "R-103"), activity.codes())
    }

    @Test
    fun editingPackagingSendsOnlyChangedValues() {
        val activity = Robolectric.buildActivity(WarehouseMovementsActivity::class.java).setup().get()
        waitFor { activity.binding.recyclerView.adapter!!.itemCount == 2 }
        // Card 0 is R-103; its dialog loads one row per packaging type, with only the third
        // holding a quantity (25), and location C3.
        activity.card(0).findViewById<Button>(R.id.btn_add_movement).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = dialog.findViewById<LinearLayout>(R.id.ll_packaging_container)!!
        waitFor { rows.childCount == 3 }
        val quantities = (0 until 3).map { (rows.getChildAt(it) as LinearLayout).getChildAt(1) as EditText }
        assertEquals(listOf("", "", "25"), quantities.map { it.text.toString() })
        assertEquals("C3", dialog.findViewById<EditText>(R.id.et_location)!!.text.toString())

        dialog.findViewById<EditText>(R.id.et_location)!!.setText("K7")
        quantities[0].setText("6")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Spremembe shranjene" && row("routes", 103)["location"].asString == "K7" }
        val stored = api.data.getAsJsonArray("quantities").map { it.asJsonObject }.filter { it["route_id"].asInt == 103 }
        // The server holds type 1 at 6 and type 3 at 25; type 2, left blank, has no row.
        assertEquals(mapOf(1 to 6, 3 to 25), stored.associate { it["packaging_type_id"].asInt to it["quantity"].asInt })
        // The card's summary is reloaded after saving, one bullet line per stored packaging.
        waitFor { activity.card(0).findViewById<TextView>(R.id.tv_pallets).text == "• Karton: 25\n• EUR paleta: 6" }
    }

    @Test
    fun routeCardsShowStatusAndSummary() {
        // A themed context lets the card layout resolve the app's theme attributes outside an
        // activity.
        val parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_Warehouse))
        val adapter = WarehouseRouteAdapter(listOf(
            Route(1, "R-1", null, 0, 0, null, 0, "pripravljeno", "EUR paleta: 4, Zaboj: 10"),
            Route(2, "R-2", "Celje", 0, 0, null, 0, "v_dostavi", ""),
            Route(3, "R-3", "Koper", 0, 0, null, 0, null)
        ), {}, {})
        // Holders are created and bound directly, with no list layout, one per route.
        val cards = (0 until 3).map { adapter.createViewHolder(parent, 0).apply { adapter.bindViewHolder(this, it) } }
        // Statuses are shown upper-cased with underscores as spaces; a null status shows "?". Each
        // case gets its own colour.
        assertEquals(listOf("PRIPRAVLJENO", "V DOSTAVI", "?"), cards.map { it.tvStatus.text.toString() })
        val colors = listOf(android.R.color.holo_green_dark, R.color.rams_blue, android.R.color.holo_orange_dark)
        assertEquals(colors.map { app.getColor(it) }, cards.map { it.tvStatus.currentTextColor })
        // A comma-separated summary becomes one bullet line per part; an empty or omitted summary
        // shows "• (Prazno)".
        assertEquals(listOf("• EUR paleta: 4\n• Zaboj: 10", "• (Prazno)", "• (Prazno)"), cards.map { it.tvPallets.text.toString() })
        // The first route's null third argument is shown as "Brez opisa".
        assertEquals("Brez opisa", cards[0].tvDesc.text.toString())
    }

    @Test
    fun loadingIsConfirmedWithASignature() {
        val movements = openMovements()
        movements.card(0).findViewById<Button>(R.id.btn_confirm_route).performClick()
        val screen = Robolectric.buildActivity(RouteConfirmationActivity::class.java, shadowOf(movements).nextStartedActivity).setup().get()
        val info = screen.findViewById<TextView>(R.id.tv_route_info)
        waitFor { info.text.startsWith("Ruta: R-103") }
        assertTrue(info.text.contains("Embalaža: Karton: 25"))

        screen.findViewById<Button>(R.id.btn_confirm).performClick()
        // Confirming with an empty pad is refused before anything is sent, so the server row has
        // no signature.
        assertEquals("Manjka podpis", ShadowToast.getTextOfLatestToast())
        assertFalse(row("routes", 103).has("signature"))

        val pad = screen.findViewById<View>(R.id.signature_pad)
        // Four events, 40 ms apart, draw a stroke from (10, 5) to (150, 75), since y is half of x.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 150f)
            .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 40L, action, x, x / 2, 0)) }
        screen.findViewById<Button>(R.id.btn_confirm).performClick()
        waitFor { screen.isFinishing }
        assertEquals(1, row("routes", 103)["confirmed"].asInt)
        val png = Base64.decode(row("routes", 103)["signature"].asString, Base64.DEFAULT)
        // The stored value is Base64 for an image whose bytes 1 to 3 read "PNG", as the PNG file
        // signature requires.
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun supplierEntryIsRecorded() {
        val movements = openMovements()
        movements.findViewById<Button>(R.id.btn_supplier_entry).performClick()
        val screen = Robolectric.buildActivity(SupplierEntryActivity::class.java, shadowOf(movements).nextStartedActivity).setup().get()
        val suppliers = screen.findViewById<Spinner>(R.id.spinner_supplier)
        // The spinner fills once the two suppliers are loaded from the API.
        waitFor { suppliers.adapter?.count == 2 }
        val quantity = screen.findViewById<EditText>(R.id.et_quantity)

        screen.findViewById<Button>(R.id.btn_save).performClick()
        // A save without a quantity is refused with a toast and sends nothing.
        assertEquals("Vnesite količino", ShadowToast.getTextOfLatestToast())

        suppliers.setSelection(1)
        screen.findViewById<Spinner>(R.id.spinner_packaging).setSelection(2)
        quantity.setText("12")
        screen.findViewById<Button>(R.id.btn_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Vnos shranjen" }
        val entry = api.data.getAsJsonArray("supplier_entries").single().asJsonObject
        // Spinner positions 1 and 2 give supplier 2 and packaging type 3, and the quantity field
        // is cleared after a save.
        assertEquals(listOf(2, 3, 12), listOf("supplier_id", "packaging_type_id", "quantity").map { entry[it].asInt })
        assertEquals("", quantity.text.toString())
    }
}
