/*
 * Lists the session's PCs with online state and agent version, and opens PcDetailActivity for the
 * tapped one. The list draws from Session.pcs at once, then redraws after refreshCore() finishes.
 * The primary button starts SetupActivity, or shows an upgrade prompt once the PC limit is
 * reached.
 */
package com.jaldetor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.FragmentListBinding
import kotlinx.coroutines.launch

class PcsFragment : Fragment() {
    private var _binding: FragmentListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, when _binding is set.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inf: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _binding = FragmentListBinding.inflate(inf, c, false)
        return binding.root
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        binding.listTitle.text = "My PCs"
        binding.listPrimary.visibility = View.VISIBLE
        binding.listPrimary.text = "Add a PC"
        binding.listPrimary.setOnClickListener {
            // At the PC limit, show the upgrade prompt instead of starting setup.
            if (Session.pcs.size >= Session.pcLimit())
                // The free tier is offered Pro, and any other tier is offered Max.
                upgradePrompt(requireActivity(), if (Session.tier() == "free") "Pro" else "Max")
            else startActivity(Intent(requireContext(), SetupActivity::class.java))
        }
        render()
        // The coroutine belongs to the fragment, not its view, so the _binding check stops render
        // from touching a destroyed view when the refresh ends late.
        lifecycleScope.launch { refreshCore(); if (_binding != null) render() }
    }

    private fun render() {
        binding.listBody.removeAllViews()
        // An empty list shows a single message row and stops.
        if (Session.pcs.isEmpty()) {
            binding.listBody.addView(rowText("PC မချိတ်ရသေးပါ — အောက်က ခလုတ်နဲ့ စပါ။", true)); return
        }
        for (pc in Session.pcs) {
            val online = pc.optBoolean("online")
            val line = if (online) "Online · just now" else "Offline · last seen ${pc.optString("last_seen_text", "—")}"
            val ver = pc.optString("agent_version")
            // Example: an offline PC named "Desk" with agent_version "2.0" gives "⚪ Desk\nOffline
            // · last seen … · v2.0".
            val btn = actionBtn(
                "${if (online) "🟢" else "⚪"} ${pc.optString("name")}\n$line" +
                    if (ver.isNotEmpty()) " · v$ver" else ""
            )
            btn.setOnClickListener {
                startActivity(
                    Intent(requireContext(), PcDetailActivity::class.java)
                        .putExtra("pc_id", pc.optString("id"))
                )
            }
            binding.listBody.addView(btn)
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
