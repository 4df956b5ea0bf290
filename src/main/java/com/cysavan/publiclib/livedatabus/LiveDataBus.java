package com.cysavan.publiclib.livedatabus;

import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named channels of LiveData: every caller of {@link #get} with one key gets the same MutableLiveData.
 * The channel is untyped (a raw MutableLiveData), so each key carries the type its posters and
 * observers agree on.
 */
public final class LiveDataBus {

    private static final Map<String, MutableLiveData<Object>> CHANNELS = new ConcurrentHashMap<>();

    private LiveDataBus() {
    }

    @SuppressWarnings("rawtypes")
    public static MutableLiveData get(String key) {
        return CHANNELS.computeIfAbsent(key, k -> new MutableLiveData<>());
    }
}
