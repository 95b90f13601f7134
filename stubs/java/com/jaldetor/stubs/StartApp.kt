/*
 * STAND-IN for the phone: starts the app the way a launcher does, under Robolectric. It opens the
 * manifest's MAIN/LAUNCHER activity in the application the manifest names, follows the activities
 * it hands on to, and leaves a picture of the screen it settles on (target/start/screen.png) and
 * the texts visible there (target/start/screen.txt). The API base comes from -Djaldetor.api.
 */
package com.jaldetor.stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun device() = KeystoreStandIn.install()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            intent = null
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
                intent = shadowOf(activity).nextStartedActivity
                if (intent != null || (i > 20 && !activity!!.isFinishing)) break
            }
        }
        val root = activity!!.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/start").apply { mkdirs() }
        File(out, "screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is EditText && v.text.isEmpty()) texts.add("[${v.hint}]")
            else if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        File(out, "screen.txt").writeText("${activity.javaClass.simpleName}\n" + texts.joinToString("\n") + "\n")
        println("Screen: ${activity.javaClass.simpleName}\n" + texts.joinToString("\n"))
    }
}
