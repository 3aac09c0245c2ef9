/*
 * Robolectric tests of the mini app's screen chrome: tab bar, navigation bar, action buttons,
 * loading indicator, action sheet, alert and the system back key. Each test sends a JSON request
 * through the page interface and runs the main looper. It then checks views, dialogs or the last
 * script sent to the page. pageLoaded sets the app bar's loaded flag by hand before the navigation
 * bar tests.
 */
package com.garmevia.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.lastScript
import com.garmevia.openMiniApp
import com.garmevia.page
import com.garmevia.ui.view.ActionButtonsView
import com.garmevia.ui.view.BottomTabLayout
import com.garmevia.ui.view.GarmeviaAppBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenViewsTest {
    /**
     * Opened on first use, once per test instance.
     */
    private val activity by lazy { openMiniApp() }

    private fun assertScript(vararg parts: String) = parts.forEach { assertTrue(activity.lastScript, activity.lastScript.contains(it)) }

    /**
     * Finds the one Button showing text. findViewsWithText matches by containment and ignores
     * case, and single fails if no view or several views match.
     */
    private fun Dialog.button(text: String): Button =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single() as Button

    /** Robolectric's WebView never reports progress 100: does what the screen then does. */
    private fun pageLoaded() = activity.findViewById<GarmeviaAppBar>(R.id.app_bar)!!.apply {
        pageLoaded = true
        update()
    }

    @Test
    fun tabBarShowsTabsAndBadgesAndSendsTappedTabId() {
        activity.page.setTabBar(
            """{"visible":true,"selectedTab":1,"tabs":[{"tabId":1,"tabName":"Home","tabIcon":""},{"tabId":2,"tabName":"Cart","tabIcon":""}],
            "badges":[{"tabId":1,"background":"#FF0000","value":""},{"tabId":2,"background":"#FF0000","value":"3"}]}"""
        )
        idle()
        val nav = activity.findViewById<BottomTabLayout>(R.id.bottom_nav)
        assertEquals(View.VISIBLE, nav.visibility)
        val (home, cart) = nav.tabs
        // selectedTab 1 colours Home as selected and Cart as plain.
        assertEquals(activity.getColor(R.color.garmevia_tab_selected), home.findViewById<TextView>(R.id.tab_name).currentTextColor)
        assertEquals(activity.getColor(R.color.garmevia_tab), cart.findViewById<TextView>(R.id.tab_name).currentTextColor)
        // An empty badge value shows just a dot; a non-empty one shows its text.
        assertEquals(View.VISIBLE, home.badgeDot!!.visibility)
        assertEquals("3", cart.badgeText!!.text.toString())
        cart.performClick()
        // The tap sends the tapped tab's id, 2.
        assertScript("GarmeViaWebAppTabBarItemClick", "tabId: 2")
    }

    @Test
    fun navigationBarTitleAndArrowThatGoesBack() {
        val bar = pageLoaded()
        activity.page.setNavigationBar("""{"title":"Hi","backButton":true}""")
        idle()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Hi", bar.title)
        val web = shadowOf(activity.webView)
        // Two history entries give the WebView a page to go back to, so the arrow goes back
        // instead of minimizing.
        web.pushEntryToHistory("https://demo.example/index.html")
        web.pushEntryToHistory("https://demo.example/2")
        (0 until bar.childCount).map(bar::getChildAt).single { it is ImageButton }.performClick()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.viewModel.miniApp.isMinimized)
    }

    @Test
    fun transparentBarTurnsSolidOnceScrolledPast() {
        val bar = pageLoaded()
        activity.page.setNavigationBar("""{"background":"#112233","isBackgroundTransparent":true,"changeBackgroundOnScroll":true}""")
        idle()
        // The bar stays transparent before any scroll, even though a background colour was given.
        assertEquals(Color.TRANSPARENT, (bar.background as ColorDrawable).color)
        activity.webView.scrollTo(0, 5000)
        // The view tree reports the scroll as its next frame would (Robolectric draws no frames)
        ReflectionHelpers.callInstanceMethod<Unit>(activity.webView.viewTreeObserver, "dispatchOnScrollChanged")
        // Once scrolled, the bar takes the requested colour.
        assertEquals(Color.parseColor("#112233"), (bar.background as ColorDrawable).color)
    }

    @Test
    fun actionButtonsMoreOpensMenuAndCloseMinimizes() {
        val buttons = activity.findViewById<ActionButtonsView>(R.id.action_buttons)
        activity.page.setActionButtons("""{"visible":false}""")
        idle()
        assertEquals(View.GONE, buttons.visibility)
        activity.page.setActionButtons("""{"visible":true}""")
        idle()
        assertEquals(View.VISIBLE, buttons.visibility)
        buttons.findViewById<View>(R.id.more).performClick()
        idle()
        val menu = ShadowDialog.getLatestDialog()
        // Menu items in display order; only report is expected to be hidden.
        val items = listOf(R.id.about_miniapp, R.id.reload_miniapp, R.id.clear_cache, R.id.settings, R.id.report)
        assertEquals(
            listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            items.map { menu.findViewById<View>(it).visibility }
        )
        buttons.findViewById<View>(R.id.close).performClick()
        // Close marks the mini app as minimized.
        assertTrue(activity.viewModel.miniApp.isMinimized)
    }

    @Test
    fun loadingIndicatorShownHiddenAndStopPromptAfter30s() {
        activity.page.showLoadingIndicator(true)
        idle()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        activity.page.showLoadingIndicator(false)
        idle()
        assertFalse(loading.isShowing)
        activity.page.showLoadingIndicator(true)
        // Advances the main looper clock by 30 seconds so the delayed stop prompt appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        // Confirming the prompt closes both the prompt and the loading dialog.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(loading.isShowing || prompt.isShowing)
    }

    @Test
    fun actionSheetItemTapSendsItsId() {
        activity.page.showActionSheet("""{"title":"t","items":[{"id":3,"text":"x"},{"id":5,"text":"y"}]}""")
        idle()
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        // Item index 1 is the second item, so its id, 5, is sent.
        shadowOf(sheet.listView).performItemClick(1)
        assertScript("GarmeViaWebAppActionSheetItemClick", "id: 5")
    }

    @Test
    fun alertButtonTapSendsRequestAndButtonIdDestructiveColoured() {
        activity.page.showAlert(
            """{"request_id":"7","title":"T","message":"M","buttons":[{"id":1,"text":"Delete","style":"destructive"},{"id":2,"text":"Keep"}]}"""
        )
        idle()
        val alert = ShadowDialog.getLatestDialog()
        // Style destructive gets its own colour; a button with no style gets the default alert
        // colour.
        assertEquals(activity.getColor(R.color.garmevia_destructive), alert.button("Delete").currentTextColor)
        assertEquals(activity.getColor(R.color.garmevia_alert_button), alert.button("Keep").currentTextColor)
        alert.button("Delete").performClick()
        assertScript("GarmeViaWebAppShowAlert", "request_id: 7", "id: 1")
        // One tap both answers the page and dismisses the alert.
        assertFalse(alert.isShowing)
    }

    @Test
    fun systemBackWithoutWebHistoryMinimizes() {
        activity.onBackPressed()
        assertTrue(activity.viewModel.miniApp.isMinimized)
        // With no web history, back minimizes the mini app and sends the user to the home screen.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }
}
