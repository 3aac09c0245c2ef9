/*
 * Plays both host and page under Robolectric. The settings server starts before its url goes into
 * the config, and init comes before createMiniApp. Page calls are then made directly on the
 * interface object, and the main looper is run after each one.
 */
import android.app.Activity
import android.os.Looper
import app.sdk.bridge.GarmeviaJsInterface
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.stubs.SettingsServer
import com.garmevia.ui.main.GarmeviaActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host app's part, with Robolectric as the Android host: start the settings server stand-in,
 * configure the SDK, open the "demo" mini app, then call GarmeviaJs as its page would and print
 * each script the page receives.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    @Test
    fun run() {
        val server = SettingsServer(File("stubs/settings-server/apps")).start()
        val app = RuntimeEnvironment.getApplication()
        // Attaches Picasso's provider, which supplies the context its singleton needs, so the
        // SDK's image loading can run here.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Garmevia.init(app).setConfig(Config.Builder().setClientId(1001).setSettingsUrl(server.url).build())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Garmevia.createMiniApp("demo", "{\"user\":\"alice\"}").open(host)

        // open(host) only records the intent, so the screen is built from that recorded intent.
        val screen = Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = shadowOf(screen.webView)
        while (webView.lastLoadedUrl == null) {
            // Robolectric runs main-looper posts only when idled. The sleep lets the network
            // thread answer, and the loop waits forever if no url loads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Loaded ${webView.lastLoadedUrl}")

        val page = webView.getJavascriptInterface("GarmeviaJs") as GarmeviaJsInterface
        val calls = listOf<Pair<String, () -> Unit>>(
            "onGetConfig()" to { page.onGetConfig() },
            "getInitData(1)" to { page.getInitData("1") },
            "storageSet(2, greeting, hello)" to { page.storageSet("2", "greeting", "\"hello\"") },
            "storageGet(3, [greeting])" to { page.storageGet("3", "[\"greeting\"]") },
            "getSystemInfo(4)" to { page.getSystemInfo("4") }
        )
        for ((call, run) in calls) {
            run()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the latest evaluated script is kept, so a call that evaluates none prints the
            // previous one again.
            println("GarmeviaJs.$call ->\n${webView.lastEvaluatedJavascript}\n")
        }
        server.stop()
    }
}
