/*
 * Shows one switch for each stored permission of a mini app and writes each change straight back
 * to PermissionStore under the same app id. Each switch starts from the stored value.
 */
package com.garmevia.ui.settings

import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.settings.storage.PermissionStore
import com.garmevia.garmevia.R

/**
 * Switches for the permissions the "garmevia_app_id" mini app holds; turning one off makes it ask again.
 */
class MiniappSettingsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_miniapp_settings)
        // The id extra is required, so a screen started without it throws here.
        val appId = intent.getStringExtra("garmevia_app_id")!!
        val store = PermissionStore(this)
        bind(R.id.camera_switch, store.hasCameraPermission(appId)) { store.setCameraPermission(appId, it) }
        bind(R.id.location_switch, store.hasLocationPermission(appId)) { store.setLocationPermission(appId, it) }
        bind(R.id.user_info_switch, store.hasUserInfoPermission(appId)) { store.setUserInfoPermission(appId, it) }
    }

    private fun bind(id: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
        val switch = findViewById<CompoundButton>(id)
        // The checked state is set before the listener is attached, so loading stored values
        // writes nothing back.
        switch.isChecked = checked
        switch.setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
    }
}
