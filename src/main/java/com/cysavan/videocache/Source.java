package com.cysavan.videocache;

/**
 * Provides data that can be cached into {@link Cache} later.
 *
 */
public interface Source {

    /**
     * open takes a start offset, so reading can begin mid-source.
     */
    void open(long offset) throws ProxyCacheException;

    long length() throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
