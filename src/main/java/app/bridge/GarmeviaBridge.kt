/*
 * Implemented by the mini-app screen. GarmeviaJsInterface turns the page's calls into these
 * methods' arguments, and EventBridge invokes them on getHandler()'s thread. A requestId is the
 * page's own id for that call and is handed on unchanged.
 */
package app.bridge

import android.os.Handler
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

/**
 * What the mini-app page can ask of the screen; EventBridge calls it on getHandler()'s thread.
 */
interface GarmeviaBridge {
    fun getHandler(): Handler
    fun onGetConfig()
    fun getInitData(requestId: String)
    fun clearToken(requestId: String)
    fun saveToken(token: String)
    fun close()
    fun showConfirmBox(authEvent: AuthEvent)
    fun openMiniApp(miniAppEvent: AppInfo)
    fun setTabBar(tabBar: TabBar)
    fun setNavigationBar(navigationBar: NavigationBar)
    fun setActionButtons(actionButtons: ActionButtonsState)
    fun showLoadingIndicator(show: Boolean)
    fun openQrCodeReader()
    fun showActionSheet(actionSheet: ActionSheetEvent)
    fun performHapticFeedback(hapticFeedback: HapticFeedbackEvent)
    fun getGeodata(requestId: String)
    fun showAlert(alert: AlertEvent)
    fun showImages(images: List<String>)
    fun storageGet(requestId: String, keys: Array<String>)
    /**
     * Paging works as in KeyValueStorage.getKeys: with stored keys a, b, c, d, limit 2 and offset
     * 1 give b, c.
     */
    fun storageGetKeys(requestId: String, limit: Int, offset: Int)
    /**
     * value is a parsed JSON value, JSONObject.NULL for a JSON null, or null when the page passed
     * no value.
     */
    fun storageSet(requestId: String, key: String, value: Any?)
    fun storageRemove(requestId: String, key: String)
    fun storageClear(requestId: String)
    fun setClipboard(requestId: String, data: String)
    fun getClipboard(requestId: String)
    fun getSystemInfo(requestId: String)
    fun chooseLocation(requestId: String)
    /**
     * accuracy is null when the page sent none or sent a non-number.
     */
    fun openLocation(location: LocationParams)
    fun startAccelerometer(requestId: String, interval: Int)
    fun stopAccelerometer(requestId: String)
    fun startGyroscope(requestId: String, interval: Int)
    fun stopGyroscope(requestId: String)
    fun startCompass(requestId: String)
    fun stopCompass(requestId: String)
    fun setBackgroundColor(color: String)
    /**
     * Its payload is JSON text, "{}" when the page sent no object.
     */
    fun handleCustomEvent(customEvent: CustomEvent)
}
