package com.cysavan.videocache;

import java.io.File;

/**
 * Listener for cache availability.
 *
 */
public interface CacheListener {

    /**
     * @param cacheFile         cache file
     * @param url               url of available data
     * @param percentsAvailable percents of available data.
     */
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
