/*
 * Checks where the splash screen leads and when: nothing starts within 400 ms, and by 500 ms the
 * splash has finished and started the next screen. That screen is LoginActivity with no stored
 * subscription and MainActivity with one.
 */
package com.pridetro.iewlnggriw

import com.pridetro.iewlnggriw.ui.SplashActivity
import com.pridetro.iewlnggriw.ui.home.MainActivity
import com.pridetro.iewlnggriw.ui.login.LoginActivity
import com.pridetro.iewlnggriw.utils.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun next(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The two checks pin the delay between 400 and 500 ms.
        idleFor(400)
        assertNull(app.nextStartedActivity)
        idleFor(100)
        assertTrue(splash.isFinishing)
        return app.nextStartedActivity?.component?.className
    }

    @Test
    fun opensLoginWithoutSubscriptionAndMainWithIt() {
        assertEquals(LoginActivity::class.java.name, next())
        MmkvManager.encodeSubInfo(subInfo())
        assertEquals(MainActivity::class.java.name, next())
    }
}
