package app.settings.storage

/**
 * A mini app's own key/value store; values are JSON values (string, number, boolean, object,
 * array or null).
 */
interface KeyValueStorage {
    /** Each asked key with its value, null when the key is not stored. */
    fun getValues(keys: Array<String>): Map<String, Any?>
    /** Stored keys in sorted order, from offset, at most limit of them. */
    fun getKeys(limit: Int, offset: Int): List<String>
    fun setValue(key: String, value: Any?)
    fun remove(key: String)
    fun clear()
}
