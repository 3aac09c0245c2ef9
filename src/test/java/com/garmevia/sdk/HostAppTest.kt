package com.garmevia.sdk

import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.main.actions.ViewState
import app.settings.model.SettingsParser
import app.settings.storage.PermissionStore
import app.settings.storage.SettingsStore
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.idleUntil
import com.garmevia.imageServer
import com.garmevia.js.params.CustomEvent
import com.garmevia.lastScript
import com.garmevia.log.Logger
import com.garmevia.openMiniApp
import com.garmevia.page
import com.garmevia.settingsServer
import com.garmevia.ui.main.GarmeviaActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the current LiveData value, so it reflects the state only after the looper has run.
     */
    private val GarmeviaActivity.state get() = viewModel.stateLiveData.value

    @Test
    fun `open starts the screen for the app id, which loads the verified mini app`() {
        // Only the intent is checked here: open calls the host's startActivity, which Robolectric
        // records instead of running.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        Garmevia.init(app).createMiniApp("demo", "p").open(host)
        assertEquals("demo", shadowOf(host).nextStartedActivity.getStringExtra("garmevia_app_id"))

        val activity = openMiniApp("demo")
        assertEquals(ViewState.SUCCESS, activity.state)
        assertEquals("https://demo.example/index.html", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // A successful load also stores the settings, which MiniappAboutActivity and a later
        // opening read.
        assertEquals("demo", SettingsStore(app).loadMiniappSettings("demo")!!.miniapp.appId)
    }

    @Test
    fun `each load error shows its error view and errors reach the logger`() {
        val errors = mutableListOf<Exception>()
        Garmevia.setLogger(object : Logger { override fun error(e: Exception) { errors += e } })
        // A server that answers an error status with a whole settings body
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Status 503 with a valid body checks that the status, not the body, decides the
            // outcome.
            createContext("/") { ex -> File("stubs/settings-server/apps/demo.json").readBytes().let { ex.sendResponseHeaders(503, it.size.toLong()); ex.responseBody.write(it) }; ex.close() }
            start()
        }
        try {
            // Each row pairs an app id and settings URL with the expected state and error title.
            for ((app, state, title) in listOf(
                Triple("missing" to settingsServer.url, ViewState.DEFAULT_ERROR, R.string.garmevia_error_view_default_error_title),
                Triple("blocked" to settingsServer.url, ViewState.NOT_AVAILABLE_ERROR, R.string.garmevia_error_view_miniapp_not_available_error_title),
                Triple("demo" to "http://127.0.0.1:${failing.address.port}", ViewState.DEFAULT_ERROR, R.string.garmevia_error_view_default_error_title)
            )) {
                val activity = openMiniApp(app.first, app.second)
                assertEquals(state, activity.state)
                assertEquals(View.VISIBLE, activity.errorView.visibility)
                assertEquals(activity.getString(title), activity.errorView.findViewById<TextView>(R.id.error_title).text)
            }
            // Over the three failed loads, exactly two errors reach the logger.
            assertEquals(2, errors.size)
        } finally {
            failing.stop(0)
            // The global logger is reset to a disabled DefaultLogger, so later tests do not add to
            // this list.
            Garmevia.setLogger(com.garmevia.log.DefaultLogger(false))
        }
    }

    @Test
    fun `an unreachable settings server is an internet error and retry loads again`() {
        // The .invalid domain is reserved and never resolves, so the fetch fails as a network
        // error.
        val activity = openMiniApp("demo", "http://settings.invalid")
        assertEquals(ViewState.INTERNET_ERROR, activity.state)

        // Retry reads the config again, so pointing it at the working server lets the second load
        // succeed.
        Garmevia.setConfig(Config.Builder().setSettingsUrl(settingsServer.url).build())
        activity.errorView.findViewById<View>(R.id.error_retry_btn).performClick()
        idleUntil { activity.state == ViewState.SUCCESS }
    }

    @Test
    fun `stored settings give the logo before the fetch ends`() {
        val server = imageServer()
        // The stored copy gets a logo URL on a local image server while the served demo settings
        // keep a blank one, so a logo can only come from the stored settings.
        val json = File("stubs/settings-server/apps/demo.json").readText().replace("\"logo_url\": \"\"", "\"logo_url\": \"http://127.0.0.1:${server.address.port}/logo.png\"")
        SettingsStore(app).saveMiniappSettings("demo", SettingsParser.parse(json))
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Garmevia.init(app).setConfig(Config.Builder().setSettingsUrl(settingsServer.url).build()).createMiniApp("demo", "")
        val intent = android.content.Intent(app, GarmeviaActivity::class.java).putExtra("garmevia_app_id", "demo")
        // Only create() runs, so the logo must come from what onCreate starts.
        val activity = Robolectric.buildActivity(GarmeviaActivity::class.java, intent).create().get()
        // The sleep gives Picasso's worker time to fetch. The check passes once the image view
        // holds a decoded bitmap.
        idleUntil { SystemClock.sleep(50); activity.findViewById<ImageView>(R.id.app_logo).drawable is BitmapDrawable }
        server.stop(0)
    }

    @Test
    fun `close finishes the screen and leaves the registry`() {
        val activity = openMiniApp()
        // Closing through the registry handle reaches the open screen and removes the entry.
        Garmevia.getMiniApp("demo")!!.close()
        assertTrue(activity.isFinishing)
        assertNull(Garmevia.getMiniApp("demo"))
    }

    @Test
    fun `custom events go both ways`() {
        val activity = openMiniApp()
        val miniApp = Garmevia.getMiniApp("demo")!!
        miniApp.sendEvent(CustomEvent("ping", "{\"n\":1}", "9"))
        assertTrue(activity.lastScript.contains("type: 'GarmeViaWebAppCustomEvent'"))
        // The payload object is inserted as JSON, not as a quoted string, alongside request_id and
        // type.
        assertTrue(activity.lastScript.contains("{\"request_id\":\"9\",\"type\":\"ping\",\"payload\":{\"n\":1}}"))

        var received: CustomEvent? = null
        // The listener is set after the screen has opened, and the next page event still reaches
        // it.
        miniApp.setCustomEventListener { _, _, event -> received = event }
        activity.page.handleCustomEvent("{\"type\":\"pong\",\"payload\":{\"ok\":true},\"request_id\":\"3\"}")
        // The event reaches the listener through the main looper, so the looper is run before
        // received is read.
        idle()
        // The payload comes back as compact JSON text, and requestId is filled from request_id.
        assertEquals(CustomEvent("pong", "{\"ok\":true}", "3"), received)
    }

    @Test
    fun `logout clears tokens, permissions, settings and storage`() {
        val activity = openMiniApp()
        activity.page.saveToken("t")
        activity.page.storageSet("1", "k", "1")
        // idle lets the page's calls complete before logout runs.
        idle()
        PermissionStore(app).setCameraPermission("demo", true)

        Garmevia.logout()
        assertNull(SettingsStore(app).loadMiniappSettings("demo"))
        assertNull(SettingsStore(app).getSelfToken("demo"))
        assertEquals(false, PermissionStore(app).hasCameraPermission("demo"))
        // Storage lives in one preferences file per app id, and logout empties it.
        assertTrue(app.getSharedPreferences("GarmeviaSDK_Storage_demo", 0).all.isEmpty())
    }
}
