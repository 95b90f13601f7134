/*
 * Builds a settings screen at runtime by adding text rows and buttons to the layout's body
 * container, using profile and plan data from Session. The buttons open other screens, change the
 * stored animation tier, or run Api calls in the activity's lifecycle scope. Server failures show
 * a toast through toastErr. Each account action that completes ends in signOut, which clears the
 * stored session and the in-memory Session fields before restarting at login.
 */
package com.jaldetor

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.ActivitySimpleListBinding
import kotlinx.coroutines.launch

// Profile summary, plan, app options and account actions.
class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySimpleListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySimpleListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.simpleTitle.text = "Settings"
        val body = binding.simpleBody

        // Uses display_name when it is non-empty, else username; with org.json's optString a
        // missing key gives an empty string, so the dash appears only when Session.user is null.
        val name = Session.user?.optString("display_name")?.takeIf { it.isNotEmpty() }
            ?: Session.user?.optString("username") ?: "—"
        body.addView(bodyText(name, 16f))
        body.addView(bodyText(Session.user?.optString("email") ?: "", muted = true))
        // Any tier other than "max" or "pro", including null, shows as Free.
        body.addView(bodyText("Plan: " + when (Session.tier()) {
            "max" -> "Max"; "pro" -> "Pro"; else -> "Free"
        }))

        body.addView(bodyBtn("Password Vault").apply { setOnClickListener {
            // Unpaid users get an upgrade prompt for Pro instead of the vault.
            if (!Session.isPaid()) { upgradePrompt(this@SettingsActivity, "Pro") }
            else startActivity(Intent(this@SettingsActivity, VaultActivity::class.java))
        } })
        body.addView(bodyBtn("About the App").apply { setOnClickListener {
            startActivity(Intent(this@SettingsActivity, AboutActivity::class.java)) } })

        // The order matches the dialog items, so item i stores tiers[i]; picking "Reduced" (i = 2)
        // stores "reduced", and the button label then shows that raw value.
        val tiers = arrayOf("auto", "full", "reduced", "minimal")
        body.addView(bodyBtn("Animations: " + SecureStore.animTier).apply { setOnClickListener {
            AlertDialog.Builder(this@SettingsActivity)
                .setTitle("Animations")
                .setItems(arrayOf("Auto", "Full", "Reduced", "Minimal")) { _, i ->
                    SecureStore.animTier = tiers[i]; text = "Animations: " + tiers[i]
                }.show()
        } })

        body.addView(bodyBtn("Delete Chat History").apply { setOnClickListener {
            AlertDialog.Builder(this@SettingsActivity)
                .setMessage("Chat မှတ်တမ်း အားလုံးကို ဖျက်မှာလား?")
                .setPositiveButton("Delete History") { _, _ ->
                    lifecycleScope.launch { try { Api.deleteHistory() } catch (e: ApiException) { toastErr(this@SettingsActivity, e.kind) } }
                }.setNegativeButton("Cancel", null).show()
        } })
        body.addView(bodyBtn("Sign Out").apply { setOnClickListener {
            // Any logout error is swallowed, so local sign-out happens even when the server call
            // fails.
            lifecycleScope.launch { try { Api.logout() } catch (_: Exception) {}; signOut() }
        } })
        body.addView(bodyBtn("Sign Out Everywhere").apply { setOnClickListener {
            // The other devices' sessions end only when the server says so, so a failure keeps this one signed in.
            lifecycleScope.launch { try { Api.signOutEverywhere(); signOut() } catch (e: ApiException) { toastErr(this@SettingsActivity, e.kind) } }
        } })
        body.addView(bodyBtn("Delete Account", true).apply { setOnClickListener {
            AlertDialog.Builder(this@SettingsActivity)
                .setMessage("အကောင့် ဖျက်ရင် သင့်မှတ်တမ်း အားလုံးလည်း အတူတူ ပျက်သွားပါတယ် — နောက်မှာ ကျန်ထားတာ မရှိပါ။")
                .setPositiveButton("Delete Account") { _, _ ->
                    // The device is signed out only once the server has deleted the account.
                    lifecycleScope.launch { try { Api.deleteAccount(); signOut() } catch (e: ApiException) { toastErr(this@SettingsActivity, e.kind) } }
                }.setNegativeButton("Cancel", null).show()
        } })
    }

    fun signOut() {
        SecureStore.clearSession()
        Session.user = null; Session.pcs = emptyList(); Session.sub = null
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to signed-in
        // screens.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
