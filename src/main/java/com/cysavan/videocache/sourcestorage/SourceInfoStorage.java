/*
 * Stores SourceInfo keyed by URL, with release to free the storage.
 */
package com.cysavan.videocache.sourcestorage;

import com.cysavan.videocache.SourceInfo;

/**
 * Storage for {@link SourceInfo}s.
 *
 */
public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
