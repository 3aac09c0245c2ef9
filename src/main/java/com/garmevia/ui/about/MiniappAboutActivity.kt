/*
 * Shows an about screen for one mini app from the settings already stored on the device. Nothing
 * is fetched here, so a mini app that has never loaded shows only its id and no logo.
 */
package com.garmevia.ui.about

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.permission.RoundedCornersTransform
import app.settings.storage.SettingsStore
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

/**
 * Shows the name and logo stored for the "garmevia_app_id" mini app; without stored settings, its id.
 */
class MiniappAboutActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_about)
        // The id extra is required, so a screen started without it throws here.
        val appId = intent.getStringExtra("garmevia_app_id")!!
        val miniapp = SettingsStore(this).loadMiniappSettings(appId)?.miniapp
        findViewById<TextView>(R.id.name).text = miniapp?.name ?: appId
        // A blank logo URL is skipped because Picasso refuses an empty path, and the logo view is
        // then left untouched.
        if (miniapp != null && miniapp.logoUrl.isNotBlank()) {
            val transformation = RoundedCornersTransform(resources.getDimensionPixelSize(R.dimen.garmevia_logo_corner), 0)
            Picasso.get().load(miniapp.logoUrl).transform(transformation).into(findViewById<ImageView>(R.id.logo))
        }
    }
}
