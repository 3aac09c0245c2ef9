package com.garmevia.ui.main

import android.webkit.WebViewClient

/**
 * Keeps the mini app's links inside the screen's web view instead of handing them to a browser.
 */
internal class MiniAppWebViewClient(activity: GarmeviaActivity) : WebViewClient()
