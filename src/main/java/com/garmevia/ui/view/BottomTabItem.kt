package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.bridge.payload.TabBar
import app.core.ui.util.lazyView
import app.ui.listeners.BottomTabClickListener
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

/**
 * One tab of the tab bar: icon, name and badges; its name takes the options' colour, or the
 * selected colour while selected.
 */
class BottomTabItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    var tabId = 0
        private set
    val badgeDot: View? by lazyView(R.id.badge_dot)
    val badgeText: TextView? by lazyView(R.id.badge_text)
    private val icon: ImageView by lazyView(R.id.tab_icon)
    private val name: TextView by lazyView(R.id.tab_name)
    private var options = TabBar.Options()
    private var selected = false

    fun setOptions(options: TabBar.Options) {
        this.options = options
        setState(selected)
    }

    fun setState(selected: Boolean) {
        this.selected = selected
        val color = if (selected) options.selectedColor else options.color
        name.setTextColor(
            color?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(context, if (selected) R.color.garmevia_tab_selected else R.color.garmevia_tab)
        )
    }

    companion object {
        /** Inflates the tab; a tap passes its id to onClick. */
        fun create(context: Context, tab: TabBar.Tab, onClick: (Int) -> Unit): BottomTabItem {
            val item = inflate(context, R.layout.garmevia_bottom_tab_item, null) as BottomTabItem
            item.tabId = tab.tabId
            item.name.text = tab.tabName
            // Picasso refuses an empty path: a tab without an icon keeps an empty image
            if (tab.tabIcon.isNotBlank()) {
                Picasso.get().load(tab.tabIcon).into(item.icon)
            }
            item.setOnClickListener(BottomTabClickListener { onClick(it.tabId) })
            return item
        }
    }
}
