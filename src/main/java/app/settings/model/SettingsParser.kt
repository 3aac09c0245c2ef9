package app.settings.model

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.bridge.payload.ActionSheetEvent
import app.bridge.payload.AlertEvent
import app.core.ui.util.hide
import app.core.ui.util.show
import app.dialog.ButtonColorMapper
import app.ui.viewlookup.ActivityViewFinder
import com.garmevia.garmevia.R
import org.json.JSONObject

/**
 * Reads a mini app's settings (the schema is in the README) and holds the screen's view helpers.
 */
object SettingsParser {

    /**
     * Throws on broken JSON, a missing required key or an unknown status.
     */
    fun parse(json: String): MiniappSettings {
        val settings = JSONObject(json)
        val colors = settings.getJSONObject("colors")
        val miniapp = settings.getJSONObject("miniapp")
        val hostapp = settings.getJSONObject("hostapp")
        return MiniappSettings(
            status = MiniappStatus.valueOf(settings.getString("status").uppercase()),
            statusBarHeight = settings.optInt("status_bar_height"),
            orientation = settings.optInt("navigation_bar_height"),
            statusBarBackground = settings.optString("status_bar_background", "#FFFFFF"),
            colors = ColorScheme(
                colors.getString("primary_color"),
                colors.getString("secondary_color"),
                colors.getString("tertiary_color")
            ),
            miniapp = AppSettingsInfo(
                miniapp.getString("app_id"),
                miniapp.getString("name"),
                miniapp.optString("logo_url"),
                miniapp.getString("url")
            ),
            hostapp = HostappInfo(hostapp.getString("name"), hostapp.optString("logo")),
            json = json
        )
    }

    /** Finds the activity's view with this id on first use; a missing or mistyped id throws then. */
    @Suppress("UNCHECKED_CAST")
    fun <T> bindView(activity: Activity, id: Int): Lazy<T> = lazy { ActivityViewFinder(activity, id).invoke() as T }

    fun hide(view: View) = view.hide()

    fun show(view: View) = view.show()

    /** Lays the screen out under the status bar. */
    @Suppress("DEPRECATION")
    fun hideStatusBar(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Makes the status bar see-through, so what lies under it shows. */
    @Suppress("DEPRECATION")
    fun showStatusBar(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** Pads the view's top by height, so its background fills the status bar area and its content sits below it. */
    fun showStatusBarBackground(view: View, height: Int) {
        view.setPadding(view.paddingLeft, height, view.paddingRight, view.paddingBottom)
    }

    /** A list of the event's items; the tapped one's id goes to onItem. */
    fun showActionSheet(event: ActionSheetEvent, context: Context, onItem: (Int) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(event.title)
            .setItems(event.items.map { it.text }.toTypedArray()) { _, which -> onItem(event.items[which].id) }
            .show()
    }

    /** The alert with one button per event button, coloured by style; a tap closes it and reports the button's id. */
    fun showAlert(event: AlertEvent, context: Context, onButton: (requestId: String, id: Int) -> Unit) {
        val colors = ButtonColorMapper(
            ContextCompat.getColor(context, R.color.garmevia_destructive),
            ContextCompat.getColor(context, R.color.garmevia_alert_button)
        )
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.VERTICAL
        val dialog = AlertDialog.Builder(context).setTitle(event.title).setMessage(event.message).setView(buttons).create()
        for (button in event.buttons) {
            val view = Button(context, null, android.R.attr.borderlessButtonStyle)
            view.text = button.text
            view.setTextColor(colors(button))
            view.setOnClickListener {
                dialog.dismiss()
                onButton(event.requestId, button.id)
            }
            buttons.addView(view)
        }
        dialog.show()
    }

    /** The message with a confirm and a cancel button; cancelling by back or outside tap also runs onCancel. */
    fun showDialog(activity: Activity, message: String, confirmText: String, onConfirm: () -> Unit, onCancel: () -> Unit) =
        activity.showDialog(message, confirmText, onConfirm, onCancel)
}
