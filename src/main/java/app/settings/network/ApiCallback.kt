package app.settings.network

import app.settings.model.MiniappSettings
import app.settings.model.SettingsParser
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class ApiCallback(
    private val api: SettingsApi<*>,
    private val callback: SettingsCallback<MiniappSettings>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Network failures are also delivered on the main-thread handler, so callbacks never run
        // on the OkHttp thread.
        api.handler.post { callback.onError(e) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here on the OkHttp thread, not the main thread; a missing body parses
        // as the empty object "{}".
        val json = try {
            response.body?.string() ?: "{}"
        } catch (e: IOException) {
            return onFailure(call, e)
        }
        api.handler.post {
            try {
                // An error status and parse failures reach the caller as onError on the same thread
                // as a success would.
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                val parsed = SettingsParser.parse(json)
                callback.onSuccess(parsed)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }
}
