package com.jaldetor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jaldetor.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var mainBinding: ActivityMainBinding
    private val fragments = mutableMapOf<String, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mainBinding.root)

        mainBinding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_chat -> selectTab("chat")
                R.id.nav_pcs -> selectTab("pcs")
                R.id.nav_plan -> selectTab("plan")
                R.id.nav_help -> selectTab("help")
            }
            true
        }
        // A missing or unknown "tab" extra falls back to the chat tab.
        selectTab(intent.getStringExtra("tab") ?: "chat")
        showUpdateResultIfAny()
    }

    private fun showUpdateResultIfAny() {
        val prefs = getSharedPreferences("md_local", MODE_PRIVATE)
        val pending = prefs.getString("pending_update_version", null) ?: return
        // The flag is cleared only when it equals this build's version; any other value stays stored.
        if (pending != BuildConfig.VERSION_NAME) return
        prefs.edit().remove("pending_update_version").apply()
        // Posted to run after the fragment commit; the line shows only if the chat fragment has
        // been created.
        window.decorView.post {
            (fragments["chat"] as? ChatFragment)?.addSystemLine("Update ပြီးပါပြီ — version $pending")
        }
    }

    fun selectTab(tab: String) {
        // Each selection makes a new fragment, kept per tab key: a fragment that replace() has
        // destroyed would come back without its activity-result launchers.
        val frag = when (tab) {
            "pcs" -> PcsFragment()
            "plan" -> PlanFragment()
            "help" -> HelpFragment()
            else -> ChatFragment()
        }.also { fragments[tab] = it }
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, frag)
            .commit()
        // Checking the item marks the tab without calling the listener back into selectTab.
        mainBinding.bottomNav.menu.findItem(when (tab) {
            "pcs" -> R.id.nav_pcs
            "plan" -> R.id.nav_plan
            "help" -> R.id.nav_help
            else -> R.id.nav_chat
        }).isChecked = true
    }

    fun openChatAsk() = openChat(Bundle().apply { putString("lane", "ask") })

    /** Opens the chat tab with arguments its new fragment reads once its view exists. */
    fun openChat(args: Bundle) {
        selectTab("chat")
        fragments["chat"]?.arguments = args
    }
}
