/*
 * Hosts the warehouse menu screens in a single fragment container, shows the stored username in
 * the footer and handles logout. onCreate reads the "rams_prefs" preferences, then adds
 * HomeMenuFragment as the root screen without a back-stack entry. Later screens come through
 * loadFragment, which pushes onto the back stack by default. Back on the home menu closes the
 * activity, and logout clears the preferences before opening LoginActivity.
 */
package com.garnevan.warehouse

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garnevan.warehouse.databinding.ActivityWarehouseHomeMenuBinding

class WarehouseHomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWarehouseHomeMenuBinding
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWarehouseHomeMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sharedPreferences = getSharedPreferences("rams_prefs", Context.MODE_PRIVATE)

        // Prikaži uporabnika v nogi
        val username = sharedPreferences.getString("username", "Delavec") ?: "Delavec"
        binding.footer.tvUsername.text = "Uporabnik: $username"

        // After a configuration change the fragment manager restores the shown fragment, so the
        // home menu is added only when the container is empty; otherwise the restored screen would
        // be replaced by the home menu.
        if (savedInstanceState == null || supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            loadFragment(HomeMenuFragment(), false)
        }

        // Nastavi poslušalce (predvsem za Odjavo)
        setupListeners()
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // On the home menu back closes the activity; on any other screen the default handling pops
        // the last back-stack entry.
        if (currentFragment is HomeMenuFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun loadFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)

        // Na sklad dodamo samo, če je zahtevano
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction.commit()
    }

    private fun setupListeners() {
        binding.footer.btnLogout.setOnClickListener {
            // Clearing removes every key in the preferences file, including the username shown in
            // the footer, not only login data.
            sharedPreferences.edit().clear().apply()
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing removes this activity, so back from the login screen does not return to
            // the menu.
            finish()
        }
    }
}
