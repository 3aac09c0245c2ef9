/*
 * What SettingsApi.get reports to: either the result or the failure, on the main thread.
 */
package app.settings.network

interface SettingsCallback<T> {
    fun onSuccess(value: T)
    fun onError(error: Exception)
}
