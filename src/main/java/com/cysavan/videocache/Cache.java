/*
 * Byte store behind the proxy: reports available bytes, reads at an offset, appends data, and can
 * be marked complete and closed.
 */
package com.cysavan.videocache;

/**
 * Cache for proxy.
 *
 */
public interface Cache {

    long available() throws ProxyCacheException;

    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    void append(byte[] data, int length) throws ProxyCacheException;

    void close() throws ProxyCacheException;

    void complete() throws ProxyCacheException;

    boolean isCompleted();
}
