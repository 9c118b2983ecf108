/*
 * One stop of a route, with its place in the sequence and optional coordinates.
 */
package com.garnevan.warehouse

data class Stop(
    val id: Int,
    val route_id: Int,
    val client_name: String,
    val address: String,
    val sequence: Int,
    val status: String,
    val latitude: Double?,
    val longitude: Double?
)
