package mvi

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A view model that sends state events and one-shot effects to its view, which observes [state]
 * and [effects].
 */
abstract class BaseViewModel<S : MviEvent, A : MviAction> : ViewModel() {

    private val stateData = MutableLiveData<S>()
    private val effectData = MutableLiveData<A>()

    val state: LiveData<S> get() = stateData
    val effects: LiveData<A> get() = effectData

    fun dispatchEvent(event: S) {
        stateData.value = event
    }

    fun postEffect(effect: A) {
        effectData.value = effect
    }

    open fun start(context: Context) {}
}
