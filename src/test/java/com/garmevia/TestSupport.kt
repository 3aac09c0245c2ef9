package com.garmevia

import android.app.Activity
import android.os.Looper
import app.sdk.bridge.GarmeviaJsInterface
import app.main.actions.ViewState
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.stubs.SettingsServer
import com.garmevia.ui.main.GarmeviaActivity
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/** Starts the settings server stand-in once for all tests. */
val settingsServer: SettingsServer by lazy { SettingsServer(File("stubs/settings-server/apps")).start() }

/** Serves a small PNG on 127.0.0.1 for each path that [serves] allows; any other path answers 404. */
fun imageServer(serves: (path: String) -> Boolean = { true }): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    createContext("/") { ex ->
        val ok = serves(ex.requestURI.path)
        ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) png.size.toLong() else -1)
        if (ok) ex.responseBody.write(png)
        ex.close()
    }
    start()
}

/** Runs what the main looper holds, as the app's main thread would. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, waiting for work of other threads (OkHttp) to arrive. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The host app's part: configure the SDK, then open [appId] and let its settings load. */
fun openMiniApp(appId: String = "demo", settingsUrl: String = settingsServer.url): GarmeviaActivity {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = RuntimeEnvironment.getApplication()
    Garmevia.init(app).setConfig(Config.Builder().setClientId(42).setSettingsUrl(settingsUrl).build())
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Garmevia.createMiniApp(appId, "{\"user\":1}").open(host)
    val intent = shadowOf(host).nextStartedActivity
    val activity = Robolectric.buildActivity(GarmeviaActivity::class.java, intent).setup().get()
    idleUntil { activity.viewModel.stateLiveData.value != ViewState.LOADING_MINIAPP_SETTINGS }
    return activity
}

/** The interface the page calls, as the screen registered it. */
val GarmeviaActivity.page get() = shadowOf(webView).getJavascriptInterface("GarmeviaJs") as GarmeviaJsInterface

/** The last script the page received. */
val GarmeviaActivity.lastScript: String get() = shadowOf(webView).lastEvaluatedJavascript
