package com.cysavan.publiclib.utils.liveData

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * MutableLiveData whose values are events: an observer gets only the values set after it started
 * observing, not the last one before.
 */
class EventMutableLiveData<T> : MutableLiveData<T>() {

    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val startVersion = version
        super.observe(owner) { value: T ->
            if (version > startVersion) observer.onChanged(value)
        }
    }
}
