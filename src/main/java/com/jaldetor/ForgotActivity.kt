package com.jaldetor

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.ActivityForgotBinding
import kotlinx.coroutines.launch

/** "Forgot your passphrase?" screen. Sends the entered e-mail to the server; the confirmation
 *  line is shown once the server has taken the request, and a failed request shows its error. */
class ForgotActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForgotBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSend.setOnClickListener {
            lifecycleScope.launch {
                // The e-mail is only trimmed, not otherwise checked.
                try {
                    Api.forgot(binding.etEmail.text.toString().trim())
                    // Each further tap sends the request again.
                    binding.doneLine.visibility = View.VISIBLE
                } catch (e: ApiException) { toastErr(this@ForgotActivity, e.kind) }
            }
        }
    }
}
