/*
 * Hosts a mini app in a WebView and acts as the native side of its JavaScript bridge. The view
 * model's state LiveData drives the screen: loading shows the progress bar, error states fill the
 * error view, and SUCCESS configures the WebView, adds the "GarmeviaJs" interface and loads the
 * app URL. Calls from the page arrive through the GarmeviaBridge overrides, which do native work
 * (storage, clipboard, sensors, dialogs, other activities) and answer by evaluating a script that
 * raises an event in the page, usually echoing the request_id it sent. Results of launched
 * activities and permission requests come back through callbacks stored on ActivityResultHandler
 * and PermissionRequester just before each launch, and finish() unregisters every sensor listener.
 */
package com.garmevia.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.gallery.GalleryActivity
import com.garmevia.ui.map.GarmeviaMapActivity
import com.garmevia.ui.view.ActionButtonsView
import com.garmevia.ui.view.GarmeviaAppBar
import com.garmevia.ui.view.BottomTabLayout
import com.garmevia.ui.view.ErrorView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.squareup.picasso.Picasso
import app.bridge.GarmeviaBridge
import app.sdk.bridge.GarmeviaJsInterface
import app.bridge.EventMessages
import app.bridge.payload.ActionButtonsState
import app.bridge.payload.ActionSheetEvent
import app.bridge.payload.AlertEvent
import app.bridge.payload.AuthEvent
import app.bridge.payload.HapticFeedbackEvent
import app.bridge.payload.LocationParams
import app.bridge.payload.NavigationBar
import app.bridge.payload.AppInfo
import app.bridge.payload.TabBar
import app.settings.model.SettingsParser
import app.settings.storage.KeyValueStorage
import app.settings.storage.PermissionStore
import app.sdk.data.storage.PreferencesKeyValueStorage
import app.settings.storage.SettingsCache
import app.settings.storage.SettingsStore
import app.dialog.AuthDialog
import app.dialog.ContextMenuDialog
import app.dialog.LoadingDialog
import app.dialog.PermissionDialog
import app.dialog.PermissionType
import app.dialog.CallbackClickListener
import app.main.actions.ActivityCaptureHolder
import app.main.actions.ErrorRetry
import app.main.actions.ReloadAction
import app.main.actions.LocationFallbackAction
import app.main.actions.LocationPermissionRequest
import app.main.actions.OnBackPressedClick
import app.main.actions.OnMenuAltClick
import app.main.actions.OnMenuButtonClick
import app.main.actions.OpenAboutAction
import app.main.actions.ReloadAndClearAction
import app.main.actions.InternetErrorRetry
import app.main.actions.NotAvailableRetry
import app.main.actions.MiniAppViewModel
import app.main.actions.OpenSettingsAction
import app.main.actions.ViewState
import app.ui.listeners.AppBarScrollListener
import app.permission.ActivityResultHandler
import app.permission.CompassSensor
import app.permission.PermissionRequester
import app.permission.RoundedCornersTransform
import app.permission.StatusBarHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class GarmeviaActivity : FragmentActivity(), GarmeviaBridge {

    /**
     * Built lazily on first access by MiniAppViewModelInitializer. Most other members reach it for
     * appId, settings or the MiniApp object, so touching any of them also creates the view model.
     */
    internal val viewModel: MiniAppViewModel by lazy(MiniAppViewModelInitializer(this))
    /**
     * The views are looked up lazily by id, so none of them may be read before setContentView runs
     * in onCreate.
     */
    private val rootView: View by SettingsParser.bindView<View>(this, R.id.root)
    internal val webView: WebView by SettingsParser.bindView<WebView>(this, R.id.webview)
    private val appLogo: ImageView by SettingsParser.bindView<ImageView>(this, R.id.app_logo)
    private val poweredByImage: ImageView by SettingsParser.bindView<ImageView>(this, R.id.imagePowered)
    private val progressBar: ProgressBar by SettingsParser.bindView<ProgressBar>(this, R.id.progressbar)
    private val bottomNav: BottomTabLayout by SettingsParser.bindView<BottomTabLayout>(this, R.id.bottom_nav)
    private val appBar: GarmeviaAppBar by SettingsParser.bindView<GarmeviaAppBar>(this, R.id.app_bar)
    private val actionButtons: ActionButtonsView by SettingsParser.bindView<ActionButtonsView>(this, R.id.action_buttons)
    internal val errorView: ErrorView by SettingsParser.bindView<ErrorView>(this, R.id.error_view)

    /**
     * One dialog instance is created and kept, so showLoadingIndicator shows and dismisses the
     * same window each time.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }
    /**
     * Storage is keyed by the current appId, so each mini app sees only its own keys through the
     * storage* bridge calls.
     */
    private val keyValueStorage: KeyValueStorage by lazy { PreferencesKeyValueStorage(this, viewModel.appId) }
    /**
     * Holds the per-app grants this screen records (user info, camera, location). These are
     * separate from Android runtime permissions, which getSystemInfo checks directly.
     */
    internal val permissionStore: PermissionStore by lazy { PermissionStore(this) }
    /**
     * Keeps the self token per app id: getInitData reads it, saveToken writes it and clearToken
     * removes it.
     */
    private val tokenStore: SettingsCache by lazy { SettingsStore(this) }

    /**
     * Uses a safe cast, so a missing vibrator service leaves this null and performHapticFeedback
     * does nothing. The services below use hard casts and would throw instead.
     */
    private val vibrator: Vibrator? by lazy { getSystemService("vibrator") as? Vibrator }
    private val clipboardManager: ClipboardManager by lazy { getSystemService("clipboard") as ClipboardManager }
    private val sensorManager: SensorManager by lazy { getSystemService("sensor") as SensorManager }
    private val locationManager: LocationManager by lazy { getSystemService("location") as LocationManager }
    private val activityManager: ActivityManager by lazy { getSystemService("activity") as ActivityManager }
    /** The fresh-location request still waiting for a fix; it ends with the screen. */
    internal var locationCallback: LocationCallback? = null
    /**
     * Created on first use. onDestroy uses it to cancel any pending locationCallback, and the
     * companion exposes it to other classes.
     */
    internal val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    // Null when the device lacks the sensors the compass needs
    private val compassSensor: CompassSensor? by lazy {
        // The same instance is shared by startCompass, stopCompass and finish, so the listener
        // registrations one of them adds are the ones the others remove.
        CompassSensor(this).takeIf { CompassSensor.isSupported(it) }
    }
    /**
     * Stores one result callback per kind (images, choose location, open location) together with
     * its request code. Each new request of a kind replaces the earlier callback, and
     * onActivityResult forwards every result here.
     */
    internal val activityResultHandler: ActivityResultHandler by lazy { ActivityResultHandler(this) }
    /**
     * Also receives onRequestPermissionsResult. getSystemInfo uses its activity for the runtime
     * permission checks.
     */
    private val permissionRequester: PermissionRequester by lazy { PermissionRequester(this) }

    /**
     * Acts only once view.progress reaches 100. It then hides the logo, progress bar and
     * powered-by image, shows the WebView and marks the app bar as loaded so update() can redraw
     * it. Intermediate progress values change nothing.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (view != null && view.progress == 100) {
                SettingsParser.hide(appLogo)
                SettingsParser.hide(progressBar)
                SettingsParser.hide(poweredByImage)
                view.visibility = View.VISIBLE
                val bar = appBar
                bar.pageLoaded = true
                bar.update()
            }
        }
    }
    /**
     * Installed together with webChromeClient only when the state becomes SUCCESS.
     */
    private val webViewClient = MiniAppWebViewClient(this)

    // Request id of the pending geodata request
    private var locationRequestId = ""
    /**
     * Read-only access for collaborators outside the class. Only getGeodata changes the underlying
     * id.
     */
    internal val pendingRequestId get() = locationRequestId
    /**
     * Bound to the main looper and returned by getHandler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every reading becomes one script call carrying values[0], values[1] and values[2] as x, y
     * and z. The rate follows the interval given to startAccelerometer, and accuracy changes are
     * ignored.
     */
    private val accelerometerListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        override fun onSensorChanged(event: SensorEvent) {
            val values = event.values
            evaluateScript(
                EventMessages.wrapEvent(
                    "GarmeViaWebAppOnAccelerometerChange",
                    "{x: ${values[0]}, y: ${values[1]}, z: ${values[2]}}"
                )
            )
        }
    }
    /**
     * Mirrors the accelerometer listener for gyroscope readings: one page event per sample with x,
     * y and z taken from values[0..2].
     */
    private val gyroscopeListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        override fun onSensorChanged(event: SensorEvent) {
            val values = event.values
            evaluateScript(
                EventMessages.wrapEvent(
                    "GarmeViaWebAppOnGyroscopeChange",
                    "{x: ${values[0]}, y: ${values[1]}, z: ${values[2]}}"
                )
            )
        }
    }

    /**
     * Startup order matters here: the enter animation, then the layout, status bar and inset
     * handling, logo and button listeners, and last the observers. Those observers load the mini
     * app once the view model reports SUCCESS.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            R.anim.garmevia_slide_in_up,
            R.anim.garmevia_stay
        )
        // Must precede every access to the bound view properties below.
        setContentView(R.layout.garmevia_activity_web_view)
        SettingsParser.hideStatusBar(this)
        ViewCompat.setOnApplyWindowInsetsListener(webView, WebViewInsetsListener)
        // The posted block runs after the app bar's current layout pass. It gives the app bar a
        // status-bar-height background only when the mini app wants a translucent status bar.
        appBar.post {
            if (viewModel.isStatusBarTranslucent()) {
                SettingsParser.showStatusBarBackground(appBar, StatusBarHelper.height)
            }
        }
        SettingsParser.showStatusBar(this)
        // Loads whatever logo URL is known now. The SUCCESS branch calls this again once the
        // settings have loaded; a blank URL is skipped.
        loadLogo(viewModel.getLogoUrl())
        val buttons = actionButtons
        buttons.setOnMoreClickListener(CallbackClickListener(OnMenuButtonClick(this)))
        buttons.setOnCloseClickListener(CallbackClickListener(OnMenuAltClick(this)))
        // A tab tap reaches onClickTab, which sends the tab id to the page.
        bottomNav.tabClickListener = ::onClickTab
        // The observer both extends ActivityDialogHolder and implements Observer. Retry actions
        // built with this observer as their argument can therefore reach the activity through the
        // holder.
        viewModel.stateLiveData.observe(this, object : ActivityDialogHolder(this), Observer<ViewState> {
            override fun onChanged(state: ViewState?) {
                // A null state is ignored, so the screen keeps its previous look.
                if (state == null) return
                when (state) {
                    ViewState.LOADING_MINIAPP_SETTINGS -> {
                        SettingsParser.show(progressBar)
                        SettingsParser.hide(errorView)
                    }
                    ViewState.INTERNET_ERROR -> {
                        val view = errorView
                        val retry = InternetErrorRetry(this)
                        val title = view.context.getString(R.string.garmevia_error_view_internet_error_title)
                        val text = view.context.getString(R.string.garmevia_error_view_internet_error_text)
                        view.show(title, text, retry)
                    }
                    ViewState.DEFAULT_ERROR -> errorView.showDefault(ErrorRetry(this))
                    ViewState.NOT_AVAILABLE_ERROR -> {
                        val view = errorView
                        val retry = NotAvailableRetry(this)
                        val title = view.context.getString(R.string.garmevia_error_view_miniapp_not_available_error_title)
                        val text = view.context.getString(R.string.garmevia_error_view_miniapp_not_available_error_text)
                        view.show(title, text, retry)
                    }
                    ViewState.SUCCESS -> {
                        // An orientation of 0 locks the screen to portrait; any other value, for
                        // example 1, locks it to landscape.
                        requestedOrientation = if (viewModel.miniappSettings.orientation == 0) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        loadLogo(viewModel.getLogoUrl())

                        // The clients, JavaScript, DOM storage and the bridge interface are all
                        // set before loadUrl, so the first page load already reports progress and
                        // can call "GarmeviaJs".
                        webView.webChromeClient = this@GarmeviaActivity.webChromeClient
                        webView.webViewClient = this@GarmeviaActivity.webViewClient
                        val settings = webView.settings
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.setSupportZoom(true)
                        webView.addJavascriptInterface(
                            GarmeviaJsInterface(this@GarmeviaActivity, this@GarmeviaActivity),
                            "GarmeviaJs"
                        )
                        webView.loadUrl(viewModel.miniappSettings.miniapp.url)

                        // When the status bar is not translucent, the status bar height goes onto
                        // the app bar's parent and zero onto the bar itself. The parent must be a
                        // View or this cast throws.
                        val translucent = viewModel.isStatusBarTranslucent()
                        val statusBarBackground = viewModel.miniappSettings.statusBarBackground
                        val bar = appBar
                        bar.contentView = webView
                        bar.statusBarTranslucent = translucent
                        // Scrolls inside the WebView's view tree drive AppBarScrollListener, which
                        // receives the app bar.
                        bar.contentView.viewTreeObserver.addOnScrollChangedListener(AppBarScrollListener(bar))
                        if (!translucent) {
                            SettingsParser.showStatusBarBackground(bar.parent as View, StatusBarHelper.height)
                            SettingsParser.showStatusBarBackground(bar, 0)
                        }
                        // Starts the navigation bar with only the background colour from the
                        // settings. The page can replace it later through setNavigationBar.
                        bar.set(NavigationBar(background = statusBarBackground))
                        appBar.setNavigationOnClickListener(CallbackClickListener(OnBackPressedClick(this@GarmeviaActivity)))
                    }
                }
            }
        })
        // Any close event finishes the screen whatever its string value, so it goes through the
        // overridden finish().
        viewModel.closeEvent.observe(this, Observer<String> { finish() })
        // The JSONObject's text is placed into detail.data as an object literal. For example,
        // {"a":1} reaches the page as data: {"a":1}.
        viewModel.miniApp.sendCustomEvent = { data: JSONObject ->
            evaluateScript(
                "\n            window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n                    bubbles: false,\n                    cancelable: false,\n                    detail: {\n                        type: 'GarmeViaWebAppCustomEvent',\n                        data: "
                        + data + "\n                    }\n                }))\n            "
            )
        }
    }

    /**
     * Clears the minimized flag that minimizeApp sets. Another mini app's minimizeApp then treats
     * this screen's task as a candidate to bring forward again.
     */
    override fun onResume() {
        super.onResume()
        viewModel.miniApp.isMinimized = false
    }

    /**
     * Cancels a still-pending fresh location request before the activity is torn down.
     */
    override fun onDestroy() {
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        super.onDestroy()
    }

    /**
     * Answers the page's config request with the current mini app settings, serialized by
     * EventMessages.
     */
    override fun onGetConfig() {
        evaluateScript(EventMessages.buildMiniappSettingsEvent(viewModel.miniappSettings))
    }

    /**
     * With no stored token the page receives token: "". The token and payload go through
     * JSONObject.quote, app_id is wrapped in double quotes, and client_id and request_id are
     * written into the script as they are.
     */
    override fun getInitData(requestId: String) {
        val token = tokenStore.getSelfToken(viewModel.appId) ?: ""
        val app = viewModel.miniApp
        evaluateScript(
            " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n                    bubbles: false,\n                    cancelable: false,\n                    detail: {\n                        type: 'GarmeViaWebAppGetInitData',\n                        data: {\n                            app_id: \""
                    + app.appId + "\",\n                            token: " + JSONObject.quote(token)
                    + ",\n                            client_id: " + Garmevia.config.clientId
                    + ",\n                            payload: " + JSONObject.quote(app.payload)
                    + ",\n                            request_id: " + requestId
                    + "\n                        }\n                    }\n                }))\n                "
        )
    }

    /**
     * The token is removed before the reply is sent, so a getInitData that follows the reply
     * reports an empty token.
     */
    override fun clearToken(requestId: String) {
        tokenStore.removeSelfToken(viewModel.appId)
        evaluateScript(
            " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n                    bubbles: false,\n                    cancelable: false,\n                    detail: {\n                        type: 'GarmeViaWebAppClearToken',\n                        data: {\n                            request_id: "
                    + requestId
                    + "\n                        }\n                    }\n                }))\n                "
        )
    }

    /**
     * Saves the token without sending any reply event to the page.
     */
    override fun saveToken(token: String) {
        tokenStore.saveSelfToken(viewModel.appId, token)
    }

    /**
     * Goes through the overridden finish(), which plays the exit animation and stops all sensors.
     */
    override fun close() {
        finish()
    }

    /**
     * If user info permission is already stored for this app, the page gets an immediate reply
     * with no error_type. Otherwise an AuthDialog is shown, and cancelling it replies with
     * error_type 'client_error'. Its decline and allow outcomes are handled by the listeners set
     * below.
     */
    override fun showConfirmBox(authEvent: AuthEvent) {
        if (!permissionStore.hasUserInfoPermission(viewModel.appId)) {
            val dialog = AuthDialog(viewModel.getLogoUrl(), authEvent, this)
            dialog.setOnCancelListener {
                evaluateScript(
                    " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', { \n                    bubbles: false, \n                    cancelable: false, \n                    detail: { \n                        type: 'GarmeViaWebAppShowConfirmBox', \n                        data: { \n                            request_id: "
                            + authEvent.requestId
                            + ",\n                            error_type: 'client_error'\n                        }\n                    }\n                }))\n                "
                )
            }
            // Both listeners are assigned before show(), so no button press can be missed.
            dialog.dismissListener = AuthDeclineListener(dialog)
            dialog.okListener = AuthAllowListener(dialog, this, authEvent)
            dialog.show()
        } else {
            evaluateScript(
                " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', { \n                    bubbles: false, \n                    cancelable: false, \n                    detail: { \n                        type: 'GarmeViaWebAppShowConfirmBox', \n                        data: { \n                            request_id: "
                        + authEvent.requestId + " \n                        }\n                    }\n                }))\n                "
            )
        }
    }

    /**
     * The new mini app gets the requested appId but reuses the current app's payload and custom
     * event listener. It is opened from this activity.
     */
    override fun openMiniApp(miniAppEvent: AppInfo) {
        val app = Garmevia.createMiniApp(miniAppEvent.appId, viewModel.miniApp.payload)
        app.setCustomEventListener(viewModel.miniApp.customEventListener)
        app.open(this)
    }

    /**
     * Tab bar, navigation bar and action buttons are handed straight to their views, with no reply
     * to the page.
     */
    override fun setTabBar(tabBar: TabBar) {
        bottomNav.set(tabBar)
    }

    override fun setNavigationBar(navigationBar: NavigationBar) {
        appBar.set(navigationBar)
    }

    override fun setActionButtons(actionButtons: ActionButtonsState) {
        this.actionButtons.set(actionButtons)
    }

    /**
     * Shows or dismisses the single cached loading dialog.
     */
    override fun showLoadingIndicator(show: Boolean) {
        val dialog = loadingDialog
        if (show) {
            dialog.show()
        } else {
            dialog.dismiss()
        }
    }

    /**
     * If camera permission is already stored, the reader opens at once. Otherwise a permission
     * dialog asks first: confirming runs the same launcher through CameraPermissionAllowListener,
     * and dismissing sends the read-failed event.
     */
    override fun openQrCodeReader() {
        val openReader = QrReaderLauncher(this)
        if (permissionStore.hasCameraPermission(viewModel.appId)) {
            openReader.invoke()
        } else {
            val dialog = PermissionDialog(this, viewModel.miniappSettings.miniapp, PermissionType.CAMERA)
            dialog.okListener = CameraPermissionAllowListener(openReader)
            dialog.dismissListener = {
                evaluateScript(
                    EventMessages.wrapEvent(
                        "GarmeViaWebAppOpenQRCodeReaderFailed",
                        "{error_type: \"error\", error_data: \"QR code read rejected\"}"
                    )
                )
            }
            dialog.show()
        }
    }

    /**
     * The id of the chosen action sheet item is sent to the page.
     */
    override fun showActionSheet(actionSheet: ActionSheetEvent) {
        SettingsParser.showActionSheet(actionSheet, this) { id: Int ->
            evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppActionSheetItemClick", "{ id: $id}"))
        }
    }

    /**
     * Durations are in milliseconds: LIGHT is 10, MEDIUM 30 and HEAVY 50. On API 26 and above a
     * one-shot VibrationEffect at the default amplitude is used; older versions use vibrate(long).
     * A null vibrator skips both.
     */
    override fun performHapticFeedback(hapticFeedback: HapticFeedbackEvent) {
        val duration = when (hapticFeedback.style) {
            HapticFeedbackEvent.Style.LIGHT -> 10L
            HapticFeedbackEvent.Style.MEDIUM -> 30L
            HapticFeedbackEvent.Style.HEAVY -> 50L
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(duration)
        }
    }

    override fun getGeodata(requestId: String) {
        // The id is stored first because every later answer (dialog dismissal, denial, location
        // result) reads locationRequestId. A second call before the first finishes overwrites it,
        // so only the newest id is answered.
        locationRequestId = requestId
        if (permissionStore.hasLocationPermission(viewModel.appId)) {
            requestLocation()
        } else {
            val dialog = PermissionDialog(this, viewModel.miniappSettings.miniapp, PermissionType.LOCATION)
            // Confirming goes through requestLocation, which records the stored grant and then
            // asks for the runtime permission.
            dialog.okListener = { requestLocation() }
            dialog.dismissListener = {
                evaluateScript(EventMessages.buildGeodataEvent(locationRequestId, null))
            }
            dialog.show()
        }
    }

    /**
     * The alert's request id and the pressed button id are sent back together.
     */
    override fun showAlert(alert: AlertEvent) {
        SettingsParser.showAlert(alert, this) { requestId: String, id: Int ->
            evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppShowAlert", "{ request_id: $requestId, id: $id}"))
        }
    }

    /**
     * The result callback is set before the launch so the gallery result finds it. The list is
     * copied into an ArrayList because putStringArrayListExtra needs one.
     */
    override fun showImages(images: List<String>) {
        val handler = activityResultHandler
        handler.onImagesResult = { result: Boolean ->
            evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppShowImages", "{result: $result}"))
        }
        handler.activity.startActivityForResult(
            Intent(handler.activity, GalleryActivity::class.java)
                .putStringArrayListExtra("images", ArrayList(images)),
            handler.galleryRequestCode
        )
    }

    /**
     * Each returned key/value pair becomes one object. For example, "a" holding 1 gives keys:
     * [{"key":"a","value":1}].
     */
    override fun storageGet(requestId: String, keys: Array<String>) {
        val values = keyValueStorage.getValues(keys)
        val array = JSONArray()
        for ((key, value) in values) {
            array.put(JSONObject().put("key", key).put("value", value))
        }
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStorageGet", "{request_id: $requestId, keys: $array}"))
    }

    /**
     * The limit and offset go straight to the storage. The resulting keys are sent as a JSON array
     * of strings.
     */
    override fun storageGetKeys(requestId: String, limit: Int, offset: Int) {
        val keys = keyValueStorage.getKeys(limit, offset)
        val array = JSONArray(keys)
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStorageGetKeys", "{request_id: $requestId, keys: $array}"))
    }

    /**
     * storageSet, storageRemove and storageClear all reply with the same buildStorageSetEvent
     * after changing storage.
     */
    override fun storageSet(requestId: String, key: String, value: Any?) {
        keyValueStorage.setValue(key, value)
        evaluateScript(EventMessages.buildStorageSetEvent(requestId))
    }

    override fun storageRemove(requestId: String, key: String) {
        keyValueStorage.remove(key)
        evaluateScript(EventMessages.buildStorageSetEvent(requestId))
    }

    override fun storageClear(requestId: String) {
        keyValueStorage.clear()
        evaluateScript(EventMessages.buildStorageSetEvent(requestId))
    }

    /**
     * The text is stored as plain-text clip data labelled "GarmeviaSDK". The reply always reports
     * result: true.
     */
    override fun setClipboard(requestId: String, data: String) {
        val clip = ClipData.newPlainText("GarmeviaSDK", data)
        clipboardManager.setPrimaryClip(clip)
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppSetClipboard", "{request_id: $requestId, result: true}"))
    }

    override fun getClipboard(requestId: String) {
        // A missing clip or an item without text becomes an empty string.
        val data = clipboardManager.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        // Quoted and escaped so clipboard text cannot break out of the script
        evaluateScript(
            EventMessages.wrapEvent(
                "GarmeViaWebAppGetClipboard",
                "{request_id: " + requestId + ", data: " + JSONObject.quote(data) + "}"
            )
        )
    }

    /**
     * getRealSize includes the system bars. The pair is then sorted so the shorter side is the
     * width: a 2400x1080 landscape reading reports screenWidth 1080 and screenHeight 2400.
     * windowWidth and windowHeight come from the system display metrics unsorted. cameraAuthorized
     * and locationAuthorized check Android runtime grants, not permissionStore.
     */
    override fun getSystemInfo(requestId: String) {
        val point = Point()
        (application.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(point)
        // Reported in portrait orientation: the shorter side is the width
        val (screenWidth, screenHeight) = if (point.y > point.x) {
            point.x to point.y
        } else {
            point.y to point.x
        }
        val info = mapOf(
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "pixelRatio" to Resources.getSystem().displayMetrics.density,
            "screenWidth" to screenWidth,
            "screenHeight" to screenHeight,
            "windowWidth" to Resources.getSystem().displayMetrics.widthPixels,
            "windowHeight" to Resources.getSystem().displayMetrics.heightPixels,
            "statusBarHeight" to StatusBarHelper.height,
            "system" to "Android " + Build.VERSION.RELEASE,
            "platform" to "Android",
            "SDKVersion" to "1.3.9",
            "cameraAuthorized" to
                    (ActivityCompat.checkSelfPermission(permissionRequester.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED),
            "locationAuthorized" to
                    (ActivityCompat.checkSelfPermission(permissionRequester.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED),
            "locationEnabled" to locationManager.isProviderEnabled("gps")
        )
        evaluateScript(EventMessages.buildSystemInfoEvent(requestId, info))
    }

    /**
     * The map activity's chosen latitude and longitude reach the page through the stored callback.
     */
    override fun chooseLocation(requestId: String) {
        val handler = activityResultHandler
        handler.onChooseLocationResult = { latitude: Double, longitude: Double ->
            evaluateScript(
                EventMessages.wrapEvent(
                    "GarmeViaWebAppChooseLocation",
                    "{request_id: $requestId, latitude: $latitude, longitude: $longitude}"
                )
            )
        }
        handler.activity.startActivityForResult(
            Intent(handler.activity, GarmeviaMapActivity::class.java),
            handler.chooseLocationRequestCode
        )
    }

    /**
     * LocationParams is passed as an intent extra, so it has to be Parcelable or Serializable. The
     * page gets a boolean result with the location's own requestId.
     */
    override fun openLocation(location: LocationParams) {
        val handler = activityResultHandler
        handler.onOpenLocationResult = { result: Boolean ->
            evaluateScript(
                EventMessages.wrapEvent(
                    "GarmeViaWebAppOpenLocation",
                    "{request_id: ${location.requestId}, result: $result}"
                )
            )
        }
        handler.activity.startActivityForResult(
            Intent(handler.activity, GarmeviaMapActivity::class.java).putExtra("location", location),
            handler.openLocationRequestCode
        )
    }

    /**
     * The page is answered before registration, with result false when the device has no
     * accelerometer. The interval is passed to registerListener as its sampling period.
     */
    override fun startAccelerometer(requestId: String, interval: Int) {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        evaluateScript(
            EventMessages.wrapEvent(
                "GarmeViaWebAppStartAccelerometer",
                "{request_id: $requestId, result: ${sensor != null} }"
            )
        )
        if (sensor != null) {
            sensorManager.registerListener(accelerometerListener, sensor, interval)
        }
    }

    /**
     * Always reports success, even if the accelerometer was never started.
     */
    override fun stopAccelerometer(requestId: String) {
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStopAccelerometer", "{request_id: $requestId, result: true }"))
        sensorManager.unregisterListener(accelerometerListener)
    }

    override fun startGyroscope(requestId: String, interval: Int) {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        evaluateScript(
            EventMessages.wrapEvent(
                "GarmeViaWebAppStartGyroscope",
                "{request_id: $requestId, result: ${sensor != null} }"
            )
        )
        if (sensor != null) {
            sensorManager.registerListener(gyroscopeListener, sensor, interval)
        }
    }

    override fun stopGyroscope(requestId: String) {
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStopGyroscope", "{request_id: $requestId, result: true }"))
        sensorManager.unregisterListener(gyroscopeListener)
    }

    /**
     * The direction callback is set again on each start. With a compass, activeFactor becomes 1.0
     * and the compass registers for each of its accelerometer, magnetometer and orientation
     * sensors that exist, at UI rate. Without one, the page gets result false.
     */
    override fun startCompass(requestId: String) {
        compassSensor?.onDirectionChanged = { direction: Int ->
            evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppOnCompassChange", "{direction: $direction}"))
        }
        val compass = compassSensor
        val started = if (compass != null) {
            compass.activeFactor = 1.0f
            compass.accelerometer?.let { compass.sensorManager.registerListener(compass, it, SensorManager.SENSOR_DELAY_UI) }
            compass.magnetometer?.let { compass.sensorManager.registerListener(compass, it, SensorManager.SENSOR_DELAY_UI) }
            compass.orientationSensor?.let { compass.sensorManager.registerListener(compass, it, SensorManager.SENSOR_DELAY_UI) }
            true
        } else {
            false
        }
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStartCompass", "{request_id: $requestId, result: $started }"))
    }

    /**
     * Sets activeFactor to 0 and unregisters the compass from all its sensors. Like the other stop
     * calls, it always reports true.
     */
    override fun stopCompass(requestId: String) {
        compassSensor?.let {
            it.activeFactor = 0.0f
            it.sensorManager.unregisterListener(it)
        }
        evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppStopCompass", "{request_id: $requestId, result: true }"))
    }

    override fun setBackgroundColor(color: String) {
        // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or colour names, and throws
        // IllegalArgumentException for any other string.
        rootView.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Passes the event to the current app's listener together with this activity and the app.
     * Nothing happens when no listener is set.
     */
    override fun handleCustomEvent(customEvent: CustomEvent) {
        val app = viewModel.miniApp
        app.customEventListener?.handle(this, app, customEvent)
    }

    /**
     * Back first walks the WebView's history. Only when there is none does the screen minimize,
     * and it never finishes here.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            minimizeApp()
        }
    }

    /**
     * Permission results go to PermissionRequester, which calls the callbacks given in
     * requestLocation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Every activity result is forwarded, and ActivityResultHandler picks the stored callback for
     * the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultHandler.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The exit animation is set after super.finish(). Every sensor source is then unregistered so
     * none keeps evaluating scripts once the screen is closing.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.garmevia_slide_out_up)
        compassSensor?.let {
            it.activeFactor = 0.0f
            it.sensorManager.unregisterListener(it)
        }
        sensorManager.unregisterListener(gyroscopeListener)
        sensorManager.unregisterListener(accelerometerListener)
    }

    /**
     * Raises a tab bar item click event in the page with the tapped tab's id.
     */
    internal fun onClickTab(tabId: Int) {
        evaluateScript(
            "\n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', { \n                        bubbles: false, \n                        cancelable: false, \n                        detail: { \n                            type: 'GarmeViaWebAppTabBarItemClick', \n                            data: { \n                                tabId: "
                    + tabId
                    + "\n                            }\n                        }\n                    }))\n                "
        )
    }

    /**
     * A new menu dialog is built on each call, with fresh actions bound to this activity.
     */
    internal fun showMoreMenu() {
        val dialog = ContextMenuDialog(this)
        dialog.aboutAction = OpenAboutAction(this)
        dialog.reloadAction = ReloadAction(this)
        dialog.clearCacheAction = ReloadAndClearAction(this)
        dialog.settingsAction = OpenSettingsAction(this)
        dialog.show()
    }

    private fun loadLogo(url: String) {
        // A blank URL leaves the logo untouched. Otherwise Picasso loads the image with rounded
        // corners sized by the garmevia_logo_corner dimension.
        if (!url.isBlank()) {
            val transformation = RoundedCornersTransform(
                resources.getDimensionPixelSize(R.dimen.garmevia_logo_corner),
                0
            )
            Picasso.get().load(url).transform(transformation).into(appLogo)
        }
    }

    // Brings another non-minimized mini app task (or a task without a mini app) to front, otherwise goes home
    internal fun minimizeApp() {
        // This app is flagged minimized before filtering, so the current task, if it carries this
        // app's id, is skipped. A task passes when it has no garmevia_app_id or names a mini app
        // that is open and not minimized. The first match in appTasks order comes forward; if none
        // match, the home screen opens in a new task.
        viewModel.miniApp.isMinimized = true
        val tasks = activityManager.appTasks.filter {
            if (it.taskInfo.baseIntent.hasExtra("garmevia_app_id")) {
                val miniApp = Garmevia.getMiniApp(it.taskInfo.baseIntent.getStringExtra("garmevia_app_id")!!)
                if (miniApp != null && !miniApp.isMinimized) {
                    return@filter true
                }
            }
            !it.taskInfo.baseIntent.hasExtra("garmevia_app_id")
        }
        if (tasks.isNotEmpty()) {
            tasks.first().moveToFront()
        } else {
            val intent = Intent("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.HOME")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    internal fun requestLocation() {
        // The grant is recorded in permissionStore before the runtime request. The requester then
        // gets three outcomes: LocationPermissionGranted, a null geodata answer, or a dialog
        // offering to open settings, where cancelling runs LocationFallbackAction.
        permissionStore.setLocationPermission(viewModel.appId, true)
        permissionRequester.requestLocationPermission(
            LocationPermissionGranted(this),
            {
                evaluateScript(EventMessages.buildGeodataEvent(locationRequestId, null))
            },
            object : ActivityCaptureHolder(this) {
                override fun invoke() {
                    val text = getString(R.string.garmevia_location_permission_denied_text)
                    SettingsParser.showDialog(
                        this@GarmeviaActivity,
                        message = text,
                        confirmText = getString(R.string.garmevia_open_settings_btn),
                        onConfirm = LocationPermissionRequest(this),
                        onCancel = LocationFallbackAction(this)
                    )
                }
            }
        )
    }

    /**
     * Fire and forget: the script's result is discarded because no callback is passed.
     */
    internal fun evaluateScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    /**
     * Returns the main-looper handler created with the activity.
     */
    override fun getHandler(): Handler = mainHandler

    /** The view model's loading state observer; the error views' retry actions reach the screen through it. */
    abstract class ActivityDialogHolder(val activity: GarmeviaActivity)

    /** The action run once location access is granted. */
    abstract class LocationHolder(val activity: GarmeviaActivity) : () -> Unit

    /**
     * Static accessors that let collaborators such as the retry and permission actions reach this
     * activity's internal members and operations.
     */
    companion object {
        fun viewModelOf(activity: GarmeviaActivity) = activity.viewModel
        fun getWebViewOf(activity: GarmeviaActivity) = activity.webView
        fun getPermissionsOf(activity: GarmeviaActivity) = activity.activityResultHandler
        fun requestLocationAccess(activity: GarmeviaActivity) = activity.requestLocation()
        fun showSettingsSheet(activity: GarmeviaActivity) = activity.showMoreMenu()
        fun minimizeOf(activity: GarmeviaActivity) = activity.minimizeApp()
        fun getFusedLocationClientOf(activity: GarmeviaActivity) = activity.fusedLocationClient
    }
}
