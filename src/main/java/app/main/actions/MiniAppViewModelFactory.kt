/*
 * Creates MiniAppViewModel from the application and the first vararg parameter, used as the app
 * id; any other class goes to the default NewInstanceFactory path.
 */
package app.main.actions

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MiniAppViewModelFactory(
    private val application: Application,
    private vararg val params: Any?
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        (when (modelClass) {
            MiniAppViewModel::class.java -> {
                // Throws if no parameter was passed or the first one is not a String.
                MiniAppViewModel(application, params[0] as String)
            }
            else -> {
                super.create(modelClass)
            }
        }) as T
}
