package com.garnevan.warehouse

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LoginActivityTest : AppTest() {

    @Test
    fun startsWithItsFields() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.binding.etUsername.visibility)
        assertEquals(View.VISIBLE, activity.binding.etPassword.visibility)
        assertEquals("PRIJAVA", activity.binding.btnLogin.text.toString())
    }
}
