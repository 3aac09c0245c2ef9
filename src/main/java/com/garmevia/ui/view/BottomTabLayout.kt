/*
 * A bottom tab bar view that builds and restyles itself from a TabBar payload. set() applies each
 * non-null part of the payload in a fixed order: options, selection and visibility flags first,
 * then the tab items, then colours and border, then badges, and last the visibility and selected
 * state of each tab. Fields keep their values between calls, so a payload that leaves a part out
 * keeps the earlier value. A tap on any item passes its tab id to tabClickListener.
 */
package com.garmevia.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.bridge.payload.TabBar
import com.garmevia.garmevia.R

class BottomTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var visible = false
    var borderVisible = true
    var options = TabBar.Options()

    var tabs = mutableListOf<BottomTabItem>()
    var tabClickListener: ((Int) -> Unit)? = null
    private var selectedTabId = 0

    private lateinit var border: View
    private lateinit var container: LinearLayout

    init { inflate(context, R.layout.garmevia_bottom_tab_layout, this) }

    /**
     * Kotlin runs init blocks in declaration order, so this block runs after the layout above is
     * inflated. Swapping the two blocks would make these lookups fail.
     */
    init {
        border = findViewById(R.id.border)
        container = findViewById(R.id.tab_layout)
    }
    fun set(tabBar: TabBar) {
        tabBar.options?.let { options = it }
        tabBar.selectedTab?.let { selectedTabId = it }
        tabBar.visible?.let { visible = it }

        tabBar.tabs?.let { tabsParams ->
            container.removeAllViews()
            tabs.clear()
            // Each tab gets an equal share of the row's width. For example, 4 tabs give each tab a
            // weight of 0.25.
            val itemWidthWeight:Float = 1f / tabsParams.size
            tabsParams.forEach { newTabParams: TabBar.Tab ->
                val newTab = BottomTabItem.create(context, newTabParams) { tabId -> tabClickListener?.invoke(tabId) }
                newTab.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, itemWidthWeight)
                // options has already been replaced above if the payload carried them, so new tabs
                // get the latest style.
                newTab.setOptions(options)
                tabs.add(newTab)
                container.addView(newTab)
            }
        }

        // The options are applied to the existing tabs as well. A payload with options but no tabs
        // still restyles the current items.
        tabBar.options?.let { it ->
            tabs.forEach { tab -> tab.setOptions(it)}
            it.background?.let { background -> setBackgroundColor(Color.parseColor(background))}

            // This only records the flag. The border's visibility is applied at the end of set().
            it.hasBorder?.let { hasBorder -> borderVisible = hasBorder }
            it.borderColor?.let { borderColor -> border.setBackgroundColor(Color.parseColor(borderColor)) }
        }

        tabBar.badges?.let { tabParams ->
            tabs.forEach { tabLayout ->
                tabLayout.badgeDot?.visibility = View.GONE
                tabLayout.badgeText?.visibility = View.GONE
            }
            tabParams.forEach {
                // A badge whose tabId matches no tab is skipped.
                val tabLayout = tabs.find { tabLayout -> tabLayout.tabId == it.tabId } ?: return@forEach
                // A null or empty value shows the plain dot. For example, a value of null or ""
                // shows the dot, and a value of "3" shows a text badge reading 3.
                if (it.value?.isEmpty() != false) {
                    tabLayout.badgeDot?.visibility = View.VISIBLE
                    tabLayout.badgeText?.visibility = View.GONE
                    tabLayout.badgeDot?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(it.background))
                } else {
                    tabLayout.badgeDot?.visibility = View.GONE
                    tabLayout.badgeText?.let { badge ->
                        badge.visibility = View.VISIBLE
                        badge.backgroundTintList = ColorStateList.valueOf(Color.parseColor(it.background))
                        badge.setTextColor(Color.parseColor(it.color))
                        badge.text = it.value
                    }
                }
            }
        }
        // These use the stored flags, so they are reapplied on every call even when the payload
        // leaves them out.
        this.visibility = if (visible) View.VISIBLE else View.GONE
        border.visibility = if (borderVisible) View.VISIBLE else View.GONE
        // Each tab whose id equals selectedTabId is set to the selected state, and every other tab
        // is set to unselected.
        tabs.forEach {
            it.setState(it.tabId == selectedTabId)
        }
    }
}
