/*
 * A LinearLayout that inflates its two buttons into itself and applies partial states sent from
 * the page. Each null field of ActionButtonsState leaves that property as it was, so successive
 * states add up.
 */
package com.garmevia.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.bridge.payload.ActionButtonsState
import app.core.ui.util.lazyView
import com.garmevia.garmevia.R

/**
 * The "more" and "close" buttons over the page; only the fields present in a state change.
 */
class ActionButtonsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Inflated in init so that the lazy button lookups find their views.
     */
    init { inflate(context, R.layout.garmevia_action_buttons, this) }

    private val moreButton: ImageView by lazyView(R.id.more)
    private val closeButton: ImageView by lazyView(R.id.close)

    fun set(state: ActionButtonsState) {
        state.visible?.let { visibility = if (it) View.VISIBLE else View.GONE }
        state.color?.let {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on any other text.
            moreButton.setColorFilter(Color.parseColor(it))
            closeButton.setColorFilter(Color.parseColor(it))
        }
        // As a tint, it recolours the view's existing background rather than replacing it.
        state.background?.let { backgroundTintList = ColorStateList.valueOf(Color.parseColor(it)) }
    }

    fun setOnMoreClickListener(listener: View.OnClickListener) = moreButton.setOnClickListener(listener)

    fun setOnCloseClickListener(listener: View.OnClickListener) = closeButton.setOnClickListener(listener)
}
