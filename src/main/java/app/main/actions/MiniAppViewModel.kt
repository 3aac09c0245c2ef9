/*
 * Holds one mini app for a screen: construction looks the app up by id, substitutes a new MiniApp
 * built from the same id when the lookup returns null, and starts fetching its settings at once.
 * The fetch publishes a loading state and then one result state through stateLiveData. closeEvent
 * carries a text reason whenever the screen should close. Fetched settings are written to the
 * cache, which getLogoUrl reads until this instance has its own copy, and the mini app is closed
 * when the view model is cleared.
 */
package app.main.actions

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.settings.model.MiniappSettings
import app.settings.model.MiniappStatus
import app.settings.model.asMutable
import app.settings.network.SettingsApi
import app.settings.network.SettingsCallback
import app.settings.storage.SettingsCache
import app.settings.storage.SettingsStore
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class MiniAppViewModel(
    private val context: Context,
    val appId: String
) : ViewModel() {
    val miniApp: MiniApp
    /**
     * Assigned only in onSuccess, so readers must check isInitialized before touching it.
     */
    lateinit var miniappSettings: MiniappSettings
    private val settingsApi = SettingsApi<MiniappSettings>()
    /**
     * Lazy, so the store is created only on the first cache read or write.
     */
    private val cache: SettingsCache by lazy { SettingsStore(context) }

    val stateLiveData: LiveData<ViewState> = MutableLiveData()
    val closeEvent: LiveData<String> = MutableLiveData()

    init {
        miniApp = Garmevia.getMiniApp(appId).also {
            // Construction still goes on with the substitute, so observers receive this close
            // reason while a settings fetch is already under way.
            if (it == null) closeEvent.asMutable().value = "MiniApp is null"
        } ?: MiniApp(appId, "")
        // Destroying the mini app turns into a close request for the screen.
        miniApp.onDestroy = {
            closeEvent.asMutable().value = "destroy MiniApp"
        }
        loadSettings()
    }

    // Falls back to the stored settings while fresh ones are not loaded yet.
    fun getLogoUrl(): String {
        if (::miniappSettings.isInitialized) {
            return miniappSettings.miniapp.logoUrl
        } else {
            return cache.loadMiniappSettings(miniApp.appId)?.miniapp?.logoUrl ?: ""
        }
    }

    /**
     * Translucent until settings arrive; afterwards only when statusBarHeight equals 1.
     */
    fun isStatusBarTranslucent(): Boolean =
        !::miniappSettings.isInitialized || miniappSettings.statusBarHeight == 1

    fun loadSettings() {
        stateLiveData.asMutable().value = ViewState.LOADING_MINIAPP_SETTINGS
        settingsApi.get(
            miniApp.appId,
            object : SettingsCallback<MiniappSettings> {
                override fun onError(error: Exception) {
                    Garmevia.getLogger().error(error)
                    // Only unknown-host and timeout failures count as connectivity problems; any
                    // other exception shows the generic error.
                    if (error is UnknownHostException || error is SocketTimeoutException)
                        stateLiveData.asMutable().value = ViewState.INTERNET_ERROR
                    else stateLiveData.asMutable().value = ViewState.DEFAULT_ERROR
                }

                override fun onSuccess(value: MiniappSettings) {
                    miniappSettings = value
                    // Cached whatever the status, so later logo lookups also work for apps that
                    // are not verified.
                    cache.saveMiniappSettings(miniApp.appId, miniappSettings)
                    if (value.status == MiniappStatus.VERIFIED)
                        stateLiveData.asMutable().value = ViewState.SUCCESS
                    else
                        stateLiveData.asMutable().value = ViewState.NOT_AVAILABLE_ERROR
                }
            }
        )
    }

    override fun onCleared() {
        // The mini app is closed before the base class finishes clearing.
        miniApp.close()
        super.onCleared()
    }
}
