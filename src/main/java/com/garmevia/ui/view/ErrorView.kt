/*
 * An error panel that shows a title, a description and a retry button. show() fills in the texts,
 * makes the panel visible and resets it to the button state. Tapping retry swaps the button for a
 * progress bar and runs the callback. The tap does not hide the panel.
 */
package com.garmevia.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.core.ui.util.hide
import app.core.ui.util.lazyView
import app.core.ui.util.show
import com.garmevia.garmevia.R

class ErrorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init { inflate(context, R.layout.garmevia_error_container, this)}

    /**
     * These views are looked up by id in the layout inflated above.
     */
    private val errorTitle: TextView by lazyView(R.id.error_title)
    private val errorDescription: TextView by lazyView(R.id.error_description)
    private val retryBtn: Button by lazyView(R.id.error_retry_btn)
    private val retryProgressBar: ProgressBar by lazyView(R.id.error_retry_progressbar)

    /**
     * This is true from show() until retry is tapped. It tracks whether a retry is pending, not
     * whether the view is visible.
     */
    var showing = false
        private set

    fun showDefault(onRetry: () -> Unit) {
        show(context.getString(R.string.garmevia_error_view_default_error_title), context.getString(R.string.garmevia_error_view_default_error_text), onRetry)
    }

    fun show(title: String, description: String, callback: () -> Unit) {
        showing = true
        errorTitle.text = title
        errorDescription.text = description
        this.visibility = View.VISIBLE
        retryBtn.show()
        retryProgressBar.hide()
        // Each call to show() replaces the earlier listener, so only the latest callback runs.
        retryBtn.setOnClickListener {
            showing = false
            retryBtn.hide()
            retryProgressBar.show()
            callback()
        }
    }
}
