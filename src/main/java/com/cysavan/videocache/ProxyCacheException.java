package com.cysavan.videocache;

/**
 * Indicates any type error that possible occurs while {@link HttpProxyCacheServer} work.
 *
 */
public class ProxyCacheException extends Exception {

    /**
     * This suffix is added to every message, so code that matches on message text must allow for
     * it.
     */
    private static final String LIBRARY_VERSION = ". Version: 2.1";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
