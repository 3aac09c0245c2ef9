package app.settings.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Lets the owner of a read-only LiveData set its value; it must have been created as mutable.
 */
fun <T> LiveData<T>.asMutable(): MutableLiveData<T> = this as MutableLiveData<T>
