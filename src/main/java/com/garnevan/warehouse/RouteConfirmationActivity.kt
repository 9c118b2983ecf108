/*
 * Shows one route's details and sends its loading confirmation together with the signature drawn
 * on screen. The route id comes from the ROUTE_ID extra. Details are read from MySqlClient on an
 * IO coroutine and shown on the main thread. Confirming encodes the signature as a base64 PNG and
 * sends it with the id; success closes the screen.
 */
package com.garnevan.warehouse

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/**
 * Confirms a route's loading with the signature drawn on screen.
 */
class RouteConfirmationActivity : AppCompatActivity() {

    /**
     * -1 is both the default for a missing extra and the rejection value, so a route id of -1 is
     * treated as missing.
     */
    private var routeId: Int = -1
    private lateinit var signaturePad: SignaturePad
    private lateinit var btnConfirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_confirmation)

        routeId = intent.getIntExtra("ROUTE_ID", -1)
        if (routeId == -1) {
            Toast.makeText(this, "Napaka: Manjkajoči podatki o ruti", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        signaturePad = findViewById(R.id.signature_pad)
        btnConfirm = findViewById(R.id.btn_confirm)
        findViewById<Button>(R.id.btn_clear).setOnClickListener { signaturePad.clear() }
        btnConfirm.setOnClickListener { confirmLoading() }

        fetchRoute()
    }

    private fun fetchRoute() {
        val tvInfo = findViewById<TextView>(R.id.tv_route_info)
        tvInfo.text = "Nalaganje..."
        CoroutineScope(Dispatchers.IO).launch {
            val route = MySqlClient.getRouteById(routeId)
            withContext(Dispatchers.Main) {
                // ifEmpty turns an empty movementSummary into null, so both "" and null show
                // "(Prazno)"; a null description, location or status each gets its own fallback.
                tvInfo.text = if (route == null) {
                    "Ruta ni najdena"
                } else {
                    "Ruta: ${route.code}\n${route.description ?: "Brez opisa"}\n" +
                        "Lokacija: ${route.location ?: "-"}\nStatus: ${route.status ?: "?"}\n" +
                        "Embalaža: ${route.movementSummary?.ifEmpty { null } ?: "(Prazno)"}"
                }
            }
        }
    }

    private fun confirmLoading() {
        if (signaturePad.isEmpty) {
            Toast.makeText(this, "Manjka podpis", Toast.LENGTH_SHORT).show()
            return
        }
        val png = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect.
        signaturePad.signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        // NO_WRAP yields one line with no line breaks in the encoded text.
        val signatureBase64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)

        // Disabled so another tap cannot send a second request. It is re-enabled on both outcomes,
        // and on success the activity finishes.
        btnConfirm.isEnabled = false
        CoroutineScope(Dispatchers.IO).launch {
            val success = MySqlClient.confirmRouteLoadingWithSignature(routeId, signatureBase64)
            withContext(Dispatchers.Main) {
                btnConfirm.isEnabled = true
                if (success) {
                    Toast.makeText(this@RouteConfirmationActivity, "Nalaganje potrjeno", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@RouteConfirmationActivity, "Napaka pri potrjevanju (Preveri povezavo)", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
