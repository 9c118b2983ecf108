/*
 * Signs a user in against a remote database and then opens a screen chosen by stored role flags.
 * onCreate initializes MySqlClient, wires a long-press environment picker, runs the update check,
 * and skips straight to the role screen when a saved user_id exists. login checks the fields and
 * fetches the user on the IO dispatcher, then moves to the main thread to update the UI, verify
 * the password with checkPassword, save the user's id, name and three role flags in rams_prefs,
 * and call startRoleActivity. startRoleActivity reads those same preference keys, so the names
 * written in login and read there must match.
 */
package com.garnevan.warehouse

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garnevan.warehouse.databinding.ActivityLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.mindrot.jbcrypt.BCrypt

class LoginActivity : AppCompatActivity() {
    lateinit var binding: ActivityLoginBinding
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialization comes before the picker or login can reach switchEnvironment, connect or
        // getUser.
        MySqlClient.init(this)

        binding.logo.setOnLongClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Izberi okolje")
            val opts = arrayOf("Produkcija (203.0.113...)", "Lokalno (192.168...)")
            builder.setItems(opts) { _, which ->
                val isLocal = which == 1
                // which is the index into opts, so only index 1 selects the local environment and
                // any other index selects production.
                MySqlClient.switchEnvironment(this, isLocal)
                Toast.makeText(
                    this,
                    "Okolje: " + (if (isLocal) "Lokalno" else "Produkcija"),
                    Toast.LENGTH_SHORT
                ).show()
                // The update check runs again after every environment switch, not only once at
                // startup.
                Updater.checkForUpdates(this)
            }
            builder.show()
            // Returning true consumes the long press, so no ordinary click is delivered for the
            // same touch.
            true
        }

        sharedPreferences = getSharedPreferences("rams_prefs", MODE_PRIVATE)

        Updater.checkForUpdates(this)

        // Check auto login
        if (sharedPreferences.contains("user_id")) {
            // Only the presence of user_id is tested; the role flags are read later with a default
            // of 0, so a missing flag sends the user to MainActivity.
            startRoleActivity()
        }

        binding.btnLogin.setOnClickListener {
            login()
        }

        // Covers both the soft keyboard's Done action, where event may be null, and a hardware
        // Enter key, where only ACTION_DOWN counts so that the key's up event does not call login
        // a second time.
        binding.etPassword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                login()
                true
            } else {
                false
            }
        }
    }

    private fun login() {
        val username = binding.etUsername.text.toString().trim()
        // Both fields are trimmed, so leading or trailing spaces typed in the password are dropped
        // before comparison.
        val password = binding.etPassword.text.toString().trim()

        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Vnesite uporabni\u0161ko ime in geslo", Toast.LENGTH_SHORT).show()
            return
        }

        binding.tvError.visibility = View.GONE
        // The button stays disabled until one of the three Main-thread blocks below re-enables it.
        binding.btnLogin.isEnabled = false
        binding.btnLogin.text = "PRIJAVA..."

        // Database work runs here off the main thread; every view change is wrapped in
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connected = MySqlClient.connect()

                if (!connected) {
                    withContext(Dispatchers.Main) {
                        binding.btnLogin.isEnabled = true
                        binding.btnLogin.text = "PRIJAVA"
                        binding.tvError.text = "Napaka pri povezavi z bazo"
                        binding.tvError.visibility = View.VISIBLE
                    }
                    return@launch
                }

                val user = MySqlClient.getUser(username)

                withContext(Dispatchers.Main) {
                    binding.btnLogin.isEnabled = true
                    binding.btnLogin.text = "PRIJAVA"

                    if (user == null) {
                        binding.tvError.text = "Uporabnik ne obstaja"
                        binding.tvError.visibility = View.VISIBLE
                    } else if (user.active == 0) {
                        binding.tvError.text = "Uporabnik ni aktiven"
                        binding.tvError.visibility = View.VISIBLE
                    } else {
                        val isMatch = checkPassword(password, user.password)
                        if (isMatch) {
                            // apply updates the in-memory preferences at once, so
                            // startRoleActivity, called right after, already sees the new flags.
                            sharedPreferences.edit()
                                .putInt("user_id", user.id)
                                .putString("username", user.username)
                                .putInt("is_admin", user.is_admin)
                                .putInt("is_warehouse", user.is_warehouse)
                                .putInt("is_driver", user.is_driver)
                                .apply()

                            Toast.makeText(this@LoginActivity, "Prijava uspe\u0161na", Toast.LENGTH_SHORT).show()
                            startRoleActivity()
                        } else {
                            // The length > 3 test guarantees at least four characters, so
                            // substring(0, 4) stays in range; shorter values show "???".
                            val hashPreview = if (user.password.length > 3) user.password.substring(0, 4) else "???"
                            binding.tvError.text = "Napa\u010dno geslo (Hash: $hashPreview)"
                            binding.tvError.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (t: Throwable) {
                // Any throwable from connect, getUser or the Main-thread block lands here and
                // restores the button.
                withContext(Dispatchers.Main) {
                    binding.btnLogin.isEnabled = true
                    binding.btnLogin.text = "PRIJAVA"
                    binding.tvError.text = "Napaka: ${t.message}"
                    binding.tvError.visibility = View.VISIBLE
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * Keys are tried in list order; each string is hashed with SHA-256 into a 32-byte AES-256 key,
     * exactly as written.
     */
    private val SECRET_KEYS = listOf(
        "YOUR_SECRET_KEY",
        " YOUR_SECRET_KEY"
    )

    fun checkPassword(inputPass: String, storedPass: String): Boolean {
        if (storedPass.startsWith("v1:gcm:")) {
            // Manual GCM decryption
            try {
                val parts = storedPass.split(":")
                // Expected layout is v1:gcm:iv:ciphertext:tag, so a valid value splits into five
                // parts with the Base64 fields at indices 2 to 4; any other count fails without
                // decoding.
                if (parts.size != 5) return false

                val iv = android.util.Base64.decode(parts[2], android.util.Base64.NO_WRAP)
                val ct = android.util.Base64.decode(parts[3], android.util.Base64.NO_WRAP)
                val tag = android.util.Base64.decode(parts[4], android.util.Base64.NO_WRAP)

                // GCM decryption in javax.crypto expects the tag appended after the ciphertext;
                // for example a 10-byte ciphertext and 16-byte tag give a 26-byte array with the
                // tag at offset 10.
                val fullCipher = ByteArray(ct.size + tag.size)
                System.arraycopy(ct, 0, fullCipher, 0, ct.size)
                System.arraycopy(tag, 0, fullCipher, ct.size, tag.size)

                var lastError: String? = null
                for (keyStr in SECRET_KEYS) {
                    try {
                        val digest = java.security.MessageDigest.getInstance("SHA-256")
                        val keyBytes = digest.digest(keyStr.toByteArray(java.nio.charset.StandardCharsets.UTF_8))
                        val key = javax.crypto.spec.SecretKeySpec(keyBytes, "AES")

                        val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
                        // A 128-bit tag length means the last 16 bytes of fullCipher are treated
                        // as the tag.
                        val spec = javax.crypto.spec.GCMParameterSpec(128, iv)
                        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, spec)

                        // doFinal throws when the tag fails to verify under this key; the
                        // exception is caught and the next key is tried, as is a key that decrypts
                        // to a different password.
                        val decryptedBytes = cipher.doFinal(fullCipher)
                        val decryptedPass = String(decryptedBytes, java.nio.charset.StandardCharsets.UTF_8)

                        if (inputPass == decryptedPass) return true
                    } catch (e: Exception) {
                        lastError = e.message
                        // Continue to next key
                    }
                }
                println("Decryption failed. Last error: $lastError")
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else {
            // Assume BCrypt
            var hash = storedPass
            // jBCrypt only accepts the $2a$ revision, so $2y$ and $2b$ prefixes are rewritten; for
            // example "$2y$10$abc" becomes "$2a$10$abc", since substring(4) drops the
            // four-character prefix.
            if (hash.startsWith("\$2y\$") || hash.startsWith("\$2b\$")) {
                hash = "\$2a\$" + hash.substring(4)
            }
            return try {
                // A malformed hash makes checkpw throw, and the result is then reported as a wrong
                // password.
                BCrypt.checkpw(inputPass, hash)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    fun startRoleActivity() {
        val isWarehouse = sharedPreferences.getInt("is_warehouse", 0)
        val isDriver = sharedPreferences.getInt("is_driver", 0)
        val isAdmin = sharedPreferences.getInt("is_admin", 0)

        // Driver is checked first, so a user flagged as both driver and admin opens
        // DriverActivity; only the exact value 1 counts as set.
        val intent = if (isDriver == 1) {
            Intent(this, DriverActivity::class.java)
        } else if (isWarehouse == 1 || isAdmin == 1) {
            Intent(this, WarehouseHomeActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }

        startActivity(intent)
        // Finishing removes the login screen from the back stack, so Back from the role screen
        // does not return here.
        finish()
    }
}
