// Starts the app in its host, Robolectric, as Android would: the manifest's launcher activity, with
// the panel stand-in (stubs/panel) serving the API on 127.0.0.1. Prints each screen it reaches, then
// logs in as the panel's first user. Run: mvn -q test -Dtest=StartApp
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.dto.response.RemoteConfigInfo
import com.pridetro.iewlnggriw.utils.MmkvManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import panel.PanelServer
import java.io.File
import java.time.Duration

/**
 * Robolectric runs the app's manifest and resources in a JVM, so screens can be launched and
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val panel = PanelServer(File("stubs/panel/panel.json"))
        // the stored config is the setting that points the API at the panel
        val address = panel.baseUrl.removePrefix("https://")
        MmkvManager.encodeConfigInfo(Gson().fromJson("""{"base_ip":"$address","base_url":"${panel.baseUrl}"}""", RemoteConfigInfo::class.java))
        // The launcher intent comes from the manifest; !! fails the run if none is declared.
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Advances the main looper by 500 ms so the delayed work the splash screen posted can run
        // and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // nextStartedActivity removes the intent from the queue, so later reads see only newer
        // starts.
        val login = launch(shadowOf(app).nextStartedActivity)
        println("splash finished: ${splash.isFinishing}")

        val user = panel.users.first()
        println("log in as ${user.email}")
        login.findViewById<EditText>(R.id.tiet_email).setText(user.email)
        login.findViewById<EditText>(R.id.tiet_password).setText(user.password)
        login.findViewById<View>(R.id.btn_login).performClick()
        var next = shadowOf(app).nextStartedActivity
        // Polls up to 200 times at 25 ms, about 5 seconds, until a screen starts or a toast
        // appears; the main looper is idled each round so posted results get delivered.
        for (i in 0 until 200) {
            if (next != null || ShadowToast.getLatestToast() != null) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(app).nextStartedActivity
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        println("next screen: ${next?.component?.shortClassName}, subscription: ${MmkvManager.decodeSubInfo()}")
        panel.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("== ${type.simpleName}")
        show(activity.window.decorView)
        return activity
    }

    private fun show(view: View, depth: Int = 0) {
        // Hidden views and their whole subtree are skipped.
        if (view.visibility != View.VISIBLE) return
        // Views without an id have a negative id and print none.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // An empty text falls back to the hint, so empty fields still show their label.
        val text = (view as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint ?: "" else it.text } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + "${view.javaClass.simpleName} $id \"$text\"")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { show(group.getChildAt(it), depth + 1) } }
    }
}
