package com.garnevan.warehouse

/**
 * Sent as JSON by Gson, so the field names are the API's.
 */
data class SupplierEntryRequest(
    val supplier_id: Int,
    val packaging_type_id: Int,
    val quantity: Int
)
