/*
 * Loads the supplier and packaging-type lists, shows their names in two spinners, and saves one
 * entry for the chosen pair with a typed quantity. Both lists come from MySqlClient one after the
 * other in a single IO coroutine. They replace the fields and adapters together on the main
 * thread, so a spinner position indexes the matching list. Saving checks the quantity first, then
 * the selections, and posts the request on IO.
 */
package com.garnevan.warehouse

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Records a quantity of one packaging type received from a supplier.
 */
class SupplierEntryActivity : AppCompatActivity() {

    /**
     * Empty until the fetch finishes; a save before then finds no selection and shows the
     * choose-supplier message.
     */
    private var suppliers = emptyList<Supplier>()
    private var packagingTypes = emptyList<PackagingType>()

    private lateinit var spinnerSupplier: Spinner
    private lateinit var spinnerPackaging: Spinner
    private lateinit var etQuantity: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_entry)

        spinnerSupplier = findViewById(R.id.spinner_supplier)
        spinnerPackaging = findViewById(R.id.spinner_packaging)
        etQuantity = findViewById(R.id.et_quantity)
        findViewById<Button>(R.id.btn_save).setOnClickListener { saveEntry() }

        fetchChoices()
    }

    private fun fetchChoices() {
        CoroutineScope(Dispatchers.IO).launch {
            val fetchedSuppliers = MySqlClient.getSuppliers()
            val fetchedTypes = MySqlClient.getPackagingTypes()
            withContext(Dispatchers.Main) {
                suppliers = fetchedSuppliers
                packagingTypes = fetchedTypes
                spinnerSupplier.adapter = ArrayAdapter(this@SupplierEntryActivity, android.R.layout.simple_spinner_dropdown_item, suppliers.map { it.name })
                spinnerPackaging.adapter = ArrayAdapter(this@SupplierEntryActivity, android.R.layout.simple_spinner_dropdown_item, packagingTypes.map { it.name })
            }
        }
    }

    private fun saveEntry() {
        // The trimmed text must parse as an Int: " 12 " gives 12, while "" or "12a" gives null. A
        // leading sign such as "-3" is accepted.
        val quantity = etQuantity.text.toString().trim().toIntOrNull()
        if (quantity == null) {
            Toast.makeText(this, "Vnesite količino", Toast.LENGTH_SHORT).show()
            return
        }
        // getOrNull covers INVALID_POSITION (-1), which a spinner with no adapter or no items
        // reports.
        val supplier = suppliers.getOrNull(spinnerSupplier.selectedItemPosition)
        val type = packagingTypes.getOrNull(spinnerPackaging.selectedItemPosition)
        if (supplier == null || type == null) {
            Toast.makeText(this, "Izberite dobavitelja in embalažo", Toast.LENGTH_SHORT).show()
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val success = MySqlClient.addSupplierEntry(SupplierEntryRequest(supplier.id, type.id, quantity))
            withContext(Dispatchers.Main) {
                if (success) {
                    Toast.makeText(this@SupplierEntryActivity, "Vnos shranjen", Toast.LENGTH_SHORT).show()
                    // Only the quantity is cleared; both spinner selections stay for the next
                    // entry.
                    etQuantity.text.clear()
                } else {
                    Toast.makeText(this@SupplierEntryActivity, "Napaka pri shranjevanju", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
