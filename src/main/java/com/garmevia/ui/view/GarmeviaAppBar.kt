package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import app.bridge.payload.NavigationBar

/**
 * The page's navigation bar, shown once the page has loaded. Only the fields present in a
 * NavigationBar change. A transparent bar lies over the page and, if it changes on scroll, turns
 * solid once the page has scrolled past it.
 */
class GarmeviaAppBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Toolbar(context, attrs) {
    var pageLoaded = false
    lateinit var contentView: View
    /** Whether the screen lays the page out under the status bar. */
    var statusBarTranslucent = false
    /** A transparent bar that turns solid on scroll (Toolbar's own setCollapsible rules out a var). */
    val collapsible get() = transparent && changeOnScroll
    var expanded = false
    var scrollOffset = 0

    private var show = true
    private var transparent = false
    private var changeOnScroll = false
    private var barColor = Color.WHITE
    private var frontColor = Color.BLACK
    private var transparentFrontColor = Color.BLACK
    // The layout's arrow, kept while the bar shows none
    private val backIcon = navigationIcon?.mutate().also { navigationIcon = null }

    fun set(navigationBar: NavigationBar) {
        navigationBar.title?.let { title = it }
        navigationBar.backButton?.let { navigationIcon = if (it) backIcon else null }
        navigationBar.background?.let { barColor = Color.parseColor(it) }
        navigationBar.frontColor?.let { frontColor = Color.parseColor(it) }
        navigationBar.show?.let { show = it }
        navigationBar.isBackgroundTransparent?.let { transparent = it }
        navigationBar.frontColorWhenTransparent?.let { transparentFrontColor = Color.parseColor(it) }
        navigationBar.changeBackgroundOnScroll?.let { changeOnScroll = it }
        update()
    }

    /** Shows or hides the bar, puts the page under it or below it, then applies the colours. */
    fun update() {
        expanded = show && pageLoaded
        visibility = if (expanded) View.VISIBLE else View.GONE
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, if (transparent) 0 else id)
        contentView.layoutParams = params
        updateState()
    }

    /** A transparent bar stays clear, unless it is collapsible and the page has scrolled past its height. */
    fun updateState() {
        val solid = !transparent || (collapsible && scrollOffset > height)
        setBackgroundColor(if (solid) barColor else Color.TRANSPARENT)
        val color = if (solid) frontColor else transparentFrontColor
        setTitleTextColor(color)
        backIcon?.setTint(color)
    }
}
