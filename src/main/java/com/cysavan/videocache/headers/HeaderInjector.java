package com.cysavan.videocache.headers;

import java.util.Map;

/**
 * Injector for appending HTTP headers to the request before go to the origin
 */
public interface HeaderInjector {
    /**
     * Receives the request url, so headers may differ per url.
     */
    Map<String, String> addHeaders(String url);
}
