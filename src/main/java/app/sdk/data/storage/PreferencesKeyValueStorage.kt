package app.sdk.data.storage

import android.content.Context
import app.settings.storage.KeyValueStorage
import org.json.JSONArray

/**
 * One preference file per mini app; each value is kept as JSON text, so it reads back with its
 * JSON type. The GarmeviaSDK_ prefix lets Garmevia.logout clear it.
 */
internal class PreferencesKeyValueStorage(context: Context, appId: String) : KeyValueStorage {

    private val preferences = context.getSharedPreferences("GarmeviaSDK_Storage_$appId", Context.MODE_PRIVATE)

    override fun getValues(keys: Array<String>): Map<String, Any?> =
        keys.associateWith { key -> preferences.getString(key, null)?.let { JSONArray(it).get(0) } }

    override fun getKeys(limit: Int, offset: Int): List<String> =
        preferences.all.keys.sorted().drop(offset).take(limit)

    override fun setValue(key: String, value: Any?) {
        preferences.edit().putString(key, JSONArray().put(value).toString()).commit()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }

    override fun clear() {
        preferences.edit().clear().commit()
    }
}
