package app.bridge

import app.bridge.payload.ActionButtonsState
import app.bridge.payload.ActionSheetEvent
import app.bridge.payload.AlertEvent
import app.bridge.payload.AppInfo
import app.bridge.payload.AuthEvent
import app.bridge.payload.HapticFeedbackEvent
import app.bridge.payload.LocationResult2
import app.bridge.payload.NavigationBar
import app.bridge.payload.TabBar
import com.garmevia.js.params.CustomEvent

/**
 * Forwards events and request replies to [GarmeviaBridge] by posting them to its handler.
 */
internal class EventBridge(private val bridge: GarmeviaBridge) {

    /**
     * Each task keeps its arguments and calls one bridge method when the handler runs it, so every
     * call reaches the bridge on the handler's thread.
     */
    private class ForwardCustomEventTask(private val event: CustomEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardMessageTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleMessage(value) }
    }

    private class ForwardTextTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleText(value) }
    }

    private class ForwardValueTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleValue(value) }
    }

    private class ForwardParameterTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleParameter(value) }
    }

    private class ForwardRequestTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleRequestId(requestId) }
    }

    private class ForwardLocationPermissionTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleCurrentLocationPermission(requestId) }
    }

    /**
     * The request id travels with the reply so the page can match it to its request.
     */
    private class ForwardRequestIdArrayTask(private val requestId: String, private val values: Array<String>, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.reply(requestId, values) }
    }

    /**
     * Both ints go to the two-int reply overload in the same order they were given.
     */
    private class ForwardRequestIdIntPairTask(private val requestId: String, private val first: Int, private val second: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.reply(requestId, first, second) }
    }

    private class ForwardRequestIdKeyTask(private val requestId: String, private val key: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.reply(requestId, key) }
    }

    /**
     * value may be null and is passed through as is; only requestId and key must be non-null.
     */
    private class ForwardRequestIdKeyValueTask(private val requestId: String, private val key: String, private val value: Any?, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.reply(requestId, key, value) }
    }

    private class ForwardStatusBarHeightTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.replyStatusBarHeight(requestId) }
    }

    private class ForwardHapticFeedbackTask(private val event: HapticFeedbackEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardGeodataTask(private val event: LocationResult2, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardAppInfoTask(private val event: AppInfo, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardActionButtonsStateTask(private val event: ActionButtonsState, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardArgumentTask(private val value: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handleArgument(value) }
    }

    private class ForwardRequestIdDataTask(private val requestId: String, private val data: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.replyData(requestId, data) }
    }

    private class ForwardNavigationBarTask(private val event: NavigationBar, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardTabBarTask(private val event: TabBar, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardActionSheetTask(private val event: ActionSheetEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardAlertTask(private val event: AlertEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    private class ForwardAuthTask(private val event: AuthEvent, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(event) }
    }

    /**
     * The list is forwarded by reference, so later changes to it before the task runs are seen by
     * send.
     */
    private class ForwardListTask(private val list: List<*>, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.send(list) }
    }

    private class ForwardRequestIdIntDataTask(private val requestId: String, private val value: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.replyData(requestId, value) }
    }

    private class ForwardPermissionStatusTask(private val requestId: String, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.handlePermissionStatus(requestId) }
    }

    private class ForwardRequestIdIntTask(private val requestId: String, private val value: Int, private val eventBridge: EventBridge) : Runnable {
        override fun run() { eventBridge.bridge.reply(requestId, value) }
    }

    /**
     * Each forward method posts and returns at once; the bridge call runs later, in posting order,
     * on the handler's thread.
     */
    fun forwardEvent(event: CustomEvent) { bridge.getHandler().post(ForwardCustomEventTask(event, this)) }
    /**
     * A null argument throws NullPointerException here in the caller's thread, before anything is
     * posted.
     */
    fun forwardMessage(value: String?) { bridge.getHandler().post(ForwardMessageTask(value!!, this)) }
    fun forwardText(value: String?) { bridge.getHandler().post(ForwardTextTask(value!!, this)) }
    fun forwardValue(value: String?) { bridge.getHandler().post(ForwardValueTask(value!!, this)) }
    fun forwardParameter(value: String?) { bridge.getHandler().post(ForwardParameterTask(value!!, this)) }
    fun forwardRequestId(requestId: String?) { bridge.getHandler().post(ForwardRequestTask(requestId!!, this)) }
    fun forwardRequestIdAndCurrentLocationPermission(requestId: String?) { bridge.getHandler().post(ForwardLocationPermissionTask(requestId!!, this)) }
    /**
     * Both requestId and values must be non-null, or the call throws before posting.
     */
    fun replyRequestId(requestId: String?, values: Array<String>?) { bridge.getHandler().post(ForwardRequestIdArrayTask(requestId!!, values!!, this)) }
    /**
     * Tasks hold only ints and the request id, so the values are fixed at call time.
     */
    fun replyRequestId(requestId: String?, data1: Int, data2: Int) { bridge.getHandler().post(ForwardRequestIdIntPairTask(requestId!!, data1, data2, this)) }
    fun replyRequestId(requestId: String?, key: String?) { bridge.getHandler().post(ForwardRequestIdKeyTask(requestId!!, key!!, this)) }
    /**
     * Unlike the other overloads, value may be null; requestId and key may not.
     */
    fun replyRequestId(requestId: String?, key: String?, value: Any?) { bridge.getHandler().post(ForwardRequestIdKeyValueTask(requestId!!, key!!, value, this)) }
    /**
     * The status bar height is read by the bridge when the task runs, not when this is called.
     */
    fun replyRequestIdStatusBarHeight(requestId: String?) { bridge.getHandler().post(ForwardStatusBarHeightTask(requestId!!, this)) }
    fun forwardHapticFeedbackEvent(event: HapticFeedbackEvent?) { bridge.getHandler().post(ForwardHapticFeedbackTask(event!!, this)) }
    fun forwardEventGetGeodata(event: LocationResult2?) { bridge.getHandler().post(ForwardGeodataTask(event!!, this)) }
    fun forwardEventGetAppInfo(event: AppInfo?) { bridge.getHandler().post(ForwardAppInfoTask(event!!, this)) }
    fun forwardEventActionButtonsState(event: ActionButtonsState?) { bridge.getHandler().post(ForwardActionButtonsStateTask(event!!, this)) }
    fun forwardArgument(value: String?) { bridge.getHandler().post(ForwardArgumentTask(value!!, this)) }
    /**
     * Sends data without a key; requestId and data must both be non-null.
     */
    fun replyRequestIdOnlyData(requestId: String?, data: String?) { bridge.getHandler().post(ForwardRequestIdDataTask(requestId!!, data!!, this)) }
    fun forwardEvent(event: NavigationBar?) { bridge.getHandler().post(ForwardNavigationBarTask(event!!, this)) }
    fun forwardEvent(event: TabBar?) { bridge.getHandler().post(ForwardTabBarTask(event!!, this)) }
    fun forwardEvent(event: ActionSheetEvent?) { bridge.getHandler().post(ForwardActionSheetTask(event!!, this)) }
    fun forwardEvent(event: AlertEvent?) { bridge.getHandler().post(ForwardAlertTask(event!!, this)) }
    fun forwardEvent(event: AuthEvent?) { bridge.getHandler().post(ForwardAuthTask(event!!, this)) }
    /**
     * Int overload of the data-only reply; only requestId is checked for null.
     */
    fun replyRequestIdOnlyData(requestId: String?, data: Int) { bridge.getHandler().post(ForwardRequestIdIntDataTask(requestId!!, data, this)) }
    fun forwardRequestIdAndPermissionStatus(requestId: String?) { bridge.getHandler().post(ForwardPermissionStatusTask(requestId!!, this)) }
    /**
     * Int reply with a request id; data cannot be null, so only requestId throws on null.
     */
    fun replyRequestId(requestId: String?, data: Int) { bridge.getHandler().post(ForwardRequestIdIntTask(requestId!!, data, this)) }
    /**
     * A null list throws here; an empty list is posted and sent as is.
     */
    fun forwardList(list: List<*>?) { bridge.getHandler().post(ForwardListTask(list!!, this)) }
}
