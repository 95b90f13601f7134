package com.jaldetor

import android.app.Activity
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SignInTest : AppTest() {
    @Test fun launcherWithoutTokenShowsLoginForm() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val login = Robolectric.buildActivity(cls, intent).setup().get()
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertTrue(login.view<View>(R.id.etUsername).isShown && login.view<View>(R.id.etPassword).isShown)
        assertEquals("Log In", login.view<Button>(R.id.btnLogin).text.toString())
    }
}
