package com.garmevia.sdk

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.garmevia.js.params.CustomEvent
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONObject

/**
 * Provides full control of the MiniApp.
 */
class MiniApp(
        val appId: String,
        var payload: String
) {
    /**
     * Listener to CustomEvent.
     */
    internal var customEventListener: CustomEventListener? = null

    /**
     * If set, calling this function means sending a custom event.
     */
    internal var sendCustomEvent: ((json: JSONObject) -> Unit)? = null

    /**
     * If set, calling this function will notify when the MiniApp is closed.
     */
    internal var onDestroy: (() -> Unit)? = null

    /**
     * The flag which indicates that activity in the minimized state.
     */
    internal var isMinimized = false

    /**
     * Open MiniApp, start activity or provide access to existing one.
     */
    fun open(context: Context) {
        // Tasks are matched by the app id stored in their base intent, so each mini app has at
        // most one task found here.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTask = manager.appTasks.firstOrNull {
            it.taskInfo.baseIntent.getStringExtra("garmevia_app_id") == appId
        }
        if (appTask != null) {
            // An existing task is brought forward instead of starting a second copy.
            appTask.moveToFront()
        } else {
            val intent = Intent(context, GarmeviaActivity::class.java).apply {
                putExtra("garmevia_app_id", appId)
                // NEW_DOCUMENT with MULTIPLE_TASK gives each mini app its own task in recents,
                // which the lookup above relies on.
                addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Set [CustomEventListener] to provide [GarmeviaActivity] custom events handling.
     */
    fun setCustomEventListener(listener: CustomEventListener?) {
        this.customEventListener = listener
    }

    /**
     * Set [CustomEventListener] to provide [GarmeviaActivity] custom events handling.
     */
    fun setCustomEventListener(listener: (miniAppActivity: Activity, miniApp: MiniApp, event: CustomEvent) -> Unit) {
        this.customEventListener = object : CustomEventListener {
            override fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent) {
                listener.invoke(miniAppActivity, miniApp, customEvent)
            }
        }
    }

    /**
     * Send a [CustomEvent] to the MiniApp.
     */
    fun sendEvent(customEvent: CustomEvent) {
        // request_id and error_type are written only when set; type and payload are always
        // present.
        val json = JSONObject().apply {
            customEvent.requestId?.let { put("request_id", it) }
            customEvent.errorType?.let { put("error_type", it) }
            put("type", customEvent.type)
            // The payload string must be a JSON object, or the JSONObject constructor throws.
            put("payload", JSONObject(customEvent.payload))
        }
        // Nothing is sent while no sender is attached.
        this.sendCustomEvent?.invoke(json)
    }

    /**
     * Close the MiniApp.
     */
    fun close() {
        // The callback runs before the references are cleared, so it can still reach them.
        this.onDestroy?.invoke()
        this.customEventListener = null
        this.sendCustomEvent = null
        this.onDestroy = null
        // Removing the registry entry makes the next createMiniApp build a fresh instance.
        Garmevia.destroy(appId)
    }

    interface CustomEventListener {
        fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent)
    }
}
