/*
 * Small view factories that let fragments build rows in code: each makes a full-width, wrap-height
 * view for a LinearLayout parent, and each needs the fragment attached because it calls
 * requireContext.
 */
package com.jaldetor

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

fun androidx.fragment.app.Fragment.rowTitle(text: String, size: Float = 16f) =
    TextView(requireContext()).apply { this.text = text; textSize = size; setPadding(0, 10, 0, 4); layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

fun androidx.fragment.app.Fragment.rowText(text: String, muted: Boolean = false) =
    TextView(requireContext()).apply {
        this.text = text; textSize = 14f
        if (muted) setTextColor(0xFF65676B.toInt())
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

fun androidx.fragment.app.Fragment.actionBtn(label: String, primary: Boolean = false) =
    Button(requireContext()).apply {
        // Heights, padding and margins here are raw pixels, not dp.
        text = label; minHeight = 72
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 8, 0, 0) }
        if (primary) setBackgroundColor(0xFF1B74E4.toInt())
        if (primary) setTextColor(0xFFFFFFFF.toInt())
    }
