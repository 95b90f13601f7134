/*
 * Displays a sequence of frame images fetched for the id passed in the "pc_id" extra, with pinch
 * zoom. onCreate sends a start request and calls poll() once, and poll() keeps rescheduling itself
 * on the main-thread handler while running is true. Each new frame goes through applyMatrix, which
 * combines a fit-to-view scale with the user zoom in scale. onDestroy clears running, drops queued
 * polls and sends a stop request.
 */
package com.jaldetor

import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.ActivityLiveBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LiveActivity : AppCompatActivity() {

    private lateinit var liveBinding: ActivityLiveBinding
    private var pcId = ""
    private var running = false
    /**
     * Epoch milliseconds of the last displayed frame; 0 means no frame yet, which keeps the stall
     * notice hidden.
     */
    private var lastFrameAt = 0L
    private val handler = Handler(Looper.getMainLooper())

    private var scale = 1f
    private val matrix = Matrix()
    private lateinit var scaleDetector: ScaleGestureDetector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveBinding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(liveBinding.root)
        pcId = intent.getStringExtra("pc_id") ?: ""

        scaleDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The zoom factor multiplies in on each gesture step and is then clamped, so 2.5
                // times a step factor of 1.4 gives 3.5, stored as 3.
                scale = (scale * detector.scaleFactor).coerceIn(1f, 3f)
                applyMatrix()
                return true
            }
        })

        // Consume down/move/up events so the pinch gesture reaches this view and is not interrupted
        liveBinding.liveImage.setOnTouchListener { _, ev ->
            scaleDetector.onTouchEvent(ev)
            ev.actionMasked == MotionEvent.ACTION_DOWN || ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_MOVE
        }
        liveBinding.btnResetZoom.setOnClickListener {
            scale = 1f
            applyMatrix()
        }
        liveBinding.btnBackChat.setOnClickListener { finish() }

        running = true
        // Start failures are ignored, so polling begins whether or not the start request
        // succeeded.
        lifecycleScope.launch {
            try {
                Api.liveStart(pcId)
            } catch (_: Exception) {}
        }
        poll()
    }

    // Fits the image into the view, applies the zoom factor and centers it
    private fun applyMatrix() {
        val iv = liveBinding.liveImage
        val drawable = iv.drawable ?: return
        val vw = iv.width.toFloat()
        val vh = iv.height.toFloat()
        // Before layout the width is 0, which would make the fit factor 0.
        if (vw == 0f) return
        val bw = drawable.intrinsicWidth.toFloat()
        val bh = drawable.intrinsicHeight.toFloat()
        // A 400x200 view with a 1000x1000 frame gives min(0.4, 0.2) = 0.2, then 0.4 at zoom 2, so
        // the 400x400 result is shifted by (0, -100).
        val fit = minOf(vw / bw, vh / bh) * scale
        matrix.reset()
        matrix.postScale(fit, fit)
        matrix.postTranslate(
            (vw - bw * fit) / 2f,
            (vh - bh * fit) / 2f,
        )
        iv.imageMatrix = matrix
    }

    /**
     * Each call schedules the next one, 400 ms after a displayed frame and 1000 ms after a null
     * bitmap.
     */
    private fun poll() {
        if (!running) return
        val t0 = System.currentTimeMillis()
        lifecycleScope.launch {
            val path = Api.liveFramePath(pcId)
            val bmp = Api.fetchBitmap(path)
            if (bmp != null) {
                liveBinding.liveImage.setImageBitmap(bmp)
                applyMatrix()
                lastFrameAt = System.currentTimeMillis()
                // This is measured from before the path request, so 1240 ms shows as "1.2 sec".
                val ms = System.currentTimeMillis() - t0
                liveBinding.liveLatency.text = "Latency ≈ ${"%.1f".format(ms / 1000.0)} sec"
                liveBinding.liveStall.visibility = View.GONE
                handler.postDelayed({ poll() }, 400)
            } else {
                val ago = (System.currentTimeMillis() - lastFrameAt) / 1000
                // The notice appears only after a first frame, once at least 3 whole seconds have
                // passed; 3900 ms reads as 3 because of integer division.
                if (lastFrameAt > 0 && ago >= 3) {
                    liveBinding.liveStall.text = "Last frame — $ago sec ago · ပြန်ချိတ်နေပါတယ်…"
                    liveBinding.liveStall.visibility = View.VISIBLE
                }
                handler.postDelayed({ poll() }, 1000)
            }
        }
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacksAndMessages(null)
        // lifecycleScope is already cancelled here, so the stop call runs outside it.
        GlobalScope.launch {
            try {
                Api.liveStop(pcId)
            } catch (_: Exception) {}
        }
        super.onDestroy()
    }
}
