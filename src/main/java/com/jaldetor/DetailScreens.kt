package com.jaldetor

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

// ── small shared helpers for detail screens ─────

/** Full-width body TextView with small vertical margins; muted text is grey. */
fun AppCompatActivity.bodyText(text: String, size: Float = 14f, muted: Boolean = false): TextView =
    TextView(this).apply {
        this.text = text; textSize = size
        // Opaque ARGB grey; without the alpha byte the colour would be transparent.
        if (muted) setTextColor(0xFF65676B.toInt())
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(0, 4, 0, 4) }
    }

/** Full-width action button; danger buttons get red text. */
fun AppCompatActivity.bodyBtn(label: String, danger: Boolean = false): Button =
    Button(this).apply {
        // minHeight and the margins are raw pixels, not dp, so they look smaller on dense screens.
        this.text = label; minHeight = 72
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(0, 8, 0, 0) }
        // Opaque ARGB red.
        if (danger) setTextColor(0xFFD92B20.toInt())
    }
