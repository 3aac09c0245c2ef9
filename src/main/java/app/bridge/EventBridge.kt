/*
 * Turns calls from the web layer into tasks that run GarmeviaBridge methods on the handler
 * returned by bridge.getHandler(). Each public forward method unwraps its nullable arguments with
 * !!, packs them with this EventBridge into one private Runnable, and posts it. When the handler
 * runs the task, the task calls exactly one bridge method through the shared bridge field, passing
 * the stored values in the order they were given. The forward methods do none of the work
 * themselves and return nothing, so a bridge method runs when the handler executes its task, not
 * inside the forward call.
 */
package app.bridge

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
 * Forwards events and request replies to [GarmeviaBridge] by posting them to its handler.
 */
internal class EventBridge(private val bridge: GarmeviaBridge) {

    /**
     * Each task reaches the bridge through the EventBridge it holds; since bridge is a val, it is
     * the same instance the forward call posted to. This one carries the CustomEvent to
     * handleCustomEvent with no null check, because its forward method already takes a non-null
     * type.
     */
    private class ForwardCustomEventTask(private val event: CustomEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleCustomEvent(event) }
    }

    /**
     * The token string reaches saveToken exactly as given, with no trimming or checks.
     */
    private class ForwardSaveTokenTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.saveToken(value) }
    }

    private class ForwardGetClipboardTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.getClipboard(value) }
    }

    private class ForwardStorageClearTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.storageClear(value) }
    }

    private class ForwardGetInitDataTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.getInitData(value) }
    }

    /**
     * Location tasks carry only the request id; chooseLocation and getGeodata receive it
     * unchanged.
     */
    private class ForwardChooseLocationTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.chooseLocation(requestId) }
    }

    private class ForwardGetGeodataTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.getGeodata(requestId) }
    }

    /**
     * Stores the array reference itself rather than a copy, so writes to it before the task runs
     * are visible to storageGet.
     */
    private class ForwardRequestIdArrayTask(private val requestId: String, private val values: Array<String>, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.storageGet(requestId, values) }
    }

    /**
     * Both ints go to storageGetKeys in the same order they were given.
     */
    private class ForwardRequestIdIntPairTask(private val requestId: String, private val first: Int, private val second: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.storageGetKeys(requestId, first, second) }
    }

    /**
     * Passes requestId and then key to storageRemove.
     */
    private class ForwardRequestIdKeyTask(private val requestId: String, private val key: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.storageRemove(requestId, key) }
    }

    /**
     * Holds value as Any? and hands it to storageSet unchanged, with no conversion to a string or
     * JSON.
     */
    private class ForwardRequestIdKeyValueTask(private val requestId: String, private val key: String, private val value: Any?, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.storageSet(requestId, key, value) }
    }

    private class ForwardGetSystemInfoTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.getSystemInfo(requestId) }
    }

    private class ForwardHapticFeedbackTask(private val event: HapticFeedbackEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.performHapticFeedback(event) }
    }

    private class ForwardOpenLocationTask(private val event: LocationParams, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.openLocation(event) }
    }

    /**
     * The AppInfo payload is passed whole to openMiniApp; none of its fields are read here.
     */
    private class ForwardAppInfoTask(private val event: AppInfo, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.openMiniApp(event) }
    }

    private class ForwardActionButtonsStateTask(private val event: ActionButtonsState, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.setActionButtons(event) }
    }

    private class ForwardBackgroundColorTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.setBackgroundColor(value) }
    }

    private class ForwardRequestIdDataTask(private val requestId: String, private val data: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.setClipboard(requestId, data) }
    }

    private class ForwardNavigationBarTask(private val event: NavigationBar, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.setNavigationBar(event) }
    }

    private class ForwardTabBarTask(private val event: TabBar, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.setTabBar(event) }
    }

    private class ForwardActionSheetTask(private val event: ActionSheetEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.showActionSheet(event) }
    }

    private class ForwardAlertTask(private val event: AlertEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.showAlert(event) }
    }

    /**
     * Sends the AuthEvent to showConfirmBox.
     */
    private class ForwardAuthTask(private val event: AuthEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.showConfirmBox(event) }
    }

    /**
     * The list is forwarded by reference, so later changes to it before the task runs are seen by
     * showImages.
     */
    private class ForwardListTask(private val list: List<*>, private val eventBridge: EventBridge) : Runnable {
        /**
         * The cast checks at most that the object is a List; element types are not verified, so a
         * non-String element only fails when showImages reads it.
         */
        @Suppress("UNCHECKED_CAST")
        override fun run() { eventBridge.bridge.showImages(list as List<String>) }
    }

    /**
     * Passes requestId and the interval to startAccelerometer unchanged.
     */
    private class ForwardRequestIdIntDataTask(private val requestId: String, private val value: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.startAccelerometer(requestId, value) }
    }

    private class ForwardStartCompassTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.startCompass(requestId) }
    }

    /**
     * Same shape as ForwardRequestIdIntDataTask but calls startGyroscope.
     */
    private class ForwardRequestIdIntTask(private val requestId: String, private val value: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.startGyroscope(requestId, value) }
    }

    /**
     * Carries no data and calls onGetConfig.
     */
    private class ForwardConfigTask(private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.onGetConfig() }
    }

    private class ForwardCloseTask(private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.close() }
    }

    private class ForwardQrCodeReaderTask(private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.openQrCodeReader() }
    }

    /**
     * Both true and false go through this same task to showLoadingIndicator.
     */
    private class ForwardLoadingIndicatorTask(private val show: Boolean, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.showLoadingIndicator(show) }
    }

    /**
     * The clear-token and stop tasks below each pass only a request id.
     */
    private class ForwardClearTokenTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.clearToken(requestId) }
    }

    private class ForwardStopAccelerometerTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.stopAccelerometer(requestId) }
    }

    private class ForwardStopGyroscopeTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.stopGyroscope(requestId) }
    }

    private class ForwardStopCompassTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.stopCompass(requestId) }
    }

    /**
     * The only forward method with a non-null parameter, so it has no !! and no null check of its
     * own.
     */
    fun forwardEvent(event: CustomEvent) { bridge.getHandler().post(ForwardCustomEventTask(event, this)) }
    /**
     * Shared pattern: bridge.getHandler() is evaluated first, then !! on each argument; a null
     * argument throws NullPointerException on the caller's thread and no task is posted.
     */
    fun forwardSaveToken(value: String?) { bridge.getHandler().post(ForwardSaveTokenTask(value!!, this)) }
    fun forwardGetClipboard(value: String?) { bridge.getHandler().post(ForwardGetClipboardTask(value!!, this)) }
    fun forwardStorageClear(value: String?) { bridge.getHandler().post(ForwardStorageClearTask(value!!, this)) }
    fun forwardGetInitData(value: String?) { bridge.getHandler().post(ForwardGetInitDataTask(value!!, this)) }
    fun forwardChooseLocation(requestId: String?) { bridge.getHandler().post(ForwardChooseLocationTask(requestId!!, this)) }
    fun forwardGetGeodata(requestId: String?) { bridge.getHandler().post(ForwardGetGeodataTask(requestId!!, this)) }
    /**
     * Both requestId and values must be non-null; the array is handed over by reference.
     */
    fun forwardStorageGet(requestId: String?, values: Array<String>?) { bridge.getHandler().post(ForwardRequestIdArrayTask(requestId!!, values!!, this)) }
    /**
     * limit becomes the task's first int and offset its second, so ("7", 20, 40) ends as
     * storageGetKeys("7", 20, 40).
     */
    fun forwardStorageGetKeys(requestId: String?, limit: Int, offset: Int) { bridge.getHandler().post(ForwardRequestIdIntPairTask(requestId!!, limit, offset, this)) }
    fun forwardStorageRemove(requestId: String?, key: String?) { bridge.getHandler().post(ForwardRequestIdKeyTask(requestId!!, key!!, this)) }
    /**
     * Unlike the other arguments, value may be null; requestId and key may not.
     */
    fun forwardStorageSet(requestId: String?, key: String?, value: Any?) { bridge.getHandler().post(ForwardRequestIdKeyValueTask(requestId!!, key!!, value, this)) }
    fun forwardGetSystemInfo(requestId: String?) { bridge.getHandler().post(ForwardGetSystemInfoTask(requestId!!, this)) }
    /**
     * The typed-payload methods from here to forwardEventActionButtonsState pass the payload
     * object itself and read none of its fields.
     */
    fun forwardHapticFeedbackEvent(event: HapticFeedbackEvent?) { bridge.getHandler().post(ForwardHapticFeedbackTask(event!!, this)) }
    fun forwardOpenLocation(event: LocationParams?) { bridge.getHandler().post(ForwardOpenLocationTask(event!!, this)) }
    fun forwardOpenMiniApp(event: AppInfo?) { bridge.getHandler().post(ForwardAppInfoTask(event!!, this)) }
    fun forwardEventActionButtonsState(event: ActionButtonsState?) { bridge.getHandler().post(ForwardActionButtonsStateTask(event!!, this)) }
    /**
     * The color string is forwarded as is; no format check happens here.
     */
    fun forwardBackgroundColor(value: String?) { bridge.getHandler().post(ForwardBackgroundColorTask(value!!, this)) }
    /**
     * Both requestId and data must be non-null; an empty data string is still forwarded.
     */
    fun forwardSetClipboard(requestId: String?, data: String?) { bridge.getHandler().post(ForwardRequestIdDataTask(requestId!!, data!!, this)) }
    /**
     * The forwardEvent overloads are chosen at compile time by the argument's static type, and
     * each type reaches a different bridge method: a TabBar goes to setTabBar, an AuthEvent to
     * showConfirmBox.
     */
    fun forwardEvent(event: NavigationBar?) { bridge.getHandler().post(ForwardNavigationBarTask(event!!, this)) }
    fun forwardEvent(event: TabBar?) { bridge.getHandler().post(ForwardTabBarTask(event!!, this)) }
    fun forwardEvent(event: ActionSheetEvent?) { bridge.getHandler().post(ForwardActionSheetTask(event!!, this)) }
    fun forwardEvent(event: AlertEvent?) { bridge.getHandler().post(ForwardAlertTask(event!!, this)) }
    fun forwardEvent(event: AuthEvent?) { bridge.getHandler().post(ForwardAuthTask(event!!, this)) }
    /**
     * The interval is an Int; only requestId is checked for null.
     */
    fun forwardStartAccelerometer(requestId: String?, interval: Int) { bridge.getHandler().post(ForwardRequestIdIntDataTask(requestId!!, interval, this)) }
    fun forwardStartCompass(requestId: String?) { bridge.getHandler().post(ForwardStartCompassTask(requestId!!, this)) }
    /**
     * The interval cannot be null, so only requestId throws on null.
     */
    fun forwardStartGyroscope(requestId: String?, interval: Int) { bridge.getHandler().post(ForwardRequestIdIntTask(requestId!!, interval, this)) }
    /**
     * Only the list reference is null-checked; its elements are neither copied nor checked for
     * type.
     */
    fun forwardShowImages(list: List<*>?) { bridge.getHandler().post(ForwardListTask(list!!, this)) }
    /**
     * These three take no arguments, so they can never throw on null.
     */
    fun forwardConfigRequest() { bridge.getHandler().post(ForwardConfigTask(this)) }
    fun forwardClose() { bridge.getHandler().post(ForwardCloseTask(this)) }
    fun forwardQrCodeReader() { bridge.getHandler().post(ForwardQrCodeReaderTask(this)) }
    /**
     * The flag is a Boolean, so there is nothing to null-check.
     */
    fun forwardLoadingIndicator(show: Boolean) { bridge.getHandler().post(ForwardLoadingIndicatorTask(show, this)) }
    /**
     * Like the stop methods below, this needs only a request id, checked with !!.
     */
    fun forwardClearToken(requestId: String?) { bridge.getHandler().post(ForwardClearTokenTask(requestId!!, this)) }
    fun forwardStopAccelerometer(requestId: String?) { bridge.getHandler().post(ForwardStopAccelerometerTask(requestId!!, this)) }
    fun forwardStopGyroscope(requestId: String?) { bridge.getHandler().post(ForwardStopGyroscopeTask(requestId!!, this)) }
    fun forwardStopCompass(requestId: String?) { bridge.getHandler().post(ForwardStopCompassTask(requestId!!, this)) }
}
