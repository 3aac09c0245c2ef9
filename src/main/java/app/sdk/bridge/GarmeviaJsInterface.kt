/*
 * Each method runs on the WebView's own background thread, not the main thread. All JSON parsing
 * happens there, so a malformed or incomplete payload throws JSONException (or
 * IllegalArgumentException for an unknown haptic style) before anything is forwarded. Parsed
 * payloads go to EventBridge, whose forward methods pass them to the GarmeviaBridge on its
 * handler's thread.
 */
package app.sdk.bridge

import android.app.Activity
import android.webkit.JavascriptInterface
import app.bridge.EventBridge
import app.bridge.GarmeviaBridge
import app.bridge.payload.ActionButtonsState
import app.bridge.payload.ActionSheetEvent
import app.bridge.payload.AlertEvent
import app.bridge.payload.AppInfo
import app.bridge.payload.AuthEvent
import app.bridge.payload.HapticFeedbackEvent
import app.bridge.payload.LocationParams
import app.bridge.payload.NavigationBar
import app.bridge.payload.TabBar
import com.garmevia.js.params.CustomEvent
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The page's "GarmeviaJs" object. Each method takes the page's plain values, or one JSON string
 * for a payload, and hands the request to the screen's main thread through [EventBridge].
 */
class GarmeviaJsInterface(
    activity: Activity,
    bridge: GarmeviaBridge
) {
    /**
     * Built once from the bridge given here, and every method forwards through it.
     */
    private val events = EventBridge(bridge)

    @JavascriptInterface
    fun onGetConfig() = events.forwardConfigRequest()

    /**
     * requestId stays nullable because the page may pass null or undefined; it is handed on
     * without a check.
     */
    @JavascriptInterface
    fun getInitData(requestId: String?) = events.forwardGetInitData(requestId)

    @JavascriptInterface
    fun clearToken(requestId: String?) = events.forwardClearToken(requestId)

    /**
     * A null token is handed on as is, and unlike most calls this one carries no requestId.
     */
    @JavascriptInterface
    fun saveToken(token: String?) = events.forwardSaveToken(token)

    @JavascriptInterface
    fun close() = events.forwardClose()

    /** {"request_id", "message", "fields": [..]} */
    @JavascriptInterface
    fun showConfirmBox(json: String) = JSONObject(json).let {
        // request_id is required. A missing message becomes "", while fields is null when absent
        // or not an array.
        events.forwardEvent(AuthEvent(it.getString("request_id"), it.optString("message"), it.optJSONArray("fields")?.strings()))
    }

    /** {"appId"} */
    @JavascriptInterface
    fun openMiniApp(json: String) = events.forwardOpenMiniApp(AppInfo(JSONObject(json).getString("appId")))

    /** {"visible", "selectedTab", "tabs": [{"tabId", "tabName", "tabIcon"}], "badges": [{"tabId", "background", "color", "value"}], "options": {..}} */
    @JavascriptInterface
    fun setTabBar(json: String) = JSONObject(json).let { o ->
        events.forwardEvent(
            TabBar(
                o.optBoolean("visible").takeIf { o.has("visible") },
                o.optInt("selectedTab").takeIf { o.has("selectedTab") },
                o.optJSONArray("tabs")?.objects()?.map { TabBar.Tab(it.getInt("tabId"), it.optString("tabName"), it.optString("tabIcon")) }?.toTypedArray(),
                o.optJSONArray("badges")?.objects()?.map {
                    // tabId and background are required, and color falls back to "#FFFFFF". value
                    // goes through string(), so 3 becomes "3" and a missing value becomes null.
                    TabBar.Badge(it.getInt("tabId"), it.getString("background"), it.optString("color", "#FFFFFF"), it.string("value"))
                }?.toTypedArray(),
                o.optJSONObject("options")?.let {
                    // Each option may be absent; hasBorder, if given, must be a boolean or the
                    // text "true" or "false".
                    TabBar.Options(it.string("background"), it.string("color"), it.string("selectedColor"), it.bool("hasBorder"), it.string("borderColor"))
                }
            )
        )
    }

    /** {"title", "backButton", "background", "frontColor", "show", "isBackgroundTransparent", ...} */
    @JavascriptInterface
    fun setNavigationBar(json: String) = JSONObject(json).let {
        // Every field goes through string() or bool(), so a missing key and a JSON null both
        // arrive as null.
        events.forwardEvent(
            NavigationBar(
                it.string("title"), it.bool("backButton"), it.string("background"), it.string("frontColor"), it.bool("show"),
                it.bool("isBackgroundTransparent"), it.string("frontColorWhenTransparent"), it.bool("changeBackgroundOnScroll")
            )
        )
    }

    /** {"visible", "color", "background"} */
    @JavascriptInterface
    fun setActionButtons(json: String) = JSONObject(json).let {
        // Action buttons have their own forward method rather than forwardEvent.
        events.forwardEventActionButtonsState(ActionButtonsState(it.bool("visible"), it.string("color"), it.string("background")))
    }

    @JavascriptInterface
    fun showLoadingIndicator(show: Boolean) = events.forwardLoadingIndicator(show)

    @JavascriptInterface
    fun openQrCodeReader() = events.forwardQrCodeReader()

    /** {"title", "items": [{"id", "text"}]} */
    @JavascriptInterface
    fun showActionSheet(json: String) = JSONObject(json).let { o ->
        events.forwardEvent(ActionSheetEvent(o.string("title"), o.getJSONArray("items").objects().map { ActionSheetEvent.Item(it.getInt("id"), it.getString("text")) }))
    }

    /** {"style": "light" | "medium" | "heavy"} */
    @JavascriptInterface
    fun performHapticFeedback(json: String) = events.forwardHapticFeedbackEvent(
        HapticFeedbackEvent(HapticFeedbackEvent.Style.valueOf(JSONObject(json).getString("style").uppercase()))
    )

    @JavascriptInterface
    fun getGeodata(requestId: String?) = events.forwardGetGeodata(requestId)

    /** {"request_id", "title", "message", "buttons": [{"id", "text", "style"}]} */
    @JavascriptInterface
    fun showAlert(json: String) = JSONObject(json).let { o ->
        events.forwardEvent(
            AlertEvent(
                o.getString("request_id"), o.string("title"), o.string("message"),
                o.getJSONArray("buttons").objects().map { AlertEvent.Button(it.getInt("id"), it.getString("text"), it.string("style")) }
            )
        )
    }

    /** ["url", ..] */
    @JavascriptInterface
    fun showImages(json: String) = events.forwardShowImages(JSONArray(json).strings())

    /** keys: ["key", ..] */
    @JavascriptInterface
    fun storageGet(requestId: String?, keys: String) = events.forwardStorageGet(requestId, JSONArray(keys).strings().toTypedArray())

    /**
     * limit and offset are handed on unchecked, and KeyValueStorage.getKeys reads them as a page
     * of sorted keys.
     */
    @JavascriptInterface
    fun storageGetKeys(requestId: String?, limit: Int, offset: Int) = events.forwardStorageGetKeys(requestId, limit, offset)

    /** value: any JSON value, as JSON text */
    @JavascriptInterface
    fun storageSet(requestId: String?, key: String?, value: String?) =
        events.forwardStorageSet(requestId, key, value?.let { JSONTokener(it).nextValue() })

    @JavascriptInterface
    fun storageRemove(requestId: String?, key: String?) = events.forwardStorageRemove(requestId, key)

    @JavascriptInterface
    fun storageClear(requestId: String?) = events.forwardStorageClear(requestId)

    /**
     * data is the text for the clipboard, passed through as given.
     */
    @JavascriptInterface
    fun setClipboard(requestId: String?, data: String?) = events.forwardSetClipboard(requestId, data)

    @JavascriptInterface
    fun getClipboard(requestId: String?) = events.forwardGetClipboard(requestId)

    @JavascriptInterface
    fun getSystemInfo(requestId: String?) = events.forwardGetSystemInfo(requestId)

    @JavascriptInterface
    fun chooseLocation(requestId: String?) = events.forwardChooseLocation(requestId)

    /** {"request_id", "latitude", "longitude", "accuracy"} */
    @JavascriptInterface
    fun openLocation(json: String) = JSONObject(json).let {
        // request_id, latitude and longitude are required. optDouble gives NaN for an absent or
        // non-numeric accuracy, which becomes null, while "5" parses to 5.0.
        events.forwardOpenLocation(
            LocationParams(it.getString("request_id"), it.getDouble("latitude"), it.getDouble("longitude"), it.optDouble("accuracy").takeUnless(Double::isNaN))
        )
    }

    /**
     * interval is passed on as the page gave it.
     */
    @JavascriptInterface
    fun startAccelerometer(requestId: String?, interval: Int) = events.forwardStartAccelerometer(requestId, interval)

    @JavascriptInterface
    fun stopAccelerometer(requestId: String?) = events.forwardStopAccelerometer(requestId)

    @JavascriptInterface
    fun startGyroscope(requestId: String?, interval: Int) = events.forwardStartGyroscope(requestId, interval)

    @JavascriptInterface
    fun stopGyroscope(requestId: String?) = events.forwardStopGyroscope(requestId)

    /**
     * Compass start takes no interval, unlike the accelerometer and gyroscope.
     */
    @JavascriptInterface
    fun startCompass(requestId: String?) = events.forwardStartCompass(requestId)

    @JavascriptInterface
    fun stopCompass(requestId: String?) = events.forwardStopCompass(requestId)

    /**
     * The colour text is handed on without parsing or validation.
     */
    @JavascriptInterface
    fun setBackgroundColor(color: String?) = events.forwardBackgroundColor(color)

    /** {"type", "payload": {..}, "request_id", "error_type"} */
    @JavascriptInterface
    fun handleCustomEvent(json: String) = JSONObject(json).let {
        // payload is turned back into text, "{}" when absent or not an object; request_id and
        // error_type may be null.
        events.forwardEvent(CustomEvent(it.getString("type"), it.optJSONObject("payload")?.toString() ?: "{}", it.string("request_id"), it.string("error_type")))
    }

    /**
     * isNull is true for a missing key as well as a JSON null. Other values come back as text, so
     * 12 gives "12".
     */
    private fun JSONObject.string(key: String): String? = if (isNull(key)) null else getString(key)

    /**
     * Null for a missing key or JSON null; getBoolean also takes the text "true" or "false", and
     * anything else throws.
     */
    private fun JSONObject.bool(key: String): Boolean? = if (isNull(key)) null else getBoolean(key)

    /**
     * Elements are read as text, so [1, 2] gives ["1", "2"].
     */
    private fun JSONArray.strings() = (0 until length()).map { getString(it) }

    /**
     * Throws if any element is not an object.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
