package com.garnevan.warehouse

import android.content.Context
import android.os.Looper
import com.garnevan.warehouse.data.AppDatabase
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStub
import java.time.Duration

/**
 * Each test gets a fresh API stand-in, pointed at by the api_url setting, and an empty database.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiStub
    val app: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("rams_prefs", Context.MODE_PRIVATE)

    @Before
    fun startApi() {
        api = ApiStub.start(0)
        prefs.edit().putString("api_url", api.apiUrl()).commit()
        MySqlClient.init(app)
        // The database singleton outlives a test's application: start each test on a new one.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopApi() {
        api.stop()
    }

    /**
     * Runs the main looper a frame at a time, at least once, until done() holds; the app's background work
     * posts its results there, and views are laid out on frames.
     */
    fun waitFor(done: () -> Boolean = { true }) {
        val deadline = System.currentTimeMillis() + 10_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    fun row(table: String, id: Int): JsonObject =
        api.data.getAsJsonArray(table).map { it.asJsonObject }.first { it["id"].asInt == id }
}
