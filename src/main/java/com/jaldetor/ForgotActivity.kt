package com.jaldetor

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.ActivityForgotBinding
import kotlinx.coroutines.launch

/** "Forgot your passphrase?" screen. Sends the entered e-mail to the server; the same
 *  confirmation line is shown regardless, not only when we know it succeeded. */
class ForgotActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForgotBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSend.setOnClickListener {
            lifecycleScope.launch {
                // Every exception is dropped, so a lost connection ends the same way as success.
                // The e-mail is only trimmed, not otherwise checked.
                try { Api.forgot(binding.etEmail.text.toString().trim()) } catch (_: Exception) {}
                // Shown after the call returns or fails. Each further tap sends the request again.
                binding.doneLine.visibility = View.VISIBLE
            }
        }
    }
}
