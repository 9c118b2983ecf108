package com.garnevan.warehouse

/**
 * confirmed is an Int flag (1 = loaded); movementSummary comes only from the warehouse list.
 */
data class Route(
    val id: Int,
    val code: String,
    val description: String?,
    val pallets: Int?,
    val packages: Int?,
    val location: String?,
    val confirmed: Int?,
    val status: String?,
    val movementSummary: String? = null
)
