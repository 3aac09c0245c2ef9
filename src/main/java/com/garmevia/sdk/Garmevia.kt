/*
 * Holds process-wide SDK state: config, logger, application and a registry of mini apps keyed by
 * app id. createMiniApp reuses an existing entry and only replaces its payload, while destroy
 * removes the entry so the next create builds a fresh one. logout clears SharedPreferences files
 * prefixed GarmeviaSDK_, web storage and cookies, and needs init first.
 */
package com.garmevia.sdk

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.garmevia.log.DefaultLogger
import com.garmevia.log.Logger
import java.io.File

/**
 * Provides access to the Garmevia SDK Singleton for global configurations, like [Logger].
 */
object Garmevia {
    private val miniApps = HashMap<String, MiniApp>()
    private var _config: Config = Config.Builder().build()
    private var _logger: Logger = DefaultLogger(false)
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application

    val config: Config get() = _config

    fun getLogger(): Logger = _logger

    fun init(application: Application) = this.apply {
        this.application = application
    }

    fun setConfig(config: Config) = this.apply {
        _config = config
    }

    fun setLogger(logger: Logger) = this.apply {
        _logger = logger
    }

    fun createMiniApp(appId: String, payload: String): MiniApp {
        var miniApp = miniApps[appId]
        if (miniApp == null) {
            miniApp = MiniApp(appId, payload)
            miniApps[appId] = miniApp
        } else {
            miniApp.payload = payload
        }
        return miniApp
    }

    fun getMiniApp(appId: String): MiniApp? {
        return miniApps[appId]
    }

    fun logout() {
        val preferences = File(application.applicationInfo.dataDir, "shared_prefs").listFiles()
        if (preferences.isNullOrEmpty()) {
            return
        }

        for (file in preferences) {
            if (file.name.startsWith("GarmeviaSDK_")) {
                // getSharedPreferences wants the bare name, so GarmeviaSDK_user.xml becomes
                // GarmeviaSDK_user.
                val name = file.name.removeSuffix(".xml")
                application.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
            }
        }
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().run {
            // Null callback means the removal result is not observed; flush then persists the
            // cookie store.
            removeAllCookies(null)
            flush()
        }
    }

    internal fun destroy(appId: String) {
        miniApps.remove(appId)
    }
}
