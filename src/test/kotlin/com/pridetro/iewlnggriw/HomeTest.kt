/*
 * Drives MainActivity under Robolectric through launchMain, whose stored config offers version
 * 9.9.9, so every launch first shows the update dialog. The tests then cover several features: the
 * update buttons opening APK links, the settings rows opening site and contact dialogs with stored
 * or default addresses, account switching, the drawer and back key, the About and privacy screens,
 * and Utils.compareVersion against the installed 1.2.7. Dialogs are read through
 * ShadowDialog.getLatestDialog, which gives the most recently shown one. So each test clicks only
 * after the dialog it means to read has appeared. Started intents are popped one by one from the
 * shadow application, so each read consumes the next one.
 */
package com.pridetro.iewlnggriw

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.core.view.GravityCompat
import com.pridetro.iewlnggriw.databinding.ActivityAboutsUsBinding
import com.pridetro.iewlnggriw.databinding.ActivityMainBinding
import com.pridetro.iewlnggriw.databinding.ActivityWebviewBinding
import com.pridetro.iewlnggriw.ui.login.LoginActivity
import com.pridetro.iewlnggriw.ui.settings.AboutUsActivity
import com.pridetro.iewlnggriw.ui.settings.WebviewActivity
import com.pridetro.iewlnggriw.utils.Constant
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)

    /**
     * The cast holds for the dialogs this screen shows; a later dialog hides an earlier one from
     * this call.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Clicks a dialog button and gives the page it opened */
    private fun open(dialog: AlertDialog, button: Int): String? {
        dialog.getButton(button).performClick()
        // Runs the tasks the click posted on the main looper, so the activity start has been
        // recorded before it is read.
        idleFor(0)
        // Gives the data string of a VIEW intent, such as NEWER_APK_1; an intent with any other
        // action gives null.
        return app.nextStartedActivity.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
    }

    @Test
    fun newerVersionShowsAnUpdateDialogThatOnlyItsButtonsClose() {
        // Both pairs go into the stored config; the dialog shows update_content as its message.
        launchMain(closedUrl(), "update_title" to "新版本", "update_content" to "请更新")
        val dialog = dialog()
        assertEquals("请更新", shadowOf(dialog).message)
        // Back leaves the dialog showing, because it is not cancelable; only its buttons close it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // The negative button opens apk_url_1, and the positive one opens apk_url_2 (see the
        // launch below).
        assertEquals(NEWER_APK_1, open(dialog, AlertDialog.BUTTON_NEGATIVE))
        assertFalse(dialog.isShowing)
        // Relaunches because the click above dismissed the dialog; the new launch shows a fresh
        // one.
        launchMain(closedUrl())
        assertEquals(NEWER_APK_2, open(dialog(), AlertDialog.BUTTON_POSITIVE))
    }

    @Test
    fun officialSiteAndContactDialogsUseStoredOrDefaultAddresses() {
        // No home_page_url or email is stored here, so the defaults apply.
        var settings = launchMain(closedUrl()).binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        settings.rlBuyCombo.performClick()
        assertEquals("https://www.vpn-home.example/", open(dialog(), AlertDialog.BUTTON_NEGATIVE))
        settings.rlAccessWebsite.performClick()
        assertEquals("support@vpn-home.example", shadowOf(dialog()).message)

        // Stored home_page_url, home_page_url2 and email replace the defaults.
        settings = launchMain(closedUrl(), "home_page_url" to "http://127.0.0.1/a", "home_page_url2" to "http://127.0.0.1/b", "email" to "help@panel.test")
            .binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        settings.rlBuyCombo.performClick()
        val official = dialog()
        assertEquals("http://127.0.0.1/a", open(official, AlertDialog.BUTTON_NEGATIVE))
        // Clicked again because the negative button closed the first dialog; the positive button
        // then opens home_page_url2.
        settings.rlBuyCombo.performClick()
        assertEquals("http://127.0.0.1/b", open(dialog(), AlertDialog.BUTTON_POSITIVE))
        settings.rlAccessWebsite.performClick()
        assertEquals("help@panel.test", shadowOf(dialog()).message)
        // The contact dialog's positive button copies the shown address to the clipboard.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(0)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("help@panel.test", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun switchAccountClearsTheUserAndOpensLogin() {
        // Seeds auth, subscription and server so the switch has all three to clear.
        MmkvManager.encodeAuthData("Bearer auth-demo")
        MmkvManager.encodeSubInfo(subInfo())
        MmkvManager.encodeSelectServerConfig(com.pridetro.iewlnggriw.dto.ServerConfig("trojan", "x", "127.0.0.1", 1, "p"))
        val main = launchMain(closedUrl())
        main.binding(ActivityMainBinding::bind).layoutHome.layoutSettings.rlSwitchAccount.performClick()
        // Cleared auth reads back as an empty string, while the subscription and server read back
        // as null.
        assertEquals("", MmkvManager.decodeAuthData())
        assertNull(MmkvManager.decodeSubInfo())
        assertNull(MmkvManager.decodeSelectServerConfig())
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component?.className)
        // Main finishes, so back from Login does not return to the old account.
        assertTrue(main.isFinishing)
    }

    @Test
    fun versionDrawerAndBack() {
        val main = launchMain(closedUrl())
        val binding = main.binding(ActivityMainBinding::bind)
        // 1.2.7 is the installed version name, which compareVersion below also compares against.
        assertEquals("1.2.7", binding.layoutHome.layoutSettings.tvVersion.text.toString())
        // the host draws no frames: run the drawer's animation frame by frame
        fun settle() = repeat(60) { binding.drawerLayout.computeScroll(); idleFor(16) }
        binding.layoutHome.ibMenu.performClick()
        settle()
        assertTrue(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        binding.layoutHome.ibMenu.performClick()
        settle()
        assertFalse(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        // With the drawer closed, back moves the task behind others instead of finishing the
        // activity.
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    @Test
    fun drawerOpensAboutUsAndThePrivacyPage() {
        val binding = launchMain(closedUrl()).binding(ActivityMainBinding::bind)
        binding.navAboutUs.performClick()
        var intent = app.nextStartedActivity
        assertEquals(AboutUsActivity::class.java.name, intent.component?.className)
        // Built from the captured intent so the screen gets whatever extras Main put in it.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, intent).setup().get()
        val aboutBinding = about.binding(ActivityAboutsUsBinding::bind)
        assertEquals("V:1.2.7", aboutBinding.tvVersion.text.toString())
        aboutBinding.ibBack.performClick()
        assertTrue(about.isFinishing)

        binding.navPrivacyPolicy.performClick()
        intent = app.nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get().binding(ActivityWebviewBinding::bind)
        assertEquals(Constant.Privacy_Policy, shadowOf(page.webView).lastLoadedUrl)
        assertEquals("隐私政策", page.layoutTitleView.tvTitle.text.toString())
    }

    @Test
    fun compareVersionIsTrueOnlyForNewerVersions() {
        assertTrue(Utils.compareVersion(context, "1.2.8"))
        assertTrue(Utils.compareVersion(context, "1.10"))
        assertFalse(Utils.compareVersion(context, "1.2.7"))
        assertFalse(Utils.compareVersion(context, "1.2.7.0"))
        assertFalse(Utils.compareVersion(context, "1.2.6.9"))
        assertFalse(Utils.compareVersion(context, "0.9"))
    }
}
