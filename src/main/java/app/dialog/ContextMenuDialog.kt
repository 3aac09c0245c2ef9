/*
 * Shows a full-screen bottom-sheet menu whose items run caller-supplied actions and then cancel
 * the sheet. The caller assigns the action properties; each tap reads the property at that moment,
 * so it can be set or changed after the sheet is built. The views are looked up lazily, after
 * onCreate has set the layout.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContextMenuDialog(context: Context) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {
    /**
     * Each lookup runs on first access, and the !! throws if the inflated layout has no view with
     * that id.
     */
    private val dismissButton by lazy { findViewById<ImageView>(R.id.dismiss_btn)!! }
    private val aboutButton by lazy { findViewById<TextView>(R.id.about_miniapp)!! }
    private val reloadButton by lazy { findViewById<TextView>(R.id.reload_miniapp)!! }
    private val clearCacheButton by lazy { findViewById<TextView>(R.id.clear_cache)!! }
    private val settingsButton by lazy { findViewById<TextView>(R.id.settings)!! }
    private val reportButton by lazy { findViewById<TextView>(R.id.report)!! }
    /**
     * A null action makes its item only close the sheet.
     */
    var aboutAction: (() -> Unit)? = null
    var reloadAction: (() -> Unit)? = null
    var clearCacheAction: (() -> Unit)? = null
    var settingsAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before any lazy view is touched below, or findViewById finds
        // nothing.
        setContentView(R.layout.garmevia_context_menu_dialog)
        window?.run {
            setLayout(MATCH_PARENT, MATCH_PARENT)
        }
        // Installs a no-op cancel listener, replacing any set earlier, so cancelling only closes
        // the sheet.
        setOnCancelListener {}
        dismissButton.setOnClickListener {
            cancel()
        }
        aboutButton.setOnClickListener {
            aboutAction?.invoke()
            cancel()
        }
        reloadButton.setOnClickListener {
            reloadAction?.invoke()
            cancel()
        }
        clearCacheButton.setOnClickListener {
            clearCacheAction?.invoke()
            cancel()
        }
        settingsButton.setOnClickListener {
            settingsAction?.invoke()
            cancel()
        }
        // This item runs no action and only closes the sheet.
        reportButton.setOnClickListener {
            cancel()
        }
    }
}
