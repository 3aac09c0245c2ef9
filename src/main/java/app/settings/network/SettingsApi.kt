/*
 * Builds the address from Garmevia.config on each call, so the config must be set first; OkHttp
 * then runs the request off the main thread.
 */
package app.settings.network

import android.os.Handler
import android.os.Looper
import app.settings.model.MiniappSettings
import com.garmevia.sdk.Garmevia
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches a mini app's settings from the configured settings server; every callback runs on the
 * main thread.
 */
class SettingsApi<T> {
    val handler = Handler(Looper.getMainLooper())

    /**
     * GET <settings address>/miniapps/<appId>/settings.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(appId: String, callback: SettingsCallback<T>) {
        // A base ending in /api with appId demo gives /api/miniapps/demo/settings, and an
        // unparsable base gives null.
        val url = Garmevia.config.settingsUrl.toHttpUrlOrNull()?.newBuilder()
            ?.addPathSegment("miniapps")?.addPathSegment(appId)?.addPathSegment("settings")?.build()
        if (url == null) {
            // Posted rather than called directly, so even this failure reaches the callback on the
            // main thread, after get returns.
            handler.post { callback.onError(IllegalArgumentException("No settings address: " + Garmevia.config.settingsUrl)) }
            return
        }
        client.newCall(Request.Builder().url(url).build())
            .enqueue(ApiCallback(this, callback as SettingsCallback<MiniappSettings>))
    }

    private companion object {
        val client = OkHttpClient()
    }
}
