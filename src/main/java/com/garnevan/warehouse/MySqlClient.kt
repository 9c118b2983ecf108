/*
 * Talks to a JSON REST server for the warehouse app, turning each call into a blocking OkHttp
 * request and mapping the reply into model objects with Gson. Every public method builds a path
 * (and, for writes, a JSON body) and hands it to one of the private get, post or delete helpers,
 * which prefix the shared API_URL. The base URL is shared mutable state. It starts at the
 * production address and changes only through init or switchEnvironment, so init should run before
 * the first request. Network and parse failures are caught rather than thrown: reads then return
 * null or an empty collection, and writes return false.
 */
package com.garnevan.warehouse

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object MySqlClient {
    /**
     * Has no initializer; the init block below assigns the production URL, so requests work even
     * before init(context) is called.
     */
    private var API_URL: String
    private const val LOCAL_URL = "https://192.168.178.79:3000/api"
    private const val PROD_URL = "https://203.0.113.10:3000/api"
    
    /**
     * One shared client for all requests. Connect waits up to 10 s, reads 30 s and writes 15 s; a
     * timeout throws, and the helpers turn that into null or false.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()
    /**
     * Media type attached to every POST body built from a JSON string.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    init {
        API_URL = PROD_URL
    }

    /**
     * The string api_url in rams_prefs, when set, takes the place of both fixed server addresses.
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences("rams_prefs", Context.MODE_PRIVATE)
        // use_local_server defaults to false, so with nothing stored the production URL is chosen.
        val useLocal = prefs.getBoolean("use_local_server", false)
        API_URL = prefs.getString("api_url", null) ?: if (useLocal) LOCAL_URL else PROD_URL
    }

    fun switchEnvironment(context: Context, useLocal: Boolean) {
        val prefs = context.getSharedPreferences("rams_prefs", Context.MODE_PRIVATE)
        // apply writes in the background, but API_URL is set right after from the value in hand,
        // so the next request already uses the chosen environment; a stored api_url still
        // overrides it.
        prefs.edit().putBoolean("use_local_server", useLocal).apply()
        API_URL = prefs.getString("api_url", null) ?: if (useLocal) LOCAL_URL else PROD_URL
    }

    fun getBaseUrl(): String {
        return API_URL.replace("/api", "")
    }

    fun connect(): Boolean = true
    fun close() {}

    /**
     * execute() blocks the calling thread. Any non-2xx status or thrown exception yields null, so
     * callers cannot tell a server error from a network failure.
     */
    private fun get(endpoint: String): String? {
        val request = Request.Builder()
            .url("$API_URL$endpoint")
            .build()
        return try {
            // use closes the response, so the connection is released even if reading the body
            // throws.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Success is any 2xx status. A 2xx reply with an empty body returns an empty string, which the
     * write methods still count as success because they only test for null.
     */
    private fun post(endpoint: String, json: String): String? {
        val body = json.toRequestBody(JSON)
        val request = Request.Builder()
            .url("$API_URL$endpoint")
            .post(body)
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun delete(endpoint: String): Boolean {
        val request = Request.Builder()
            .url("$API_URL$endpoint")
            .delete()
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getSuppliers(): List<Supplier> {
        val json = get("/suppliers") ?: return emptyList()
        return try {
            // TypeToken keeps the List element type past erasure, so Gson builds Supplier objects
            // instead of generic maps.
            val type = object : TypeToken<List<Supplier>>() {}.type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun addSupplierEntry(entry: SupplierEntryRequest): Boolean {
        val json = gson.toJson(entry)
        // True whenever post returns a body, whatever that body contains.
        return post("/suppliers/entries", json) != null
    }

    fun getUser(username: String): User? {
        // The username is URL-encoded and sent as a search term with limit=1, so only the first
        // match is used.
        val json = get("/users/list?q=${URLEncoder.encode(username, "UTF-8")}&limit=1") ?: return null
        return try {
            val array = JsonParser.parseString(json).asJsonArray
            if (array.size() > 0) {
                val obj = array[0].asJsonObject
                // password may be absent and then becomes an empty string; the other six fields
                // are required, and a missing one throws and makes the method return null.
                User(
                    obj["id"].asInt,
                    obj["username"].asString,
                    if (obj.has("password")) obj["password"].asString else "",
                    obj["is_admin"].asInt,
                    obj["is_warehouse"].asInt,
                    obj["is_driver"].asInt,
                    obj["active"].asInt
                )
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getRouteByCode(code: String): Route? {
        // The reply may be an array or a single object; parseRoute handles both shapes.
        val json = get("/routes?code=${URLEncoder.encode(code, "UTF-8")}&limit=1") ?: return null
        return parseRoute(json)
    }

    fun getRouteById(id: Int): Route? {
        val json = get("/routes/$id") ?: return null
        return try {
            val obj = JsonParser.parseString(json).asJsonObject
            mapRoute(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * An array yields its first element and an object is mapped directly; an empty array, a JSON
     * null or a primitive gives null.
     */
    private fun parseRoute(json: String): Route? {
        return try {
            val element = JsonParser.parseString(json)
            if (element.isJsonArray) {
                val array = element.asJsonArray
                if (array.size() > 0) {
                    val obj = array[0].asJsonObject
                    mapRoute(obj)
                } else null
            } else if (element.isJsonObject) {
                val obj = element.asJsonObject
                mapRoute(obj)
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun mapRoute(obj: JsonObject): Route {
        // A missing or JSON-null field becomes null for movement_summary and status, an empty
        // string for description and location, and 0 for confirmed; id and code are required.
        val summary = if (obj.has("movement_summary") && !obj["movement_summary"].isJsonNull) obj["movement_summary"].asString else null
        // The fourth and fifth constructor arguments are always 0 here, whatever the reply holds.
        return Route(
            obj["id"].asInt,
            obj["code"].asString,
            if (obj.has("description") && !obj["description"].isJsonNull) obj["description"].asString else "",
            0, 0, 
            if (obj.has("location") && !obj["location"].isJsonNull) obj["location"].asString else "",
            if (obj.has("confirmed")) obj["confirmed"].asInt else 0,
            if (obj.has("status") && !obj["status"].isJsonNull) obj["status"].asString else null,
            summary
        )
    }

    fun updateRoute(id: Int, location: String): Boolean {
        // Sends a nested body, e.g. id 7 and location A1 give {"id":7,"props":{"location":"A1"}}.
        val json = JsonObject().apply {
            addProperty("id", id)
            val props = JsonObject().apply {
                addProperty("location", location)
            }
            add("props", props)
        }.toString()
        return post("/routes/props", json) != null
    }

    fun getDriverNameByUserId(userId: Int): String? {
        // Uses the same endpoint as getDriverIdByUserId, but each call makes its own request;
        // parse errors return null without printing a stack trace.
        val json = get("/android/driver-info/$userId") ?: return null
        return try {
            val obj = JsonParser.parseString(json).asJsonObject
            if (obj.has("name") && !obj["name"].isJsonNull) obj["name"].asString else null
        } catch (e: Exception) {
            null
        }
    }

    fun getDriverIdByUserId(userId: Int): Int? {
        val json = get("/android/driver-info/$userId") ?: return null
        return try {
            val obj = JsonParser.parseString(json).asJsonObject
            if (obj.has("id")) obj["id"].asInt else null
        } catch (e: Exception) {
            null
        }
    }

    fun getDriverRoutes(driverUsername: String, userId: Int = -1): List<Route> {
        // userId is sent unchanged, so the default -1 appears literally in the query.
        val json = get("/android/driver-routes?username=${URLEncoder.encode(driverUsername, "UTF-8")}&userId=$userId") ?: return emptyList()
        return parseRouteList(json)
    }

    fun confirmRouteLoading(routeId: Int): Boolean {
        val json = JsonObject().apply {
            addProperty("id", routeId)
            // confirmed is always sent as 1; this method cannot unset it.
            addProperty("confirmed", 1)
        }.toString()
        return post("/routes/confirm", json) != null
    }

    fun confirmRouteLoadingWithSignature(routeId: Int, signatureBase64: String): Boolean {
        val json = JsonObject().apply {
            addProperty("signature", signatureBase64)
        }.toString()
        // The route id goes in the path, and the body carries only the signature string.
        return post("/android/routes/$routeId/confirm-loading", json) != null
    }

    fun getRouteStops(routeId: Int): List<Stop> {
        val json = get("/routes/$routeId/stops") ?: return emptyList()
        return try {
            val array = JsonParser.parseString(json).asJsonArray
            // One malformed element, such as one missing id, route_id or position, fails the whole
            // parse, and the method returns an empty list rather than the remaining stops.
            array.map { 
                val obj = it.asJsonObject
                // A missing or null name or address becomes a fixed placeholder string, status
                // defaults to pending, and coordinates stay null.
                Stop(
                    obj["id"].asInt,
                    obj["route_id"].asInt,
                    if (obj.has("name") && !obj["name"].isJsonNull) obj["name"].asString else "Neznana stranka",
                    if (obj.has("address") && !obj["address"].isJsonNull) obj["address"].asString else "Brez naslova",
                    obj["position"].asInt,
                    if (obj.has("status") && !obj["status"].isJsonNull) obj["status"].asString else "pending",
                    if (obj.has("lat") && !obj["lat"].isJsonNull) obj["lat"].asDouble else null,
                    if (obj.has("lon") && !obj["lon"].isJsonNull) obj["lon"].asDouble else null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getWarehouseRoutes(): List<Route> {
        val json = get("/android/warehouse-routes") ?: return emptyList()
        return parseRouteList(json)
    }

    private fun parseRouteList(json: String): List<Route> {
        return try {
            val array = JsonParser.parseString(json).asJsonArray
            // Any element that is not an object or lacks id or code makes the whole list empty.
            array.map { mapRoute(it.asJsonObject) }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getPackagingTypes(): List<PackagingType> {
        val json = get("/packaging-types") ?: return emptyList()
        return try {
            val array = JsonParser.parseString(json).asJsonArray
            array.map {
                val obj = it.asJsonObject
                // All three fields are required; a missing one empties the whole result.
                PackagingType(obj["id"].asInt, obj["name"].asString, obj["active"].asInt)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getMovementItems(routeId: Int): Map<Int, Int> {
        // Needs two requests: the route is fetched first to get its code, and an unknown route or
        // a null code gives an empty map.
        val route = getRouteById(routeId) ?: return emptyMap()
        val routeCode = route.code ?: return emptyMap()
        // The query parameter named routeId carries the route code, not the numeric id.
        val json = get("/movements/analytics/open-detail?routeId=${URLEncoder.encode(routeCode, "UTF-8")}") ?: return emptyMap()
        return try {
            val array = JsonParser.parseString(json).asJsonArray
            val map = mutableMapOf<Int, Int>()
            array.forEach {
                val obj = it.asJsonObject
                if (obj.has("packaging_type_id") && obj.has("out_qty")) {
                    // Entries lacking either key are skipped. If a packaging type appears twice,
                    // the later quantity wins, e.g. (3, 5) then (3, 2) leaves 3 mapped to 2.
                    map[obj["packaging_type_id"].asInt] = obj["out_qty"].asInt
                }
            }
            map
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

    fun addMovementRecord(routeId: Int, packagingTypeId: Int, quantity: Int): Boolean {
        val json = JsonObject().apply {
            addProperty("routeId", routeId)
            addProperty("packagingTypeId", packagingTypeId)
            addProperty("quantity", quantity)
        }.toString()
        return post("/android/scan", json) != null
    }

    fun updateStopStatus(
        stopId: Int,
        status: String,
        note: String? = null,
        lat: Double? = null,
        lon: Double? = null
    ): Boolean {
        // Null optional arguments are left out of the body entirely instead of being sent as JSON
        // null.
        val json = JsonObject().apply {
            addProperty("status", status)
            if (note != null) addProperty("note", note)
            if (lat != null) addProperty("lat", lat)
            if (lon != null) addProperty("lon", lon)
        }.toString()
        return post("/android/routes/stops/$stopId/status", json) != null
    }
}
